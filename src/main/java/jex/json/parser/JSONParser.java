/*
 * Parses a whole JSON string in one pass. parser creates an instance that holds the text and a
 * cursor, and parseValue dispatches on the next character, recursing for object members and array
 * elements. Every helper reads and advances the shared _nPos, so each step relies on the previous
 * one having left the cursor just past what it consumed. After the top value only whitespace may
 * remain.
 */
package jex.json.parser;

import java.math.BigDecimal;

import jex.json.JSONArray;
import jex.json.JSONObject;

/**
 * JSON 문자열 파서 (재귀 하향식)<br>
 * 객체는 {@link JSONObject}, 배열은 {@link JSONArray}, 문자열은 String,
 * 정수는 Long (범위 초과 시 BigDecimal), 실수는 Double, true/false 는 Boolean, null 은 null 로 변환한다.
 */
public class JSONParser
{
	private final String _strText;
	private int _nPos;

	private JSONParser(String text)
	{
		_strText = text;
		_nPos = 0;
	}

	/**
	 * JSON 문자열을 파싱한다.
	 * 
	 * @param text JSON 문자열 (null 이면 null 반환)
	 * @return JSONObject / JSONArray / String / Number / Boolean / null
	 * @throws IllegalArgumentException JSON 형식 오류
	 */
	public static Object parser(String text)
	{
		if (text == null)
		{
			return null;
		}
		JSONParser parser = new JSONParser(text);
		// A leading byte order mark is skipped by starting the cursor at 1.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF')
		{
			// BOM 무시
			parser._nPos = 1;
		}
		Object result = parser.parseValue();
		parser.skipSpace();
		// Trailing content is rejected: "{} x" fails at position 3.
		if (parser._nPos < text.length())
		{
			throw parser.error("값 이후에 불필요한 문자");
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private Object parseValue()
	{
		skipSpace();
		char c = peek();
		switch (c)
		{
			case '{':
			{
				JSONObject result = new JSONObject();
				_nPos++;
				skipSpace();
				// An empty object is handled before the loop, because the loop requires a key.
				if (peek() == '}')
				{
					_nPos++;
					return result;
				}
				do
				{
					skipSpace();
					if (peek() != '"')
					{
						throw error("키 문자열이 필요함");
					}
					String strKey = parseString();
					skipSpace();
					expect(':');
					// With a duplicate key the later value replaces the earlier one, as
					// HashMap.put does.
					result.put(strKey, parseValue());
					skipSpace();
				}
				while (next(',', '}'));
				return result;
			}
			case '[':
			{
				JSONArray result = new JSONArray();
				_nPos++;
				skipSpace();
				if (peek() == ']')
				{
					_nPos++;
					return result;
				}
				do
				{
					result.add(parseValue());
					skipSpace();
				}
				while (next(',', ']'));
				return result;
			}
			case '"':
				return parseString();
			case 't':
				return parseWord("true", Boolean.TRUE);
			case 'f':
				return parseWord("false", Boolean.FALSE);
			case 'n':
				return parseWord("null", null);
			default:
				if (c == '-' || (c >= '0' && c <= '9'))
				{
					return parseNumber();
				}
				// This case is also reached at the end of the text, where peek returns 0.
				throw error("알 수 없는 값");
		}
	}

	/** 구분자(true) 또는 종료 문자(false)를 읽는다. */
	private boolean next(char separator, char end)
	{
		char c = peek();
		if (c == separator || c == end)
		{
			_nPos++;
			// true means another member or element follows, and false means the closing character
			// was read.
			return c == separator;
		}
		throw error("'" + separator + "' 또는 '" + end + "' 이 필요함");
	}

	private String parseString()
	{
		_nPos++; // 시작 '"'
		StringBuilder sb = new StringBuilder();
		while (true)
		{
			if (_nPos >= _strText.length())
			{
				throw error("문자열이 종료되지 않음");
			}
			char c = _strText.charAt(_nPos++);
			if (c == '"')
			{
				return sb.toString();
			}
			if (c != '\\')
			{
				sb.append(c);
				continue;
			}
			// At the end of the text peek yields 0, which falls to the default branch and fails.
			c = peek();
			_nPos++;
			switch (c)
			{
				case '"':
				case '\\':
				case '/':
					sb.append(c);
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'u':
					int nCode = 0;
					for (int i = 0; i < 4; i++)
					{
						int nDigit = Character.digit(peek(), 16);
						if (nDigit == -1)
						{
							throw error("잘못된 유니코드 escape");
						}
						nCode = nCode * 16 + nDigit;
						_nPos++;
					}
					sb.append((char) nCode);
					break;
				default:
					// Steps back so that the error position points at the bad escape character.
					_nPos--;
					throw error("잘못된 escape 문자");
			}
		}
	}

	private Object parseWord(String word, Object value)
	{
		// The whole word must match, so "tru" or "nul" fails.
		if (!_strText.startsWith(word, _nPos))
		{
			throw error("알 수 없는 값");
		}
		_nPos += word.length();
		return value;
	}

	private Number parseNumber()
	{
		int nStart = _nPos;
		boolean bDecimal = false;
		if (peek() == '-')
		{
			_nPos++;
		}
		// A leading zero consumes one digit only, so in "012" the value is 0 and the remaining
		// "12" then fails as unexpected text.
		if (peek() == '0')
		{
			_nPos++;
		}
		else
		{
			digits();
		}
		if (peek() == '.')
		{
			_nPos++;
			digits();
			bDecimal = true;
		}
		char c = peek();
		if (c == 'e' || c == 'E')
		{
			_nPos++;
			c = peek();
			if (c == '+' || c == '-')
			{
				_nPos++;
			}
			digits();
			bDecimal = true;
		}
		String strNumber = _strText.substring(nStart, _nPos);
		// A fraction or exponent gives a Double, so "1.5e2" becomes 150.0.
		if (bDecimal)
		{
			return Double.valueOf(strNumber);
		}
		try
		{
			// "9223372036854775808" is outside the long range, so it becomes a BigDecimal.
			return Long.valueOf(strNumber);
		}
		catch (NumberFormatException e)
		{
			// long 범위 초과
			return new BigDecimal(strNumber);
		}
	}

	/** 1자리 이상의 숫자 */
	private void digits()
	{
		int nStart = _nPos;
		char c;
		while (_nPos < _strText.length() && (c = _strText.charAt(_nPos)) >= '0' && c <= '9')
		{
			_nPos++;
		}
		// At least one digit is required, so "-", "1." and "1e" fail.
		if (nStart == _nPos)
		{
			throw error("숫자가 필요함");
		}
	}

	private void expect(char c)
	{
		if (peek() != c)
		{
			throw error("'" + c + "' 이 필요함");
		}
		_nPos++;
	}

	/** 현재 문자 (끝이면 0) */
	private char peek()
	{
		// Returning 0 at the end lets callers compare characters without checking bounds.
		return (_nPos < _strText.length()) ? _strText.charAt(_nPos) : 0;
	}

	private void skipSpace()
	{
		while (_nPos < _strText.length())
		{
			char c = _strText.charAt(_nPos);
			// Only space, tab, newline and carriage return count as whitespace.
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
			{
				return;
			}
			_nPos++;
		}
	}

	private IllegalArgumentException error(String message)
	{
		return new IllegalArgumentException("JSON 형식 오류 (위치 " + _nPos + ") : " + message);
	}
}
