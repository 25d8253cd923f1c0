package jex.data.ido;

import java.util.ArrayList;

/**
 * IN (:id) 와 같이 하나의 항목에 여러 값을 바인딩하는 값 목록.<br>
 * SQL 의 :id 는 값 수만큼의 ? 로 치환된다.
 */
public class IDOArray<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * 값 수만큼의 바인딩 변수 ("?, ?, ?"), 값이 없으면 "NULL"
	 */
	public String toSQL() {
		if (isEmpty()) {
			return "NULL";
		}
		StringBuilder sb = new StringBuilder("?");
		for (int i = 1; i < size(); i++) {
			sb.append(", ?");
		}
		return sb.toString();
	}
}
