package jex.resource.cci.ido;

import java.util.LinkedList;
import java.util.List;

/**
 * IDO SQL 파서 클래스.
 * 
 */
public class IDOParser {

	/** SQL id 검사시 종료 토큰 정보. */
	private static final char[] END_TOKEN = { '!', '(', '=', '&', ':', '|', ')', '\'', '\"', '<', '>', '=', ' ', ',', '\n', '\r', '\t' };

	/**
	 * 전자부품(IDO)에서 필드 영역을 검색하여 리스트로 리턴한다. <br>
	 * 
	 * @param sql
	 *            검색할 sql
	 * @return 전자부품의 필드명 배열
	 */
	public static String[] parseId(final String sql) {
		return parseId(sql, false);
	}

	/**
	 * 전자부품(IDO)에서 필드 영역을 검색하여 리스트로 리턴한다. <br>
	 * 
	 * @param sql
	 *            검색할 sql
	 * @param merge
	 *            true 이면 중복된 필드명은 한 번만 담는다
	 * @return 전자부품의 필드명 배열
	 */
	public static String[] parseId(final String sql, boolean merge) {
		if (sql == null) {
			return new String[0];
		}
		String strId = null;
		StringBuilder sb = new StringBuilder();
		int nMax = sql.length();
		int nIndex = 0;
		List<String> result = new LinkedList<>();
		// Each colon starts a field name. After a break nIndex stays on the end token, so a colon
		// that ends one name also starts the next: ":A:B" gives A and B.
		while ((nIndex = sql.indexOf(":", nIndex)) != -1) {
			nIndex++;
			for (; nIndex < nMax; nIndex++) {
				char c = sql.charAt(nIndex);
				if (isEndToken(c)) {
					strId = sb.toString();
					// With merge, a repeated name is kept only at its first position. Each check
					// scans the whole list.
					if (!merge || (merge && result.indexOf(strId) == -1)) {
						result.add(strId);
					}
					sb.setLength(0);
					break;
				} // end if()
				sb.append(c);
			} // end for()
		} // end while()

		// A name that runs to the end of the SQL has no end token after it, so it is added here:
		// "A = :X" yields X.
		if (sb.length() > 0) {
			strId = sb.toString();
			if (!merge || (merge && result.indexOf(strId) == -1)) {
				result.add(strId);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * 필드명의 끝을 나타내는 종료 토큰인지 여부를 확인한다.<br>
	 * 
	 * @param c
	 *            검사할 문자
	 * @return 종료 토큰이면 true 리턴, 그렇지 않은 경우 false 리턴.
	 */
	protected static boolean isEndToken(char c) {
		for (char endChar : END_TOKEN) {
			if (c == endChar) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 유닛테스트 메인.
	 * 
	 * @param args
	 *            메인 arguments
	 */
	public static void main(final String[] args) {
		// Yields AA, B and E.
		String s = "SubString(:AA, :B, :E) == 'B'";
		String[] ss = parseId(s, true);
		for (String word : ss) {
			System.out.println(word);
		}
	}

}
