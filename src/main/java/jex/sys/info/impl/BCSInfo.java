package jex.sys.info.impl;

import jex.JexContext;
import jex.data.impl.bcs.JexDataInBCS;
import jex.data.rule.RuleBCS;
import jex.enums.JexServiceType;

/**
 * <pre>
 * BCS Service 정보들을 저장한다. 
 * </pre>
 */
public class BCSInfo extends ServiceInfo {
	
	private static final long serialVersionUID = -2582982247888113872L;


	/**
	 * 서비스 타입을 가져온다. 
	 * @return
	 */
	public JexServiceType getServiceType() {
		return JexServiceType.BCS;
	}
	
	/**
	 * 입력 전문의 요효성을 검증
	 */
	@Override
	public RuleBCS getRule() {
		return (RuleBCS)super.getRule();
	}
	
	/**
	 * BCS 입력 전문
	 */
	@Override
	public JexDataInBCS createInputData() {
		return new JexDataInBCS(getRule());
	}
	
	/**
	 * 상위 서비스의 설정에 따른 모니터링 로그 출력 여부
	 */
	@Override
	public boolean isMonitoringLog() {
		if (JexContext.hasContext()) {
			JexContext context = JexContext.getContext();
			ServiceInfo serviceInfo = context.getServiceInfo();
			
			if (context.getParentContext() != null) {
				context = context.getParentContext();
				serviceInfo = context.getServiceInfo();
			}
			
			if (context.getParentServiceInfo() != null && context.getParentServiceInfo() != serviceInfo) {
				return context.getParentServiceInfo().isMonitoringLog();
			} else {
				if (serviceInfo != null) {
					return serviceInfo.isMonitoringLog();
				}
			}
		}
		
		return false;
	}

}
