package jex.util;

import java.util.HashMap;

/**
 * 주어진 키 값을 기준으로 해당값이 없으면 UnCamel 또는 Camel case 처리 결과로 데이트 출력하도록 처리한다.
 */
public class CamelCaseMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 7297617880601585416L;

	@Override
	public V get(Object key) {

		if (key instanceof String) {
			String strKey = (String) key;
			V result = super.get(strKey);
			if (result == null) {
				// UnCamel 형태로 요청한 데이터를 조회한다.
				if (strKey.indexOf("_") == -1) {
					result = super.get(StringUtil.makeUnCamel(strKey));
				} else {
					// Camel 형태로 요청한 데이터를 조회한다.
					result = super.get(StringUtil.makeCamel(strKey.toUpperCase(), false));
				}
			}
			return result;
		} else {
			return super.get(key);
		}

	}

}
