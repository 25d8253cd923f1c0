package jex.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import jex.json.parser.JSONParser;
import jex.json.util.JSONUtil;

/**
 * JSON 객체 (json-simple 형태의 raw Map)<br>
 * 값으로 String, Number, Boolean, null, {@link JSONObject}(Map), {@link JSONArray}(List)를 가진다.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends HashMap
{
	private static final long serialVersionUID = -2472380915373287419L;

	public JSONObject()
	{
		super();
	}

	/** JSON 객체 형식의 문자열을 {@link JSONObject}로 변환 (null 이면 null) */
	public static JSONObject fromObject(String text)
	{
		return (JSONObject) check(JSONParser.parser(text), JSONObject.class);
	}

	/** JSON 문자열을 {@link JSONObject} 또는 {@link JSONArray}로 변환 */
	public static Object fromJSON(String text)
	{
		Object result = JSONParser.parser(text);
		if (result instanceof JSONArray)
		{
			return result;
		}
		return check(result, JSONObject.class);
	}

	/** 스트림(UTF-8)의 JSON 배열을 {@link JSONArray}로 변환 */
	public static JSONArray fromArray(InputStream input) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int nRead;
		while ((nRead = input.read(buff)) != -1)
		{
			out.write(buff, 0, nRead);
		}
		return (JSONArray) check(JSONParser.parser(out.toString("UTF-8")), JSONArray.class);
	}

	/** 파싱 결과가 기대한 형식인지 확인 */
	private static Object check(Object value, Class<?> type)
	{
		if (value != null && !type.isInstance(value))
		{
			throw new IllegalArgumentException("JSON 형식 오류 : " + type.getSimpleName() + " 이 아님");
		}
		return value;
	}

	/** 값을 문자열로 반환 (없으면 null) */
	public String getString(String key)
	{
		Object value = get(key);
		return (value == null) ? null : value.toString();
	}

	/** 값을 boolean으로 반환 (Boolean 또는 "true" 문자열이면 true) */
	public boolean getBoolean(String key)
	{
		Object value = get(key);
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		return value != null && "true".equalsIgnoreCase(value.toString());
	}

	/** 하위 JSON 객체 (없으면 null) */
	public JSONObject getJSONObject(String key)
	{
		return (JSONObject) get(key);
	}

	/** 하위 JSON 배열 (없으면 null) */
	public JSONArray getJSONArray(Object key)
	{
		return (JSONArray) get(key);
	}

	/** 키 목록 */
	public Enumeration keys()
	{
		return Collections.enumeration(keySet());
	}

	/** JSON 문자열로 변환 */
	public String toJSONString()
	{
		return JSONUtil.toJSONString(this);
	}

	/** JSON 문자열 (IDOConnectionClient 는 toString() 결과를 JSON 으로 전송한다) */
	@Override
	public String toString()
	{
		return toJSONString();
	}
}
