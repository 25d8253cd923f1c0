/*
 * Holds one item definition read from a Map: initialize keeps the map and derives id, name, field
 * type and the use and mask flags, which the getters then return. Subclasses read further keys
 * through getString.
 */
package jex.data.item;

import java.io.Serializable;
import java.util.Map;

import jex.enums.JexDataFieldType;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * 데이터 항목 정보 (id, name, type, use, mask)
 */
public class DataItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _strId = null;

	private String _strName = null;

	private JexDataFieldType _fieldType = JexDataFieldType.FIELD;

	private boolean _bUse = true;

	private boolean _bMasking = false;

	/** 항목 정의 원본 */
	private Map<?, ?> _mapResource = null;

	/**
	 * 항목 정의(Map)로 초기화한다.
	 * @param map id, name, type(field/record/data/common/byte...), use, mask
	 */
	public void initialize(Map map) {
		_mapResource = map;
		_strId = getString("id");
		// A blank or missing name falls back to the id, so {id=acctNo} gives the name acctNo.
		_strName = StringUtil.isBlank(getString("name")) ? _strId : getString("name");
		_fieldType = JexDataFieldType.parse(getString("type"));
		// A missing use key means the item is used, and a missing mask key means it is not masked.
		_bUse = JexUtil.toBoolean(getString("use"), true);
		_bMasking = JexUtil.toBoolean(getString("mask"), false);
	}

	/** 항목 정의 값 */
	protected String getString(String key) {
		// This works only after initialize has stored the map, and it returns values with
		// surrounding spaces removed.
		Object obj = _mapResource.get(key);
		return obj == null ? null : obj.toString().trim();
	}

	public String getId() {
		return _strId;
	}

	public String getName() {
		return _strName;
	}

	public JexDataFieldType getFieldType() {
		return _fieldType;
	}

	public boolean isUse() {
		return _bUse;
	}

	public boolean isMasking() {
		return _bMasking;
	}

	/** 항목 정의 원본 */
	public Object getResource() {
		return _mapResource;
	}
}
