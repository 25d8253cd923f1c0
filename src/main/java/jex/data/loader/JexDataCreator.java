/*
 * Factory for data objects. The typed helpers look up a service info by type and id, taking it
 * from the current service's sub settings when sub is true. They return that info's input data
 * cast to the expected class. The class-based helpers instantiate through JexSystemClassManager
 * and turn any failure into a JEX runtime exception.
 */
package jex.data.loader;

import jex.data.JexData;
import jex.data.impl.bcs.JexDataInBCS;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.impl.imo.JexDataIMO;
import jex.data.impl.imo.JexDataInIMO;
import jex.data.impl.svc.JexDataInSVC;
import jex.data.rule.AbstractRule;
import jex.enums.JexServiceType;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.ExceptionManager;
import jex.sys.info.IServiceInfo;
import jex.sys.info.impl.ServiceInfo;

/**
 * 서비스 설정 ID 또는 클래스로 데이터 객체를 생성한다.
 */
public class JexDataCreator {

	public static JexDataInSVC createSVCData(ServiceInfo info) {
		// SVC data is built directly from the given info's rule, with no lookup.
		return new JexDataInSVC((AbstractRule) info.getRule());
	}

	public static JexDataInBCS createBCSData(String id) {
		return (JexDataInBCS) createData(JexServiceType.BCS, id, false);
	}

	public static JexDataInIDO createIDOData(String id) {
		return createIDOData(id, false);
	}

	/**
	 * @param sub true 이면 현재 서비스의 하위 설정을 먼저 사용 ({@link JexSystem#getSubServiceInfo})
	 */
	public static JexDataInIDO createIDOData(String id, boolean sub) {
		return (JexDataInIDO) createData(JexServiceType.IDO, id, sub);
	}

	public static JexDataInIMO createIMOData(String id, boolean sub) {
		return (JexDataInIMO) createData(JexServiceType.IMO, id, sub);
	}

	public static JexDataIMO createCMOData(String id) {
		// CMO data is always looked up in the top-level settings, never in the sub settings.
		return (JexDataIMO) createData(JexServiceType.CMO, id, false);
	}

	public static JexData createDataFullClass(Class<?> dataClass) {
		try {
			return (JexData) JexSystemClassManager.newInstance(dataClass);
		} catch (Throwable t) {
			// Catching Throwable wraps errors thrown by the constructor as well as reflection
			// failures.
			throw ExceptionManager.toJexRuntimeException(t);
		}
	}

	public static JexData createDataFullClass(String className) {
		try {
			return createDataFullClass(JexSystemClassManager.getClass(className));
		} catch (ClassNotFoundException e) {
			throw ExceptionManager.toJexRuntimeException(e);
		}
	}

	private static JexData createData(JexServiceType type, String id, boolean sub) {
		IServiceInfo info = sub ? JexSystem.getSubServiceInfo(type, id) : JexSystem.getServiceInfo(type, id);
		// A missing setting fails with JEXS3000001 and the key type.id, for example
		// IDO.selectUser.
		if (info == null) {
			throw ExceptionManager.toJexRuntimeException("JEXS3000001", type + "." + id);
		}
		return info.createInputData();
	}
}
