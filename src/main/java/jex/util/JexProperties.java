package jex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 이름공간(JEX.id)별 설정 파일 (jex.prop).<br>
 * 형식: INI 형태. 첫 <code>[이름공간]</code> 헤더 이전의 <code>key=value</code> 는 공통(이름공간 null),
 * <code>[JEX.id]</code> 헤더 이후는 해당 JEX.id 의 설정. '#' 또는 ';' 로 시작하는 줄은 주석, 파일은 UTF-8.
 * 
 * <pre>
 * JEX.group.id=GROUP1
 * [JEX01]
 * JEX_HOME=/app/jex01
 * </pre>
 */
public class JexProperties {

	/** 이름공간별 설정 (공통은 null 키) */
	private Map<String, Map<String, String>> _mapNameSpace = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * 설정 파일을 읽는다.
	 */
	public void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String strNameSpace = null;
		String strLine = null;
		boolean bFirst = true;
		while ((strLine = reader.readLine()) != null) {
			if (bFirst && strLine.length() > 0 && strLine.charAt(0) == '\uFEFF') {
				strLine = strLine.substring(1);
			}
			bFirst = false;
			strLine = strLine.trim();
			if (strLine.length() == 0 || strLine.startsWith("#") || strLine.startsWith(";")) {
				continue;
			}
			if (strLine.startsWith("[") && strLine.endsWith("]")) {
				strNameSpace = strLine.substring(1, strLine.length() - 1).trim();
				continue;
			}
			int nIndex = strLine.indexOf('=');
			if (nIndex < 1) {
				continue;
			}
			Map<String, String> map = _mapNameSpace.get(strNameSpace);
			if (map == null) {
				map = new LinkedHashMap<String, String>();
				_mapNameSpace.put(strNameSpace, map);
			}
			map.put(strLine.substring(0, nIndex).trim(), strLine.substring(nIndex + 1).trim());
		}
	}

	/**
	 * 이름공간의 키 목록 (null 이면 공통). 없으면 null
	 */
	public Iterator<String> getItemKey(String nameSpace) {
		Map<String, String> map = _mapNameSpace.get(nameSpace);
		return map == null ? null : map.keySet().iterator();
	}

	/**
	 * 이름공간(null 이면 공통)의 설정값. 없으면 기본값
	 */
	public String getProperty(String nameSpace, String key, Object def) {
		Map<String, String> map = _mapNameSpace.get(nameSpace);
		String result = map == null ? null : map.get(key);
		if (result == null && def != null) {
			return def.toString();
		}
		return result;
	}

	@Override
	public String toString() {
		return _mapNameSpace.toString();
	}
}
