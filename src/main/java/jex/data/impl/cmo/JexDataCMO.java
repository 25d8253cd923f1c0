/*
 * IMO data reported with the CMO type and the COMMON I/O type; sub data is created as JexDataCMO,
 * so nested records report the same types.
 */
package jex.data.impl.cmo;

import jex.data.AbstractJexData;
import jex.data.impl.imo.JexDataIMO;
import jex.data.rule.AbstractRule;
import jex.data.rule.RuleIMO;
import jex.enums.JexDataType;
import jex.enums.JexIOType;

/**
 * CMO 데이터 : 여러 IMO 전문이 COMMON 항목으로 함께 쓰는 공통부(헤더 등)
 */
public class JexDataCMO extends JexDataIMO {

	private static final long serialVersionUID = 1L;

	public JexDataCMO(RuleIMO rule) {
		super(rule);
	}

	public JexDataType _getDataType() {
		return JexDataType.CMO;
	}

	@Override
	public JexIOType _getIOType() {
		return JexIOType.COMMON;
	}

	@Override
	protected AbstractJexData createDataImpl(AbstractRule rule) {
		// Sub rules must be RuleIMO or the cast throws.
		return new JexDataCMO((RuleIMO) rule);
	}
}
