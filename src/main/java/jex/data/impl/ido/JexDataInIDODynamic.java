package jex.data.impl.ido;

import jex.data.AbstractJexData;
import jex.data.rule.AbstractRule;
import jex.data.rule.RuleIDO;

/**
 * 다른 IDO 의 DYNAMIC 항목 값으로 쓰이는 SQL 조각 입력 데이터.<br>
 * 상위 SQL 의 :항목id 자리에 이 데이터의 SQL 이 들어가고, 이 데이터의 항목이 그 자리에서 바인딩된다.
 */
public class JexDataInIDODynamic extends JexDataInIDO {

	private static final long serialVersionUID = 1L;

	public JexDataInIDODynamic(RuleIDO rule) {
		super(rule);
	}

	/** 진단용 : 항목 id 와 SQL 조각 */
	public String toDebugString(String id) {
		return new StringBuilder("[DYNAMIC :").append(id).append("] ").append(_getId()).append("\n").append(_getSQL()).toString();
	}

	@Override
	protected AbstractJexData createDataImpl(AbstractRule rule) {
		return new JexDataInIDODynamic((RuleIDO) rule);
	}
}
