package jex.util;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

import jex.JexContext;
import jex.enums.JexLANG;
import jex.sys.JexSystem;

/**
 * JEX 공통 유틸리티
 */
public class JexUtil {

	private JexUtil() {
	}

	/**
	 * IP 가 허용 패턴에 해당하는지 확인한다.<br>
	 * 패턴은 ',' 또는 ';' 로 구분된 목록이며 '*' 는 임의의 문자열 (예: "192.168.*, 10.0.0.1")
	 * 
	 * @param pattern IP 패턴(목록)
	 * @param ip 확인할 IP
	 * @return 해당하면 true
	 */
	public static boolean checkIP(String pattern, String ip) {
		if (StringUtil.isBlank(pattern) || StringUtil.isBlank(ip)) {
			return false;
		}
		String strIP = ip.trim();
		for (String s : pattern.split("[,;]")) {
			String strPattern = s.trim();
			if (strPattern.length() == 0) {
				continue;
			}
			if (strPattern.equalsIgnoreCase(strIP)) {
				return true;
			}
			if (strPattern.indexOf('*') != -1) {
				StringBuilder sbRegex = new StringBuilder();
				for (String strPart : strPattern.split("\\*", -1)) {
					if (sbRegex.length() > 0) {
						sbRegex.append(".*");
					}
					sbRegex.append(Pattern.quote(strPart.toLowerCase()));
				}
				if (strIP.toLowerCase().matches(sbRegex.toString())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 조용히 닫는다. (Closeable 또는 close() 메소드가 있는 객체, 예외는 무시)
	 */
	public static void close(Object obj) {
		if (obj == null) {
			return;
		}
		try {
			if (obj instanceof AutoCloseable) {
				((AutoCloseable) obj).close();
			} else {
				Method method = obj.getClass().getMethod("close");
				method.setAccessible(true);
				method.invoke(obj);
			}
		} catch (Throwable t) {
			// 무시
		}
	}

	/**
	 * 시스템 줄 구분자
	 */
	public static String getLineSeparator() {
		return System.getProperty("line.separator", "\n");
	}

	/**
	 * 현재 사용자 언어. JexContext 의 언어, 없으면 시스템 기본 언어(JexSystem.getDefaultLang()), 그것도 없으면 한국어
	 */
	public static JexLANG getUserLang() {
		JexLANG result = null;
		try {
			JexContext context = JexContext.getContext(false);
			result = context != null ? context.getLang() : JexSystem.getDefaultLang();
		} catch (Throwable t) {
			// 시스템 초기화 전
		}
		return result != null ? result : JexLANG.KR;
	}

	/**
	 * null 이거나 빈 문자열이면 true
	 */
	public static boolean isNull(Object obj) {
		return obj == null || (obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
	}

	/**
	 * boolean 변환 (알수 없는 값이면 false)
	 */
	public static boolean toBoolean(Object obj) {
		return StringUtil.toBoolean(obj);
	}

	/**
	 * boolean 변환 (null 이거나 알수 없는 값이면 기본값)
	 */
	public static boolean toBoolean(Object obj, boolean def) {
		return StringUtil.toBoolean(obj, def);
	}

	/**
	 * int 변환 (실패시 0)
	 */
	public static int toInt(Object obj) {
		return StringUtil.toInt(obj, 0);
	}

	/**
	 * int 변환 (null 이거나 실패시 기본값)
	 */
	public static int toInt(Object obj, int def) {
		return StringUtil.toInt(obj, def);
	}

	/**
	 * long 변환 (실패시 0)
	 */
	public static long toLong(Object obj) {
		return toLong(obj, 0L);
	}

	/**
	 * long 변환 (null 이거나 실패시 기본값)
	 */
	public static long toLong(Object obj, long def) {
		if (obj == null) {
			return def;
		}
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		try {
			return Long.parseLong(obj.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
