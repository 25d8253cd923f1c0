package jex.data.impl.ido;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jex.resource.cci.ido.IDOType;

/**
 * IDO DYNAMIC 항목의 값 : ? 바인딩 변수를 가진 SQL 조각과 그 파라미터(유형, 값) 목록.<br>
 * 상위 SQL 의 :항목id 자리에 SQL 조각이 들어가고 파라미터가 순서대로 바인딩된다.
 */
public class IDODynamic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _strSQL = null;

	private List<IDOType> _listType = new ArrayList<IDOType>();

	private List<Object> _listParameter = new ArrayList<Object>();

	/**
	 * @param sql ? 바인딩 변수를 가진 SQL 조각
	 */
	public IDODynamic(String sql) {
		_strSQL = sql;
	}

	/** SQL 조각의 다음 ? 에 바인딩할 파라미터 추가 */
	public void addParameter(IDOType type, Object value) {
		_listType.add(type);
		_listParameter.add(value);
	}

	public String getSQL() {
		return _strSQL;
	}

	/** 파라미터 수 */
	public int size() {
		return _listParameter.size();
	}

	public Object getParameter(int index) {
		return _listParameter.get(index);
	}

	public IDOType getParameterType(int index) {
		return _listType.get(index);
	}

	/** 진단용 : 항목 id, SQL 조각, 파라미터 */
	public String toDebugString(String id) {
		StringBuilder sb = new StringBuilder("[DYNAMIC :").append(id).append("]\n").append(_strSQL);
		for (int i = 0; i < size(); i++) {
			sb.append("\n| ").append(i + 1).append(" | ").append(getParameterType(i)).append(" | ").append(getParameter(i));
		}
		return sb.toString();
	}
}
