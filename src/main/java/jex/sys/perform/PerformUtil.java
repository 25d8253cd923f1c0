package jex.sys.perform;

import jex.exception.JexException;
import jex.sys.info.IServiceInfo;
import jex.sys.info.impl.AbstractServiceInfo;

/**
 * 서비스 수행 공통 기능
 */
public class PerformUtil {

	/**
	 * 서비스 사용 여부(useYn)와 서비스 가능 시간을 검사한다.
	 * 
	 * @throws JexException 사용 불가(useYnMsgCd) 또는 시간 외(svcTmMsgCd)
	 */
	public static void checkServiceInfo(IServiceInfo serviceInfo) throws JexException {
		if (!(serviceInfo instanceof AbstractServiceInfo)) {
			return;
		}
		AbstractServiceInfo info = (AbstractServiceInfo) serviceInfo;
		if (!info.isSvcUseYn()) {
			throw new JexException(info.getSvcUseMsgCd(), info.getId());
		}
		if (info.getServiceTimeInfo() != null && !info.getServiceTimeInfo().isValidServiceTime()) {
			throw new JexException(info.getServiceTimeInfo().getTimeErrorMessage(), info.getId());
		}
	}
}
