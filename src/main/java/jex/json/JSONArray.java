package jex.json;

import java.util.ArrayList;

/**
 * JSON 배열 (json-simple 형태의 raw List)<br>
 * JSON 문자열 변환은 {@link jex.json.util.JSONUtil#toJSONString(java.util.List)}
 */
@SuppressWarnings("rawtypes")
public class JSONArray extends ArrayList
{
	private static final long serialVersionUID = 3957988303675231981L;

	public JSONArray()
	{
		super();
	}

	/** index 위치의 JSON 객체 */
	public JSONObject getJSONObject(int index)
	{
		return (JSONObject) get(index);
	}
}
