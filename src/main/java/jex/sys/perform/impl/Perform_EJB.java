package jex.sys.perform.impl;

import javax.naming.Context;

import jex.resource.net.ejb.EJBContextManager;
import jex.resource.net.ejb.EJBInfo;
import jex.sys.excepiton.ExceptionManager;
import jex.sys.perform.IEJB;

/**
 * adapter ID 의 EJB(resource/net/ejb/&lt;id&gt;)에서 IEJB 를 찾아 performService(서비스 JSON)를 호출한다.
 */
public class Perform_EJB extends AbstractRemotePerform {

	private EJBInfo getEJBInfo() {
		EJBInfo info = EJBContextManager.getJexEJBInfo(getAdapter());
		if (info == null) {
			throw ExceptionManager.toJexRuntimeException("JEXR0000001", "ejb/" + getAdapter());
		}
		return info;
	}

	private IEJB lookup(Context context) throws Exception {
		return (IEJB) context.lookup(getEJBInfo().getLookupName());
	}

	/**
	 * 호출마다 Context 를 만들어 lookup 하고 닫는다.
	 */
	@Override
	protected String send(String json) throws Exception {
		Context context = getEJBInfo().createContext();
		try {
			return lookup(context).performService(json);
		} finally {
			context.close();
		}
	}

	/**
	 * IEJB 를 찾을 수 있는지 확인한다.
	 */
	@Override
	protected boolean check() {
		try {
			Context context = getEJBInfo().createContext();
			try {
				return lookup(context) != null;
			} finally {
				context.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
