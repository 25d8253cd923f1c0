package jex.data.item;

import java.util.Map;

import jex.resource.cci.ido.IDOType;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * IDO 항목 정보 : DataItem 에 IDO 유형(typeIdo)과 callable 결과 여부(callableResult)를 더한다.
 */
public class DataItemForIDO extends DataItem {

	private static final long serialVersionUID = 1L;

	private IDOType _idoType = IDOType.STRING;

	private boolean _bCallableResult = false;

	/**
	 * 항목 정의(Map)로 초기화한다.
	 * @param map DataItem 항목 + typeIdo(대소문자 무시, 예: int, String, VARCHAR), callableResult(true/false)
	 */
	@Override
	public void initialize(Map map) {
		super.initialize(map);
		_idoType = parseType(getString("typeIdo"));
		_bCallableResult = JexUtil.toBoolean(getString("callableResult"), false);
	}

	/** IDO 유형 */
	public IDOType getIDODataType() {
		return _idoType;
	}

	/** callable 의 결과(OUT) 파라미터 여부 */
	public boolean isCallableResult() {
		return _bCallableResult;
	}

	/** 유형 이름 (대소문자 무시), 없거나 알 수 없으면 STRING */
	private static IDOType parseType(String type) {
		if (!StringUtil.isBlank(type)) {
			for (IDOType idoType : IDOType.values()) {
				if (idoType.name().equalsIgnoreCase(type)) {
					return idoType;
				}
			}
		}
		return IDOType.STRING;
	}
}
