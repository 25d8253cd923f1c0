/*
 * SVC data uses one class for both directions, so copies and reverse data are both JexDataInSVC,
 * with the reverse built from the reverse rule.
 */
package jex.data.impl.svc;

import jex.data.AbstractJexData;
import jex.data.JexData;
import jex.data.rule.AbstractRule;
import jex.enums.JexDataType;

/**
 * SVC 입력(및 출력) 데이터
 */
public class JexDataInSVC extends AbstractJexData {

	private static final long serialVersionUID = 1L;

	public JexDataInSVC(AbstractRule rule) {
		super(rule);
	}

	public JexDataType _getDataType() {
		return JexDataType.SVC;
	}

	@Override
	protected AbstractJexData createDataImpl(AbstractRule rule) {
		return new JexDataInSVC(rule);
	}

	@Override
	protected JexData createReverseDataImpl() {
		return createDataImpl(getReverseRule());
	}
}
