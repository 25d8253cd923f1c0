/*
 * Runs SVC services inside the current JVM. The service info comes from the data or is looked up
 * by the data ID. The central performService either opens a fresh JexContext that it owns and
 * closes, or, when a service is already running on this context, runs the call as a sub-service
 * and restores the previous sub-service info afterwards. Between the interceptor's start and end
 * hooks, it checks the service info, takes a concurrent-user lock, and logs the start and the end.
 * Every failure is returned as an ErrorManager error result rather than thrown. The Map-based
 * overload converts the parameters into JexData, runs this same path, and converts the result
 * back.
 */
package jex.sys.perform.impl;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexServiceType;
import jex.exception.JexException;
import jex.log.SystemLoggerManager;
import jex.sys.JexSystem;
import jex.sys.info.IServiceInfo;
import jex.sys.info.impl.ServiceInfo;
import jex.sys.interceptor.IInterceptor;
import jex.sys.perform.IPerform;
import jex.sys.perform.PerformUtil;
import jex.util.DomainUtil;

/**
 * 같은 JVM 에서 서비스(SVC)를 수행하는 기본 Perform (PerformManager 의 기본값)
 */
public class Perform_LOCAL implements IPerform {

	/** 로그의 거래 종류 */
	private static final String VALUE_TRSC_KIND = "SVC";

	/** 최대 사용자 초과시 코드 (수행 불가) */
	private static final String VALUE_BUSY_CODE = "JEXS3000006";

	/**
	 * The ID, adapter and timeout fields are only stored and returned here; local execution does
	 * not use them itself.
	 */
	private String _strId = null;

	private String _strAdapter = null;

	private int _nSoTimeout = -1;

	/**
	 * Set by initiation and cleared by close; nothing else here reads it.
	 */
	private Map<String, String> _mapConfig = null;

	public void initiation(Map<String, String> config) throws Throwable {
		_mapConfig = config;
	}

	public void setSoTimeout(final int iSoTimeout) {
		_nSoTimeout = iSoTimeout;
	}

	public int getSoTimeout() {
		return _nSoTimeout;
	}

	public String getId() {
		return _strId;
	}

	public void setId(String id) {
		_strId = id;
	}

	public String getAdapter() {
		return _strAdapter;
	}

	public void setAdapter(final String adapter) {
		_strAdapter = adapter;
	}

	/**
	 * 데이터의 서비스 정보(없으면 데이터 ID 의 SVC)로 수행한다.
	 */
	public JexData performService(final JexData jdata) {
		IServiceInfo info = jdata._getServiceInfo();
		// instanceof is false for null, so data with no service info, or with another IServiceInfo
		// type, falls back to the SVC registered under the data ID.
		if (!(info instanceof ServiceInfo)) {
			info = JexSystem.getServiceInfo(JexServiceType.SVC, jdata._getId());
		}
		return performService((ServiceInfo) info, jdata);
	}

	/**
	 * 서비스를 자신의 JexContext 에서 인터셉터와 함께 수행한다. 오류는 ErrorManager 의 오류 결과로 반환한다.
	 */
	public JexData performService(final ServiceInfo info, final JexData input) {
		long lStart = System.currentTimeMillis();
		JexContext context = JexContext.getContext(false);
		// Records whether this call owns the context; only the owner closes it in finally, and a
		// nested call just swaps the sub-service info.
		boolean bNewContext = context == null;
		ServiceInfo subOld = null;
		if (bNewContext) {
			context = info.createContext(input);
			context.loadTrasactionAttribute(input);
		} else {
			// 수행 중인 서비스 안에서의 호출 : 하위 서비스로 수행
			subOld = context.getSubServiceInfo();
			context.setSubServiceInfo(info);
		}
		IInterceptor interceptor = info.getInterceptor();
		// Stays null if the call fails before the lock is taken, and finally passes that null to
		// releaseConcurrentUserLock.
		Object lock = null;
		JexData result = null;
		try {
			if (interceptor != null) {
				interceptor.startService(info, input);
			}
			PerformUtil.checkServiceInfo(info);
			lock = info.getConcurrentUserLock();
			// A null lock means the concurrent-user limit is reached, so the call fails with
			// JEXS3000006 and the service is never invoked.
			if (lock == null) {
				throw new JexException(VALUE_BUSY_CODE, info.getId());
			}
			SystemLoggerManager.makeServiceStrLog(VALUE_TRSC_KIND, info, input);
			result = info.invokeService(input);
			if (interceptor != null) {
				interceptor.endService(info, input, result);
			}
		} catch (Throwable t) {
			// Unwraps a reflective InvocationTargetException so that both the error result and the
			// interceptor see the service's own exception.
			Throwable tt = (t instanceof InvocationTargetException && t.getCause() != null) ? t.getCause() : t;
			result = JexSystem.getClassManager().getErrorManager().makeErrorResult(input, tt);
			if (interceptor != null) {
				interceptor.endService(info, input, tt);
			}
		} finally {
			info.releaseConcurrentUserLock(lock);
			// The elapsed time includes interceptor work and the error path, because lStart is
			// taken before the context is set up.
			SystemLoggerManager.makeServiceEndLog(VALUE_TRSC_KIND, info, input, result, System.currentTimeMillis() - lStart);
			if (bNewContext) {
				context.close();
			} else {
				context.setSubServiceInfo(subOld);
			}
		}
		return result;
	}

	/**
	 * 서비스 ID(method)의 SVC 를 Map 자료로 수행하고 결과를 Map 으로 반환한다.<br>
	 * 오류이면 오류 코드를 JexSystem.getErrorCodeKey() 에도 담는다.
	 */
	public Map<String, Object> performService(final String method, final Map<String, Object> params) {
		// Checked before the lookup, so that only a context that did not exist on entry is closed
		// here.
		boolean bNewContext = !JexContext.hasContext();
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			ServiceInfo info = (ServiceInfo) JexSystem.getServiceInfo(JexServiceType.SVC, method);
			JexData input = info.createInputData();
			DomainUtil.setMap2JexData(input, params);
			DomainUtil.setJexData2Map(result, performService(info, input));
		} catch (Throwable t) {
			// A failed lookup, cast or conversion also ends here, so the error result is built
			// from the caller's original params.
			result = JexSystem.getClassManager().getErrorManager().makeErrorResult(params, t);
		} finally {
			if (bNewContext) {
				JexContext.closeJexContext();
			}
		}
		// Copies the error code under the system's error-code key so callers can find it in a
		// fixed place.
		if (DomainUtil.isError(result)) {
			result.put(JexSystem.getErrorCodeKey(), DomainUtil.getErrorCode(result));
		}
		return result;
	}

	/**
	 * 설정을 놓는다. (로컬 수행은 연결이 없다)
	 */
	public void close() {
		_mapConfig = null;
	}

	/**
	 * 로컬 수행은 항상 연결되어 있다.
	 */
	public boolean isConnection() {
		return true;
	}

	public boolean checkConnection() {
		return isConnection();
	}
}
