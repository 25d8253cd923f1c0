package jex.sys.perform.impl;

import java.lang.reflect.InvocationTargetException;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexServiceType;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.log.SystemLoggerManager;
import jex.sys.JexSystem;
import jex.sys.info.IServiceInfo;
import jex.sys.info.impl.BCSInfo;
import jex.sys.info.impl.ServiceInfo;
import jex.sys.interceptor.IInterceptor;
import jex.sys.perform.IBCSPerform;
import jex.sys.perform.PerformUtil;

/**
 * BCS 클래스를 같은 JVM 에서 수행하는 기본 BCS Perform (PerformManager 의 기본값)
 */
public class PerformBCS_LOCAL implements IBCSPerform {

	/** 로그의 거래 종류 */
	private static final String VALUE_TRSC_KIND = "BCS";

	/** 최대 사용자 초과시 코드 (수행 불가) */
	private static final String VALUE_BUSY_CODE = "JEXS3000006";

	/**
	 * 현재 JexContext 에서 BCS 를 하위 서비스로 수행한다. (Context 가 없으면 만들고 닫는다)<br>
	 * 오류는 던진다: 호출한 쪽이 ErrorManager.makeBCSErrorResult 로 결과를 만든다.
	 */
	public JexData performBCS(final JexData jdata) {
		long lStart = System.currentTimeMillis();
		IServiceInfo svc = jdata._getServiceInfo();
		BCSInfo info = (BCSInfo) ((svc instanceof BCSInfo) ? svc : JexSystem.getServiceInfo(JexServiceType.BCS, jdata._getId()));
		JexContext context = JexContext.getContext(false);
		boolean bNewContext = context == null;
		ServiceInfo subOld = null;
		if (bNewContext) {
			context = info.createContext(jdata);
			context.loadTrasactionAttribute(jdata);
		} else {
			subOld = context.getSubServiceInfo();
			context.setSubServiceInfo(info);
		}
		IInterceptor interceptor = info.getInterceptor();
		Object lock = null;
		Object response = null;
		try {
			if (interceptor != null) {
				interceptor.startBCS(info, jdata);
			}
			PerformUtil.checkServiceInfo(info);
			lock = info.getConcurrentUserLock();
			if (lock == null) {
				throw new JexException(VALUE_BUSY_CODE, info.getId());
			}
			SystemLoggerManager.makeServiceStrLog(VALUE_TRSC_KIND, info, jdata);
			JexData result = info.invokeService(jdata);
			response = result;
			if (interceptor != null) {
				interceptor.endBCS(info, jdata, result);
			}
			return result;
		} catch (Throwable t) {
			Throwable tt = (t instanceof InvocationTargetException && t.getCause() != null) ? t.getCause() : t;
			if (interceptor != null) {
				interceptor.endBCS(info, jdata, tt);
			}
			response = tt;
			throw (tt instanceof RuntimeException) ? (RuntimeException) tt : new JexRuntimeException(tt);
		} finally {
			info.releaseConcurrentUserLock(lock);
			SystemLoggerManager.makeServiceEndLog(VALUE_TRSC_KIND, info, jdata, response, System.currentTimeMillis() - lStart);
			if (bNewContext) {
				context.close();
			} else {
				context.setSubServiceInfo(subOld);
			}
		}
	}

	/**
	 * 현재 JexContext 의 비동기 실행기에서 BCS 를 수행한다.
	 */
	public void executeASyncBCS(final JexData jdata) throws JexException {
		JexContext.getContext().executeASyncBCS(jdata);
	}

	/**
	 * 현재 JexContext 의 Pool 실행기에서 BCS 를 수행한다.
	 */
	public void executeSyncPoolBCS(final JexData jdata) throws JexException {
		JexContext.getContext().executeSyncPoolBCS(jdata);
	}

	/**
	 * BCS 를 클래스로 수행한다.
	 */
	public boolean isClassTypeBCS() {
		return true;
	}
}
