/*
 * Copies a JexData into a map or JSON array, recursing through toValue so that nested JexData
 * becomes a JSONObject and each JexDataList becomes a JSONArray of JSONObjects. When masking is
 * on, masking items are replaced by a hash marker instead of their value. The map form also
 * gathers the error and count attributes into one JSONObject under KEY_ATTRIBUTE.
 */
package jex.json.parser.ext;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.item.DataItem;
import jex.data.util.JexDataUtil;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.json.parser.IDataFormatter;
import jex.util.crypto.JexMessageDigest;

/**
 * JexData 를 JSON(Map) 으로 변환한다.<br>
 * 항목은 id 로, 오류/건수 속성은 "attribute" 로 저장한다. 하위 데이터는 Map, RECORD 목록은 List 가 된다.<br>
 * mask 이면 마스킹 항목은 {ENC:알고리즘:hash} 로 바꾼다.
 */
public class JexDataToJSON {

	/** JSON 으로 옮기는 속성 */
	private static final String[] ATTRIBUTE_KEYS = { JexDataUtil.KEY_ERROR_CODE, JexDataUtil.KEY_ERROR_MESSAGE,
			JexDataUtil.KEY_ERROR_SUB, JexDataUtil.KEY_RESULT_COUNT, JexDataUtil.KEY_MAX_RESULT_COUNT,
			JexDataUtil.KEY_HAS_NEXT_DATA };

	/**
	 * When true, toValue replaces each non-null masking item with a hash marker.
	 */
	private boolean _bMask = false;

	/**
	 * Hash algorithm used for masked values; its toString also goes into the marker text.
	 */
	private JexMessageDigest.Algorithm _algorithm = null;

	public JexDataToJSON(boolean mask, JexMessageDigest.Algorithm algorithm) {
		_bMask = mask;
		_algorithm = algorithm;
	}

	/**
	 * The formatter argument is not used; this only delegates to the Map form.
	 */
	public void parse(IDataFormatter format, JSONObject json, JexData data, boolean visible) {
		parse(json, data, visible);
	}

	/**
	 * @param visible true 이면 사용하지 않는(use=false) 항목도 포함
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void parse(Map<?, ?> json, JexData data, boolean visible) {
		// A raw Map is needed so put compiles against the wildcard Map<?, ?> parameter.
		Map map = json;
		DataItem item = null;
		for (int i = 0, nMax = data._getItemSize(); i < nMax; i++) {
			item = data._getDataItem(i);
			// Items marked use=false are dropped unless visible is true, and the same flag is
			// passed down into nested data.
			if (!visible && !item.isUse()) {
				continue;
			}
			Object value = toValue(item, data.get(item.getId()), visible);
			// A null value puts no key at all, so the JSON has no entry for that item rather than
			// a null.
			if (value != null) {
				map.put(item.getId(), value);
			}
		}
		// Only attributes with a non-null value are copied, and KEY_ATTRIBUTE is added only if at
		// least one exists.
		JSONObject attribute = new JSONObject();
		for (String key : ATTRIBUTE_KEYS) {
			if (data.getAttribute(key) != null) {
				attribute.put(key, data.getAttribute(key));
			}
		}
		if (!attribute.isEmpty()) {
			map.put(JexDataUtil.KEY_ATTRIBUTE, attribute);
		}
	}

	/** 항목 값만 항목 순서대로 배열에 담는다. */
	@SuppressWarnings("unchecked")
	public void parse(JSONArray json, JexData data) {
		// The array form keeps every top-level item, unused ones and null values included, and
		// adds no attributes. Nested data is converted with visible=false, so unused items inside
		// it are skipped.
		for (int i = 0, nMax = data._getItemSize(); i < nMax; i++) {
			DataItem item = data._getDataItem(i);
			json.add(toValue(item, data.get(item.getId()), false));
		}
	}

	/**
	 * JexData and JexDataList are checked before masking, so a masking flag on a nested structure
	 * has no effect.
	 */
	@SuppressWarnings("unchecked")
	private Object toValue(DataItem item, Object value, boolean visible) {
		if (value instanceof JexData) {
			JSONObject sub = new JSONObject();
			parse(sub, (JexData) value, visible);
			return sub;
		} else if (value instanceof JexDataList) {
			JexDataList<?> list = (JexDataList<?>) value;
			JSONArray array = new JSONArray();
			// Rewinding first makes rows already read by the caller part of the array. Rewinding
			// again afterwards lets the caller read the list from the start. Without previous
			// support, rows are read from the current position only.
			if (list.isSupportPrevious()) {
				list.beforeFirst();
			}
			while (list.next()) {
				JSONObject sub = new JSONObject();
				parse(sub, list.get(), visible);
				array.add(sub);
			}
			if (list.isSupportPrevious()) {
				list.beforeFirst();
			}
			return array;
		} else if (_bMask && value != null && item.isMasking()) {
			// For example, a masked value becomes "{ENC:" + algorithm + ":" + hash of
			// value.toString() + "}".
			return new StringBuilder("{ENC:").append(_algorithm).append(":")
					.append(JexMessageDigest.getHashString(_algorithm, value.toString())).append("}").toString();
		}
		// Plain values, and masking items when masking is off, are returned as they are.
		return value;
	}
}
