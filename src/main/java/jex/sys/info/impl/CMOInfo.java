package jex.sys.info.impl;

import jex.data.JexData;
import jex.data.impl.cmo.JexDataCMO;
import jex.enums.JexServiceType;

/**
 * <pre>
 * CMO 정보를 저장한다.
 * </pre>
 */
public class CMOInfo extends IMOInfo {
	private static final long serialVersionUID = 1568288075846491087L;

	/**
	 * 서비스 타입 정보를 제공한다.
	 * @return
	 */
	public JexServiceType getServiceType() {
		return JexServiceType.CMO;
	}
	
	/**
	 * CMO 검증된 입력 Data 를 생성한다. 
	 */
	public JexData createInputData() {
		return new JexDataCMO(getRule());
	}

}
