/*
 * BCS data built on JexDataInSVC, differing only in reporting the BCS type and creating sub data
 * as JexDataInBCS.
 */
package jex.data.impl.bcs;

import jex.data.AbstractJexData;
import jex.data.impl.svc.JexDataInSVC;
import jex.data.rule.AbstractRule;
import jex.data.rule.RuleBCS;
import jex.enums.JexDataType;

/**
 * BCS 입력(및 출력) 데이터
 */
public class JexDataInBCS extends JexDataInSVC {

	private static final long serialVersionUID = 1L;

	public JexDataInBCS(RuleBCS rule) {
		super(rule);
	}

	@Override
	public JexDataType _getDataType() {
		return JexDataType.BCS;
	}

	@Override
	protected AbstractJexData createDataImpl(AbstractRule rule) {
		// Sub rules must be RuleBCS or the cast throws.
		return new JexDataInBCS((RuleBCS) rule);
	}
}
