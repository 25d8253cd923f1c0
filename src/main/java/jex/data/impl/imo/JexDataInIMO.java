package jex.data.impl.imo;

import jex.data.AbstractJexData;
import jex.data.JexData;
import jex.data.rule.AbstractRule;
import jex.data.rule.RuleIMO;
import jex.enums.JexDataType;
import jex.enums.JexIOType;

/**
 * IMO 입력 데이터 (요청 전문)
 */
public class JexDataInIMO extends JexDataIMO {

	private static final long serialVersionUID = 1L;

	/** 응답을 받지 않는 거래 여부 */
	private boolean _bPushTransaction = false;

	/** 응답 데이터 */
	private JexDataOutIMO _reverseData = null;

	public JexDataInIMO(RuleIMO rule) {
		super(rule);
	}

	public JexDataType _getDataType() {
		return JexDataType.IMO;
	}

	@Override
	public JexIOType _getIOType() {
		return JexIOType.INPUT;
	}

	@Override
	protected AbstractJexData createDataImpl(AbstractRule rule) {
		return new JexDataInIMO((RuleIMO) rule);
	}

	/** 출력 규칙의 응답 데이터 */
	@Override
	protected JexData createReverseDataImpl() {
		return new JexDataOutIMO((RuleIMO) getReverseRule());
	}

	/** 받은 응답 데이터 설정 */
	public void _setReverseData(JexDataOutIMO data) {
		_reverseData = data;
	}

	/** 요청별 socket timeout (서비스 설정 timeout, 없으면 -1) */
	public int getSoTimeout() {
		return _getRule() != null ? _getRule().getSoTimeout() : -1;
	}

	public boolean isPushTransaction() {
		return _bPushTransaction;
	}

	public void setPushTransaction(boolean b) {
		_bPushTransaction = b;
	}
}
