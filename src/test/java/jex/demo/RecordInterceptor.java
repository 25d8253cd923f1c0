/*
 * Records each service start, normal end and error end as a "name:event:serviceId" string in the
 * shared static EVENTS list. The name is the "name" entry of the config map given to init, so init
 * must run before the callbacks or the prefix reads "null". Because every instance appends to the
 * same list, a test can read the order in which several configured interceptors fired.
 */
package jex.demo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jex.data.JexData;
import jex.sys.info.impl.ServiceInfo;
import jex.sys.interceptor.InterceptorAdapter;

/**
 * 테스트 인터셉터 : 이름(name 속성):사건:서비스ID 를 기록한다.
 */
public class RecordInterceptor extends InterceptorAdapter {

	public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	private String _strName = null;

	@Override
	public void init(Map<String, String> config) {
		_strName = config.get("name");
	}

	@Override
	public void startService(ServiceInfo serviceInfo, JexData input, Object... obj) {
		EVENTS.add(_strName + ":start:" + serviceInfo.getId());
	}

	@Override
	public void endService(ServiceInfo serviceInfo, JexData input, JexData output, Object... obj) {
		EVENTS.add(_strName + ":end:" + serviceInfo.getId());
	}

	@Override
	public void endService(ServiceInfo serviceInfo, JexData input, Throwable t, Object... obj) {
		EVENTS.add(_strName + ":error:" + serviceInfo.getId());
	}
}
