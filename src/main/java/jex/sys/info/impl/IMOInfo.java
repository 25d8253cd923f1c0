package jex.sys.info.impl;

import jex.data.JexData;
import jex.data.impl.imo.JexDataInIMO;
import jex.data.rule.RuleIMO;
import jex.enums.JexServiceType;
import jex.util.config.Config;

/**
 * <pre>
 * IMO Service 정보를 저장한다. 
 * </pre>
 */
public class IMOInfo extends AbstractMOInfo {
	private static final long serialVersionUID = 4225142219448322577L;

	/**
	 * 서비스 타입정보를 가져온다.
	 */
	@Override
	public JexServiceType getServiceType() {
		return JexServiceType.IMO;
	}

	/**
	 * IMO 전문의 요효성을 검증 해 놓는다. 
	 */
	@Override
	public RuleIMO getRule() {
		return (RuleIMO)super.getRule();
	}	
	
	/**
	 * IMO 입력전문 데이터를 생성한다. 
	 */
	@Override
	public JexData createInputData() {
		return new JexDataInIMO(getRule());
	}

	/**
	 * IMO Service 정보를 파싱한다. 
	 */
	@Override
	public void initiation(Config config) {
		_MOParser.parser(this, config);
	}
}
