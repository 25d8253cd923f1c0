package jex.json.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.json.parser.JSONParser;

/**
 * JSON 문자열 &lt;-&gt; Map/List 변환 유틸리티<br>
 * 파싱은 {@link JSONParser}, JSON 문자열 생성은 이 클래스에서 처리한다.
 */
public class JSONUtil
{
	/** JSON 객체 문자열을 Map({@link jex.json.JSONObject})으로 변환 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json)
	{
		return (Map<String, Object>) JSONParser.parser(json);
	}

	/** JSON 배열 문자열을 List({@link jex.json.JSONArray})로 변환 */
	@SuppressWarnings("unchecked")
	public static List<Object> toList(String json)
	{
		return (List<Object>) JSONParser.parser(json);
	}

	/** Map을 JSON 문자열로 변환 */
	public static String toJSONString(Map<?, ?> map)
	{
		StringBuilder sb = new StringBuilder();
		write(sb, map);
		return sb.toString();
	}

	/** List를 JSON 문자열로 변환 */
	public static String toJSONString(List<?> list)
	{
		StringBuilder sb = new StringBuilder();
		write(sb, list);
		return sb.toString();
	}

	/**
	 * 서비스 JSON 문자열로 변환 : {"서비스ID":{...}}<br>
	 * (TaskUtil.performServiceJSON 은 DomainUtil.getJSON2Id 로 첫 번째 키를 서비스 ID 로 읽는다)
	 */
	public static String toServiceJSONString(String id, Map<?, ?> map)
	{
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		writeString(sb, String.valueOf(id));
		sb.append(':');
		write(sb, map);
		sb.append('}');
		return sb.toString();
	}

	/** 값을 JSON 형식으로 기록 (Map, Collection, Number, Boolean, null, 그 외는 문자열) */
	private static void write(StringBuilder sb, Object value)
	{
		if (value == null)
		{
			sb.append("null");
		}
		else if (value instanceof Map)
		{
			sb.append('{');
			Iterator<?> ite = ((Map<?, ?>) value).entrySet().iterator();
			Map.Entry<?, ?> entry;
			while (ite.hasNext())
			{
				entry = (Map.Entry<?, ?>) ite.next();
				writeString(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				write(sb, entry.getValue());
				if (ite.hasNext())
				{
					sb.append(',');
				}
			}
			sb.append('}');
		}
		else if (value instanceof Collection)
		{
			sb.append('[');
			Iterator<?> ite = ((Collection<?>) value).iterator();
			while (ite.hasNext())
			{
				write(sb, ite.next());
				if (ite.hasNext())
				{
					sb.append(',');
				}
			}
			sb.append(']');
		}
		else if (value instanceof Number)
		{
			// NaN, Infinity 는 JSON 에 없으므로 null
			boolean bInvalid = (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
					|| (value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite()));
			sb.append(bInvalid ? "null" : value.toString());
		}
		else if (value instanceof Boolean)
		{
			sb.append(value.toString());
		}
		else
		{
			writeString(sb, value.toString());
		}
	}

	/** 문자열을 escape 하여 따옴표로 감싸 기록 */
	private static void writeString(StringBuilder sb, String str)
	{
		sb.append('"');
		char c;
		for (int i = 0; i < str.length(); i++)
		{
			c = str.charAt(i);
			switch (c)
			{
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029')
					{
						sb.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						sb.append(c);
					}
			}
		}
		sb.append('"');
	}
}
