package jex.sys.info.impl;

import jex.data.JexData;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.rule.RuleIDO;
import jex.enums.JexServiceType;
import jex.util.config.Config;

/**
 * <pre>
 * IDO Service 정보를 저장한다. 
 * </pre>
 */
public class IDOInfo extends AbstractMOInfo {
	private static final long serialVersionUID = 3823167530034900541L;

	/**
	 * IDO Service 정보를 파싱한다.
	 */
	@Override
	public void initiation(Config config) {
		_MOParser.parser(this, config);
	}

	/**
	 * 서비스 타입을 가져온다. 
	 * @return
	 */
	public JexServiceType getServiceType() {
		return JexServiceType.IDO;
	}
	
	/**
	 * 요효성검증된 룰을 가져온다.
	 * @return
	 */
	public RuleIDO getRule() {
		return (RuleIDO)super.getRule();
	}
	
	/**
	 * 입력 데이터를 생성한다. 
	 */
	@Override
	public JexData createInputData() {
		return new JexDataInIDO(getRule()); 
	}
}
