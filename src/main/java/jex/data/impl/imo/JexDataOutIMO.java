/*
 * Response-side IMO data; it differs from the request side only in reporting OUTPUT as its IO
 * type, so its copies are JexDataOutIMO and its reverse data is a request object.
 */
package jex.data.impl.imo;

import jex.data.AbstractJexData;
import jex.data.JexData;
import jex.data.rule.AbstractRule;
import jex.data.rule.RuleIMO;
import jex.enums.JexDataType;
import jex.enums.JexIOType;

/**
 * IMO 출력 데이터 (응답 전문)
 */
public class JexDataOutIMO extends JexDataIMO {

	private static final long serialVersionUID = 1L;

	public JexDataOutIMO(RuleIMO rule) {
		super(rule);
	}

	public JexDataType _getDataType() {
		return JexDataType.IMO;
	}

	@Override
	public JexIOType _getIOType() {
		return JexIOType.OUTPUT;
	}

	@Override
	protected AbstractJexData createDataImpl(AbstractRule rule) {
		return new JexDataOutIMO((RuleIMO) rule);
	}

	/** 입력 규칙의 요청 데이터 */
	@Override
	protected JexData createReverseDataImpl() {
		// The counterpart is built from the reverse rule and holds the request items.
		return new JexDataInIMO((RuleIMO) getReverseRule());
	}
}
