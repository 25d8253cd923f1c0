package jex.sys.info.impl;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import jex.JexContext;
import jex.data.AbstractJexData;
import jex.data.JexData;
import jex.data.loader.JexDataCreator;
import jex.data.rule.IRule;
import jex.data.rule.RuleSVC;
import jex.enums.JexDataType;
import jex.enums.JexServiceType;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.ExceptionManager;
import jex.sys.interceptor.IInterceptor;
import jex.sys.interceptor.InterceptorManager;
import jex.util.code.ICodeManager;
import jex.util.config.Config;

public class ServiceInfo extends AbstractServiceInfo {

	/** serialVersionUID */
	private static final long serialVersionUID = 7997674029897760666L;

	private static final Object UNLIMITED_LOCK = new Object();

	/** 서비스 최대 사용자수를 제한하는 용도의 Object Container */
	private transient Queue<Object> _queueMaxUser = null;

	/** 인터셉터 */
	private transient IInterceptor _interceptor = null;

	/** 최대 사용자 수 */
	private int _nMaxUser = -1;

	/** 비동기 서비스 처리 여부 */
	private boolean _bAsyncSvc = false;

	/** 서비스를 처리 하는 클래스 정보 */
	private Class<?> _classSvc = null;

	/** 메소드 정보 */
	private transient Method _methodService = null;

	/** domain Information */
	private Class<?> _classDomain = null;

	/** service의 input data rule */
	private RuleSVC _rule = null;

	/** 서비스를 처리할 객체 */
	private Object _objServiceInstance = null;

	public ServiceInfo() {
	}

	public ServiceInfo(String id, String name, String pkg, String className, String methodName) {
		setId(id);
		setName(name);
		setPakage(pkg);
		_ServiceInfoParser.getInstance().initServiceClass(this, null, className, methodName);
		setInterceptor(InterceptorManager.getInterceptorChain(getPakage()));
	}

	@Override
	public void initiation(Config config) {
		_ServiceInfoParser.parser(this, config);
	}

	public void destory() {
		_objServiceInstance = null;
	}

	public boolean isAsyncService() {
		return _bAsyncSvc;
	}

	protected void setAsyncService(boolean asyncSvc) {
		_bAsyncSvc = asyncSvc;
	}

	@Override
	public JexServiceType getServiceType() {
		return JexServiceType.SVC;
	}

	@Deprecated
	protected Object getSercieInstance() {
		return getServiceInstance();
	}

	protected Object getServiceInstance() {
		return _objServiceInstance;
	}

	public JexData invokeService(JexData input) throws Throwable {
		Object obj = getServiceInstance();

		if (obj == null) {
			// 캐싱된 인스턴스가 존재하지 않는 경우 instance 생성
			obj = _classSvc.newInstance();
		}

		// 서비스 처리 메소드 수행
		return (JexData) _methodService.invoke(obj, input);
	}

	protected void setServiceMethod(Method method) {
		_methodService = method;
	}

	protected void setServiceClass(Class<?> serviceClass) {
		_classSvc = serviceClass;
		if (_classSvc != null) {
			try {
				_bAsyncSvc = JexSystemClassManager.isAsyncService(serviceClass);

				// 캐싱하도록 설정된 클래스의 경우 미리 가져오도록 처리
				if (JexSystemClassManager.isCashingTask(serviceClass)) {
					_objServiceInstance = serviceClass.newInstance();
				}
			} catch (Throwable t) {
				throw ExceptionManager.toJexRuntimeException("Class : " + serviceClass.getName(), t);
			}
		}
	}

	public Class<?> getServiceClass() {
		return _classSvc;
	}

	public int getMaxConcurrentUser() {
		return _nMaxUser;
	}

	protected void setMaxConcurrentUser(int maxUser) {
		_nMaxUser = maxUser;
		if (maxUser > 0) {
			// 최대 사용자를 제한하는 경우 제한수를 갖는 queue를 생성한다.
			this._queueMaxUser = new ArrayBlockingQueue<Object>(getMaxConcurrentUser());

			// 최대 사용자의 수만큼 Object를 queue에 add 시킨다.
			for (int i = 0; i < maxUser; i++) {
				_queueMaxUser.add(new Object());
			}

		} else {
			// user 수가 무한인 경우는 queue를 생성하지 않는다.
			this._queueMaxUser = null;
		}
	}

	/**
	 * 서비스 수행 중 Lock에 대한 반환처리 수행
	 *
	 * @param obj Locking user로 반환된 객체
	 */
	public void releaseConcurrentUserLock(Object obj) {
		if (obj == null || UNLIMITED_LOCK == obj) {
			return;
		}

		if (_queueMaxUser != null) {
			_queueMaxUser.add(obj);

		} else {
			return;
		}
	}

	/**
	 * 서비스 수행에 대한 사용자 조회 Thread Lock(MaxUserCount)에 대한 처리. <br>
	 * 최대 사용자를 MaxUserCount로 제한한 경우 해당 수를 제한한다. (MaxUserCount == -1인 경우 처리 안함)
	 */
	public Object getConcurrentUserLock() {

		if (_queueMaxUser == null) {
			return UNLIMITED_LOCK;

		} else {
			// 최대 사용자만큼 Queue에 container가 차있는만큼만 수행 제한
			return _queueMaxUser.poll();
		}
	}

	public IInterceptor getInterceptor() {
		return _interceptor;
	}

	protected void setInterceptor(IInterceptor interceptor) {
		this._interceptor = interceptor;
	}

	@Override
	public RuleSVC getRule() {
		if (_classDomain != null) {
			if (_rule == null) {
				JexData data = createInputData();
				if (data instanceof AbstractJexData) {
					IRule rule = ((AbstractJexData) data)._getRule();
					if (rule instanceof RuleSVC) {
						_rule = (RuleSVC) rule;
					}
				}
			}
			return _rule;
		}
		return (RuleSVC) super.getRule();
	}

	@Override
	public JexData createInputData() {
		JexData result = null;
		if (_classDomain != null) {
			result = JexDataCreator.createDataFullClass(_classDomain);
		} else {
			result = getRule() != null ? JexDataCreator.createSVCData(this) : null;
		}
		// 업무구분을 전문업무구분으로 사용
		if (result != null) {
			result.setAttribute("_TRSC_BR_NO_", 1);
		}

		return result;
	}

	protected void setInputDomain(Class<?> domainClass) {
		_classDomain = domainClass;
	}

	public ICodeManager getCodeManager() {
		return JexSystem.getClassManager().getCodeManager();
	}

	public JexContext createContext(JexData input) {
		return JexContext.getContext(this, input);
	}

	@Override
	public String getForceTarget(JexDataType dataType) {
		return null;
	}

	public boolean isInitTaskClass() {
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(getServiceType()).append("]").append(getId());
		return sb.toString();
	}
}
