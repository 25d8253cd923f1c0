package jex.data.impl.ido;

import jex.data.AbstractJexData;
import jex.data.ido.SQLType;
import jex.data.item.DataItemForIDO;
import jex.data.rule.AbstractRule;
import jex.data.rule.RuleIDO;
import jex.enums.JexTransactionType;
import jex.resource.cci.ido.IDOType;

/**
 * IDO 입력 데이터 : SQL(:name 바인딩 변수), SQL 종류, 트랜잭션 유형은 규칙(RuleIDO)에서 가져온다.<br>
 * 생성 클래스(DJEX_*)는 _getSQL(), _getSQLType() 을 재정의한다.
 */
public class JexDataInIDO extends JexDataIDO {

	private static final long serialVersionUID = 1L;

	public JexDataInIDO() {
	}

	public JexDataInIDO(RuleIDO rule) {
		super(rule);
	}

	/** SQL, 규칙이 없으면 null */
	public String _getSQL() {
		RuleIDO rule = getRuleIDO();
		return rule != null ? rule.getSQL() : null;
	}

	/** SQL 종류, 규칙이 없으면 null */
	public SQLType _getSQLType() {
		RuleIDO rule = getRuleIDO();
		return rule != null ? rule.getSQLType() : null;
	}

	/** 트랜잭션 유형, 설정이 없으면 null (연결의 유형을 따른다) */
	public JexTransactionType getTransactionType() {
		RuleIDO rule = getRuleIDO();
		return rule != null ? rule.getTransactionType() : null;
	}

	/** SQL 정보 로그 생략 여부 */
	public boolean isLogOff() {
		RuleIDO rule = getRuleIDO();
		return rule != null && rule.isLogOff();
	}

	/** DYNAMIC 항목 존재 여부 */
	public boolean hasDynamicField() {
		for (DataItemForIDO item : _getDataItems()) {
			if (item.getIDODataType() == IDOType.DYNAMIC) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected AbstractJexData createDataImpl(AbstractRule rule) {
		return new JexDataInIDO((RuleIDO) rule);
	}

	/** 출력 규칙의 출력 데이터 */
	@Override
	protected JexDataOutIDO createReverseDataImpl() {
		return new JexDataOutIDO((RuleIDO) getReverseRule());
	}

	private RuleIDO getRuleIDO() {
		return (RuleIDO) _getRule();
	}
}
