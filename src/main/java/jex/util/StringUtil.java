package jex.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 문자열 관련 유틸리티
 */
public class StringUtil {

	/** key="value" 형태의 인자 패턴 (XML 선언부) */
	private static final Pattern PATTERN_AGRMENT = Pattern.compile("([\\w.:\\-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'?>]+))");

	/** 덤프 한줄당 byte 수 */
	private static final int DUMP_LINE_SIZE = 16;

	/** 전각/반각 문자 코드 차이 */
	private static final int FULL_CHAR_OFFSET = 0xFEE0;

	private StringUtil() {
	}

	/**
	 * null 이거나 공백문자만 있으면 true
	 */
	public static boolean isBlank(Object obj) {
		return obj == null || obj.toString().trim().length() == 0;
	}

	/**
	 * null 이거나 빈 문자열이면 true
	 */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * null 이거나 빈 리스트이면 true
	 */
	public static boolean isNull(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * null 이거나 빈 맵이면 true
	 */
	public static boolean isNull(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	/**
	 * null 이면 "" 리턴
	 */
	public static String null2void(String s) {
		return s == null ? "" : s;
	}

	/**
	 * null 이면 기본값 리턴
	 */
	public static String null2void(String s, String def) {
		return s == null ? def : s;
	}

	/**
	 * 문자열 전체 치환 (정규식이 아닌 문자 그대로 비교)
	 */
	public static String replace(String s, String from, String to) {
		return replace(s, from, to, true);
	}

	/**
	 * 문자열 치환 (정규식이 아닌 문자 그대로 비교)
	 * 
	 * @param all true 이면 전체, false 이면 첫번째만 치환
	 */
	public static String replace(String s, String from, String to, boolean all) {
		if (s == null || from == null || from.length() == 0) {
			return s;
		}
		String strTo = null2void(to);
		int nIndex = s.indexOf(from);
		if (nIndex == -1) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int nStart = 0;
		while (nIndex != -1) {
			sb.append(s, nStart, nIndex).append(strTo);
			nStart = nIndex + from.length();
			if (!all) {
				break;
			}
			nIndex = s.indexOf(from, nStart);
		}
		return sb.append(s, nStart, s.length()).toString();
	}

	/**
	 * 예외의 stack trace 문자열
	 */
	public static String toString(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * 주어진 객체들을 차례로 붙인다. (null 은 제외)
	 */
	public static StringBuilder append(Object... objs) {
		StringBuilder sb = new StringBuilder();
		if (objs != null) {
			for (Object obj : objs) {
				if (obj != null) {
					sb.append(obj);
				}
			}
		}
		return sb;
	}

	/**
	 * "USER_ID" -> "userId"
	 * 
	 * @param firstUpper true 이면 첫글자도 대문자 ("UserId")
	 */
	public static String makeCamel(String s, boolean firstUpper) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		boolean bUpper = firstUpper;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '_') {
				bUpper = sb.length() > 0 || firstUpper;
				continue;
			}
			sb.append(bUpper ? Character.toUpperCase(c) : Character.toLowerCase(c));
			bUpper = false;
		}
		return sb.toString();
	}

	/**
	 * "userId" -> "USER_ID"
	 */
	public static String makeUnCamel(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 4);
		char cPrev = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(cPrev) && cPrev != '_') {
				sb.append('_');
			}
			sb.append(Character.toUpperCase(c));
			cPrev = c;
		}
		return sb.toString();
	}

	/**
	 * 문자 수 기준 고정길이 문자열 (길면 자르고 짧으면 fill 로 채움)
	 * 
	 * @param align 'L' 왼쪽, 'R' 오른쪽, 'C' 가운데 정렬
	 */
	public static String setMask(String value, int length, char fill, char align) {
		String strValue = null2void(value);
		if (strValue.length() > length) {
			strValue = strValue.substring(0, Math.max(length, 0));
		}
		return pad(strValue, length - strValue.length(), fill, align);
	}

	/**
	 * byte 수 기준 고정길이 문자열 (로그 컬럼 정렬용, 멀티바이트 문자는 깨지 않음)
	 * 
	 * @param align 'L' 왼쪽, 'R' 오른쪽, 'C' 가운데 정렬
	 */
	public static String setMaskString(String value, int length, char fill, char align) {
		String strValue = byteSubString2(null2void(value), length);
		return pad(strValue, length - strValue.getBytes().length, fill, align);
	}

	/**
	 * byte 배열 고정길이 (길면 자르고 짧으면 fill 로 채움)
	 * 
	 * @param align 'L' 왼쪽, 'R' 오른쪽, 'C' 가운데 정렬
	 */
	public static byte[] setMaskString(byte[] value, int length, byte fill, char align) {
		int nLength = Math.max(length, 0);
		byte[] result = new byte[nLength];
		Arrays.fill(result, fill);
		if (value != null) {
			int nCopy = Math.min(value.length, nLength);
			int nPad = nLength - nCopy;
			int nPos = align == 'R' ? nPad : (align == 'C' ? nPad / 2 : 0);
			System.arraycopy(value, 0, result, nPos, nCopy);
		}
		return result;
	}

	/** value 앞뒤에 fill 문자 nPad 개를 정렬에 맞게 붙인다. */
	private static String pad(String value, int nPad, char fill, char align) {
		if (nPad <= 0) {
			return value;
		}
		int nLeft = align == 'R' ? nPad : (align == 'C' ? nPad / 2 : 0);
		StringBuilder sb = new StringBuilder(value.length() + nPad);
		for (int i = 0; i < nLeft; i++) {
			sb.append(fill);
		}
		sb.append(value);
		for (int i = nLeft; i < nPad; i++) {
			sb.append(fill);
		}
		return sb.toString();
	}

	/**
	 * 멀티바이트 문자를 깨지 않고 n byte 이내로 자른다.
	 */
	public static String byteSubString2(String s, int n) {
		if (s == null) {
			return null;
		}
		int nBytes = 0;
		int i = 0;
		while (i < s.length()) {
			int nNext = s.offsetByCodePoints(i, 1);
			nBytes += s.substring(i, nNext).getBytes().length;
			if (nBytes > n) {
				break;
			}
			i = nNext;
		}
		return s.substring(0, i);
	}

	/**
	 * 로그용 HEX/ASCII 덤프 문자열
	 */
	public static String setMessageDump(String title, byte[] data, Date date) {
		return setMessageDump(title, data, date, false);
	}

	/**
	 * 로그용 HEX/ASCII 덤프 문자열
	 * 
	 * @param console true 이면 표준출력에도 출력한다.
	 */
	public static String setMessageDump(String title, byte[] data, Date date, boolean console) {
		byte[] buff = data == null ? new byte[0] : data;
		String strLine = "--------------------------------------------------------------------------------\n";
		StringBuilder sb = new StringBuilder(buff.length * 5 + 256);
		sb.append("[").append(null2void(title)).append("] ");
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date == null ? new Date() : date));
		sb.append(" (").append(buff.length).append(" bytes)\n").append(strLine);
		for (int nOff = 0; nOff < buff.length; nOff += DUMP_LINE_SIZE) {
			sb.append(String.format("%08X : ", nOff));
			StringBuilder sbAscii = new StringBuilder(DUMP_LINE_SIZE);
			for (int i = 0; i < DUMP_LINE_SIZE; i++) {
				if (nOff + i < buff.length) {
					int b = buff[nOff + i] & 0xFF;
					sb.append(String.format("%02X ", b));
					sbAscii.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
				} else {
					sb.append("   ");
				}
			}
			sb.append("| ").append(sbAscii).append("\n");
		}
		sb.append(strLine);
		String result = sb.toString();
		if (console) {
			System.out.print(result);
		}
		return result;
	}

	/**
	 * 정렬된 복사본 (null 이면 null)
	 */
	public static String[] sort(String[] array) {
		if (array == null) {
			return null;
		}
		String[] result = array.clone();
		Arrays.sort(result);
		return result;
	}

	/**
	 * key="value" 형태의 인자들을 맵으로 변환한다. (예: XML 선언부 version="1.0" encoding="UTF-8")
	 */
	public static Map<String, String> splitAgrmentMap(String s) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (s == null) {
			return result;
		}
		Matcher m = PATTERN_AGRMENT.matcher(s);
		while (m.find()) {
			String strValue = m.group(2) != null ? m.group(2) : (m.group(3) != null ? m.group(3) : m.group(4));
			result.put(m.group(1), strValue);
		}
		return result;
	}

	/**
	 * "true", "y", "yes", "on", "1" 이면 true (그 외 false)
	 */
	public static boolean toBoolean(Object obj) {
		return toBoolean(obj, false);
	}

	/**
	 * boolean 변환. null 이거나 알수 없는 값이면 기본값
	 */
	public static boolean toBoolean(Object obj, boolean def) {
		if (obj == null) {
			return def;
		}
		if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue();
		}
		String s = obj.toString().trim().toLowerCase();
		if ("true".equals(s) || "y".equals(s) || "yes".equals(s) || "on".equals(s) || "1".equals(s)) {
			return true;
		}
		if ("false".equals(s) || "n".equals(s) || "no".equals(s) || "off".equals(s) || "0".equals(s)) {
			return false;
		}
		return def;
	}

	/**
	 * 반각 -> 전각 문자열
	 */
	public static String toFullChar(String s) {
		if (s == null) {
			return null;
		}
		char[] ca = s.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			ca[i] = toFullChar(ca[i]);
		}
		return new String(ca);
	}

	/**
	 * 반각 -> 전각 문자 (공백은 전각 공백)
	 */
	public static char toFullChar(char c) {
		if (c == ' ') {
			return '\u3000';
		}
		if (c >= '!' && c <= '~') {
			return (char) (c + FULL_CHAR_OFFSET);
		}
		return c;
	}

	/**
	 * 전각 -> 반각 문자열
	 */
	public static String toHalfChar(String s) {
		if (s == null) {
			return null;
		}
		char[] ca = s.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			if (ca[i] == '\u3000') {
				ca[i] = ' ';
			} else if (ca[i] >= '\uFF01' && ca[i] <= '\uFF5E') {
				ca[i] = (char) (ca[i] - FULL_CHAR_OFFSET);
			}
		}
		return new String(ca);
	}

	/**
	 * int 변환 (실패시 0)
	 */
	public static int toInt(String s) {
		return toInt(s, 0);
	}

	/**
	 * int 변환 (null 이거나 실패시 기본값)
	 */
	public static int toInt(Object obj, int def) {
		if (obj == null) {
			return def;
		}
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * 경로형태의 이름을 패키지 형태로 변환 ("a/b\\c..d." -> "a.b.c.d")
	 */
	public static String toPackageFormat(String s) {
		if (s == null) {
			return null;
		}
		String result = s.trim().replace('/', '.').replace('\\', '.');
		while (result.indexOf("..") != -1) {
			result = result.replace("..", ".");
		}
		if (result.startsWith(".")) {
			result = result.substring(1);
		}
		if (result.endsWith(".")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 클래스/패키지 이름을 경로 형태로 변환 ("a.b.*" -> "a/b/*", 구분자는 File.separatorChar)
	 */
	public static String toPathFormat(String s) {
		if (s == null) {
			return null;
		}
		return toPackageFormat(s).replace('.', File.separatorChar);
	}

	/**
	 * 각 줄의 앞뒤 공백과 빈 줄을 제거한다. (SQL 문)
	 */
	public static String trimLine(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (String strLine : s.split("\r\n|\r|\n")) {
			strLine = strLine.trim();
			if (strLine.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(strLine);
		}
		return sb.toString();
	}
}
