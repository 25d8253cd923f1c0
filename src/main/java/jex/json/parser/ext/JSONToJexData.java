/*
 * Copies parsed JSON values into a JexData, matching map keys to item IDs or array elements to
 * item positions. Map input recurses through toValue into RECORD lists and DATA/COMMON maps, then
 * copies an attribute map into data attributes.
 */
package jex.json.parser.ext;

import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.data.impl.JexDataRecordList;
import jex.data.item.DataItem;
import jex.data.util.JexDataUtil;
import jex.enums.JexDataFieldType;
import jex.json.JSONArray;
import jex.json.parser.IDataFormatter;

/**
 * JSON(Map) 값을 JexData 에 설정한다. ({@link JexDataToJSON} 의 역변환)<br>
 * 서비스 JSON 형식 {"서비스ID":{...}} 이면 안쪽 객체를 사용한다.
 */
public class JSONToJexData {

	public void parse(JexData data, JSONArray json) {
		parse(null, data, json);
	}

	/** 항목 순서대로 값을 설정한다. */
	public void parse(IDataFormatter format, JexData data, JSONArray json) {
		// Stops at the shorter length, so with 3 items and 5 elements only the first 3 items are
		// set.
		for (int i = 0, nMax = Math.min(data._getItemSize(), json.size()); i < nMax; i++) {
			data.put(data._getDataItem(i).getId(), toValue(format, data, data._getDataItem(i), json.get(i)));
		}
	}

	@SuppressWarnings("unchecked")
	public void parse(IDataFormatter format, JexData data, Map<?, ?> json) {
		Object inner = json.get(data._getId());
		// Unwraps {"id":{...}} only when the ID is not itself a field; the outer keys are still
		// applied afterwards and override inner values with the same key.
		if (inner instanceof Map && !data.hasField(data._getId())) {
			parse(format, data, (Map<?, ?>) inner);
		}
		DataItem item = null;
		for (int i = 0, nMax = data._getItemSize(); i < nMax; i++) {
			item = data._getDataItem(i);
			if (json.containsKey(item.getId())) {
				data.put(item.getId(), toValue(format, data, item, json.get(item.getId())));
			}
		}
		if (json.get(JexDataUtil.KEY_ATTRIBUTE) instanceof Map) {
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) json.get(JexDataUtil.KEY_ATTRIBUTE)).entrySet()) {
				data.setAttribute(entry.getKey(), entry.getValue());
			}
		}
	}

	private Object toValue(IDataFormatter format, JexData data, DataItem item, Object value) {
		if (item.getFieldType() == JexDataFieldType.RECORD && value instanceof List) {
			JexDataRecordList<JexData> list = new JexDataRecordList<JexData>();
			for (Object obj : (List<?>) value) {
				JexData sub = data.createSubData(item.getId());
				// Each list element is cast to Map, so a non-object element throws
				// ClassCastException.
				parse(format, sub, (Map<?, ?>) obj);
				list.add(sub);
			}
			return list;
		} else if ((item.getFieldType() == JexDataFieldType.DATA || item.getFieldType() == JexDataFieldType.COMMON)
				&& value instanceof Map) {
			// Reuses existing sub data so fields absent from the JSON keep their values.
			JexData sub = data.getJexData(item.getId());
			if (sub == null) {
				sub = data.createSubData(item.getId());
			}
			parse(format, sub, (Map<?, ?>) value);
			return sub;
		}
		// Any other value, including a list on a non-RECORD item, is stored unchanged.
		return value;
	}
}
