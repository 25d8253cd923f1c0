package jex.util.date;

import java.util.Calendar;

/**
 * 오라클 형식의 날짜 포맷을 처리하는 유틸 (Singleton, Thread-safe).<br>
 * 포맷 토큰(대소문자 구분 없음) : YYYY, YY, MM(월), DD, HH24, HH(12시간), MI(분), SS, MS(밀리초)<br>
 * 그 외의 문자는 그대로 사용된다. 예) "yyyymmddhh24miss", "yyyy/mm/dd hh24:mi:ss", "yy-mm-dd hh24:mi:ss:ms"
 */
public class DateTime {

	/** 포맷 토큰 (긴 토큰을 먼저 비교) */
	private static final String[] _TOKENS = { "YYYY", "HH24", "YY", "MM", "DD", "HH", "MI", "SS", "MS" };

	/** 토큰별 자리수 */
	private static final int[] _WIDTHS = { 4, 2, 2, 2, 2, 2, 2, 2, 3 };

	/** getCalendar() 에서 숫자열을 해석하는 포맷 (17자리) */
	private static final String _FORMAT_FULL = "yyyymmddhh24missms";

	private static final int _LENGTH_FULL = 17;

	private static final long _DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static final DateTime _instance = new DateTime();

	private DateTime() {
	}

	public static DateTime getInstance() {
		return _instance;
	}

	/**
	 * 현재 시각을 지정한 포맷으로 반환한다.
	 */
	public String getDate(String format) {
		return getDate(System.currentTimeMillis(), format);
	}

	/**
	 * 현재 시스템 시각을 지정한 포맷으로 반환한다.
	 */
	public String getSysDate(String format) {
		return getDate(System.currentTimeMillis(), format);
	}

	/**
	 * 밀리초 시각을 지정한 포맷으로 반환한다.
	 */
	public String getDate(long time, String format) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return format(cal, format);
	}

	/**
	 * format 형식의 날짜를 unit(Y:년, M:월, D:일) 단위로 amount 만큼 이동하여 같은 포맷으로 반환한다.
	 */
	public String getDate(String date, String format, char unit, int amount) {
		Calendar cal = parse(date, format);
		cal.add(toField(unit), amount);
		return format(cal, format);
	}

	/**
	 * 날짜 문자열(yyyymmdd, yyyymmddhh24miss, yyyy-mm-dd hh24:mi:ss.ms 등)을 Calendar 로 변환한다.<br>
	 * 숫자만 순서대로 년월일시분초밀리초로 해석하며, 최소 8자리(yyyymmdd)가 필요하다.
	 */
	public Calendar getCalendar(String date) {
		StringBuilder sb = new StringBuilder(_LENGTH_FULL);
		for (int i = 0; i < date.length() && sb.length() < _LENGTH_FULL; i++) {
			char c = date.charAt(i);
			if (c >= '0' && c <= '9') sb.append(c);
		}
		if (sb.length() < 8) {
			throw new IllegalArgumentException("날짜 형식 오류 : " + date);
		}
		while (sb.length() < _LENGTH_FULL) sb.append('0');
		return parse(sb.toString(), _FORMAT_FULL);
	}

	/**
	 * from 부터 to 까지의 일수를 반환한다. (to 가 이전이면 음수)
	 */
	public int getDayBetween(String from, String to) {
		return (int) (toDay(getCalendar(to)) - toDay(getCalendar(from)));
	}

	/** 현지 시간 기준 1970-01-01 부터의 일수 */
	private long toDay(Calendar cal) {
		long lTime = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		return Math.floorDiv(lTime, _DAY_MILLIS);
	}

	private int toField(char unit) {
		switch (Character.toUpperCase(unit)) {
		case 'Y': return Calendar.YEAR;
		case 'M': return Calendar.MONTH;
		case 'D': return Calendar.DATE;
		default: throw new IllegalArgumentException("지원하지 않는 단위 : " + unit);
		}
	}

	/** format 의 pos 위치에 있는 토큰 인덱스, 없으면 -1 */
	private int getToken(String format, int pos) {
		for (int i = 0; i < _TOKENS.length; i++) {
			if (format.regionMatches(true, pos, _TOKENS[i], 0, _TOKENS[i].length())) return i;
		}
		return -1;
	}

	private String format(Calendar cal, String format) {
		StringBuilder sb = new StringBuilder(format.length() + 8);
		int nPos = 0;
		while (nPos < format.length()) {
			int nToken = getToken(format, nPos);
			if (nToken == -1) {
				sb.append(format.charAt(nPos++));
				continue;
			}
			int nValue;
			switch (_TOKENS[nToken]) {
			case "YYYY": nValue = cal.get(Calendar.YEAR); break;
			case "YY": nValue = cal.get(Calendar.YEAR) % 100; break;
			case "MM": nValue = cal.get(Calendar.MONTH) + 1; break;
			case "DD": nValue = cal.get(Calendar.DAY_OF_MONTH); break;
			case "HH24": nValue = cal.get(Calendar.HOUR_OF_DAY); break;
			case "HH": nValue = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR); break;
			case "MI": nValue = cal.get(Calendar.MINUTE); break;
			case "SS": nValue = cal.get(Calendar.SECOND); break;
			default: nValue = cal.get(Calendar.MILLISECOND); break;
			}
			String strValue = String.valueOf(nValue);
			for (int i = strValue.length(); i < _WIDTHS[nToken]; i++) sb.append('0');
			sb.append(strValue);
			nPos += _TOKENS[nToken].length();
		}
		return sb.toString();
	}

	/**
	 * format 의 토큰 위치대로 date 를 해석한다. 날짜 문자열이 짧으면 남은 항목은 기본값(1월 1일 0시)이다.
	 */
	private Calendar parse(String date, String format) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setLenient(false);
		int nPos = 0;
		int nDatePos = 0;
		while (nPos < format.length() && nDatePos < date.length()) {
			int nToken = getToken(format, nPos);
			if (nToken == -1) {
				nPos++;
				nDatePos++;
				continue;
			}
			int nEnd = nDatePos + _WIDTHS[nToken];
			if (nEnd > date.length()) break;
			int nValue = Integer.parseInt(date.substring(nDatePos, nEnd));
			switch (_TOKENS[nToken]) {
			case "YYYY": cal.set(Calendar.YEAR, nValue); break;
			case "YY": cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) / 100 * 100 + nValue); break;
			case "MM": cal.set(Calendar.MONTH, nValue - 1); break;
			case "DD": cal.set(Calendar.DAY_OF_MONTH, nValue); break;
			case "HH24": cal.set(Calendar.HOUR_OF_DAY, nValue); break;
			case "HH": cal.set(Calendar.HOUR_OF_DAY, nValue % 12); break;
			case "MI": cal.set(Calendar.MINUTE, nValue); break;
			case "SS": cal.set(Calendar.SECOND, nValue); break;
			default: cal.set(Calendar.MILLISECOND, nValue); break;
			}
			nPos += _TOKENS[nToken].length();
			nDatePos = nEnd;
		}
		cal.getTimeInMillis();
		return cal;
	}
}
