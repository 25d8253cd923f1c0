/*
 * Single shared instance that fills a ServiceInfo from the "jex" section of its config through the
 * inherited loadConfig. The extension hook sets, in order: the interceptor chain for the package,
 * transaction type, log level, concurrency limit and data rule. Only when isInitTaskClass is true
 * does it go on to resolve the input domain class, service class and service method.
 */
package jex.sys.info.impl;

import jex.data.rule.IDataRule;
import jex.data.rule.parser.DataRuleParser;
import jex.enums.JexTransactionType;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.ExceptionManager;
import jex.sys.interceptor.InterceptorManager;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.Config;

public class _ServiceInfoParser extends AbstractServiceInfoParser {

	private static _ServiceInfoParser _instance = new _ServiceInfoParser();

	public static _ServiceInfoParser getInstance() {
		return _instance;
	}
	
	public static void parser(ServiceInfo info, Config config) {
		getInstance().loadConfig(info, config);
	}

	protected _ServiceInfoParser() {
	}

	@Override
	public void loadExtensionData(AbstractServiceInfo serviceInfo, Config config) {
		// The cast assumes the hook only ever receives ServiceInfo objects; another subtype would
		// fail with ClassCastException.
		ServiceInfo info = (ServiceInfo) serviceInfo;
		info.setInterceptor(InterceptorManager.getInterceptorChain(info.getPakage()));

		String strTmp = config.get("jex", "trTp");
		// Only "C", in any case, selects container transactions; blank, missing or any other value
		// gives USER.
		if("C".equalsIgnoreCase(strTmp)) {
			info.setTransactioType(JexTransactionType.CONTAINER);
		} else {
			// 기본값은 Client에 의해서 수행
			info.setTransactioType(JexTransactionType.USER);
		}
		
		strTmp = config.get("jex", "logLv");
		if(!StringUtil.isBlank(strTmp)) {
			info.setServiceLogLevel(getLevel(strTmp));
		} else {
			// A blank logLv clears any level set earlier rather than keeping it.
			info.setServiceLogLevel(null);
		}
		if(!StringUtil.isBlank(config.get("jex", "maxUse"))) {
			// -1 is the fallback passed to toInt; a blank maxUse leaves the current limit
			// untouched.
			info.setMaxConcurrentUser(JexUtil.toInt(config.get("jex", "maxUse"), -1));
		}
		
		IDataRule dataRule = DataRuleParser.parser(info, info.getServiceType().getDataType(), config);
		if(dataRule != null) {
			info.setRule(dataRule.getRule());
		}

		if(info.isInitTaskClass()) {
			initServiceClass(info, config);
		}
	}
	
	protected void initServiceClass(ServiceInfo info, Config config) {
		initServiceClass(info, config.get("jex", "domain"), config.get("jex", "class"), config.get("jex", "method"));
	}

	protected void initServiceClass(ServiceInfo info, String domain, String className, String methodName) {
		String strTmp;
		String strDomain = domain;
		if(!StringUtil.isBlank(strDomain)) {
			try {
				// Domain lookup failures are only printed, leaving the input domain as it was.
				info.setInputDomain(JexSystemClassManager.getClass(strDomain));
			} catch(Throwable t) {
				t.printStackTrace();
			}
		} else {
			info.setInputDomain(null);
		}

		String strClassName = className;
		String strMethod = methodName;

		if(StringUtil.isBlank(strMethod)) {
			strMethod = "execute";
		}

		// className이 설정된 경우 class Name을 수정하는 시도 수행
		if(!StringUtil.isBlank(strClassName) && !StringUtil.isBlank(strMethod)) {
			try {
				// Failures resolving the configured class are swallowed on purpose so the id-based
				// fallback below still runs.
				strTmp = JexSystemClassManager.getFullClassName(strClassName, info.getPakage(), info.getServiceType());
				info.setServiceClass(JexSystemClassManager.getClass(strTmp));
			} catch(Throwable t) {
			}
		}

		// class 정보 확인 및 매핑
		if(info.getServiceClass() == null) {
			// class를 별도로 설정하지 않은 경우 기본 패턴으로 세팅
			try {
				// With no usable class, the id is used as the class name, e.g. id "Foo" resolved
				// against the package and service type; failure here is fatal.
				strClassName = JexSystemClassManager.getFullClassName(info.getId(), info.getPakage(), info.getServiceType());
				Class<?> svcClass = JexSystemClassManager.getClass(strClassName);
				info.setServiceClass(svcClass);
			} catch(Throwable t) {
				throw ExceptionManager.toJexRuntimeException(t);
			}
		}

		try {
			// The method, "execute" unless configured, is looked up on whichever class was
			// resolved above.
			info.setServiceMethod(DomainUtil.getServiceMethodInfo(info.getId(), info.getServiceClass(), strMethod));
		} catch(Throwable t) {
			throw ExceptionManager.toJexRuntimeException(t);
		}
	}
}
