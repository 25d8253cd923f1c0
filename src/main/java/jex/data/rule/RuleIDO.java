package jex.data.rule;

import jex.data.ido.SQLType;
import jex.data.item.DataItem;
import jex.data.item.DataItemForIDO;
import jex.enums.JexTransactionType;

/**
 * IDO 데이터 규칙 : 항목(DataItemForIDO) 과 SQL, SQL 종류, 트랜잭션 유형, 로그 생략 여부
 */
public class RuleIDO extends AbstractRule {

	private static final long serialVersionUID = 1L;

	private String _strSQL = null;

	private SQLType _sqlType = null;

	private JexTransactionType _trType = null;

	private boolean _bLogOff = false;

	/**
	 * @param sql :name 바인딩 변수를 가진 SQL
	 * @param sqlType SQL 종류
	 * @param trType 트랜잭션 유형, 없으면 null (연결의 유형을 따른다)
	 * @param logOff SQL 정보 로그 생략 여부
	 */
	public RuleIDO(String sql, SQLType sqlType, JexTransactionType trType, boolean logOff) {
		_strSQL = sql;
		_sqlType = sqlType;
		_trType = trType;
		_bLogOff = logOff;
	}

	/** 하위(RECORD/DATA) 규칙 */
	private RuleIDO() {
	}

	@Override
	protected DataItem createItem() {
		return new DataItemForIDO();
	}

	@Override
	protected DataItem[] createItems() {
		return new DataItemForIDO[0];
	}

	@Override
	protected AbstractRule createRule() {
		return new RuleIDO();
	}

	public String getSQL() {
		return _strSQL;
	}

	public SQLType getSQLType() {
		return _sqlType;
	}

	public JexTransactionType getTransactionType() {
		return _trType;
	}

	public boolean isLogOff() {
		return _bLogOff;
	}
}
