/*
 * Builds and holds the pluggable business-support components from a config map, then hands them
 * out through getters. For each key, initiation loads the named class through
 * JexSystemClassManager and instantiates it, or falls back to a built-in default when the value is
 * blank. Getters return null until initiation has run. The class also makes per-service objects:
 * service info chosen by service type, resource managers copied from a configured prototype, and
 * new common-util and resource-loader instances on each call. It acts as its own IDataChecker and
 * reports no error for any data.
 */
package jex.sys;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import jex.data.IDataChecker;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.ido.loader.IIDODataLoader;
import jex.data.ido.loader.impl.DefaultIDODataloader;
import jex.enums.JexServiceType;
import jex.enums.JexTransactionType;
import jex.exception.JexRuntimeException;
import jex.log.ISystemLogger;
import jex.resource.DefaultResouceManager;
import jex.resource.ResourceManager;
import jex.sys.excepiton.ExceptionManager;
import jex.sys.impl.DefaultErrorManager;
import jex.sys.impl.DefaultUUIDMaker;
import jex.sys.info.IServiceInfo;
import jex.sys.info.impl.BCSInfo;
import jex.sys.info.impl.CMOInfo;
import jex.sys.info.impl.IDOInfo;
import jex.sys.info.impl.IMOInfo;
import jex.sys.info.impl.ServiceInfo;
import jex.sys.info.impl.ServiceInfoExtendLoader;
import jex.sys.mon.IExceptionObserver;
import jex.util.StringUtil;
import jex.util.biz.DefaultCommonUtil;
import jex.util.biz.JexCommonUtil;
import jex.util.code.DefaultCodeManager;
import jex.util.code.ICodeManager;
import jex.util.crypto.DefaultCryptoKeyManager;
import jex.util.crypto.ICryptoKeyManager;
import jex.util.date.BusinessDateUtil;
import jex.util.date.DefaultBusinessDateUtil;

/**
 * <pre>
 * <b>BIZClassManager</b>
 * 업무관련 클래스 생성 관리자
 * </pre>
 */
public class BIZClassManager implements IDataChecker {
	public static final String KEY_BUSINESS_DATE_UTIL = "businessDateUtil";
	public static final String KEY_SYSTEM_LOGGER = "systemLogger";
	public static final String KEY_ERROR_MANAGER = "errorManager";
	public static final String KEY_IDO_DATA_LOADER = "dataLoader";
	public static final String KEY_COMMON_UTIL = "commonUtil";
	public static final String KEY_CODE_MANAGER = "codeManager";
	public static final String KEY_RESOURCE_MANAGER = "resourceManager";
	public static final String KEY_EXCEPTION_OBSERVER = "exceptionObserver";
	public static final String KEY_SERVICE_INFO_EXTEND_LOADER = "serviceExtendLoader";
	public static final String KEY_CRYPTO_KEY_MANAGER = "cryptoKeyManager";
	public static final String KEY_RESOURCE_LOADER = "resourceLoader";
	public static final String KEY_UUID_MAKER = "uuidMaker";
	/**
	 * The default observer is loaded by name rather than referenced directly, so initiation still
	 * completes when that class cannot be loaded.
	 */
	public static final String VALUE_EXCEPTION_OBSERVER = "jex.sys.mon.DefaultExceptionObserver";
	protected BusinessDateUtil _bdate = null;
	protected ISystemLogger _logger = null;
	protected ErrorManager _errorManager = null;
	protected IIDODataLoader _loader = null;
	protected ICodeManager _codeManager = null;
	protected ResourceManager _resouceManager = null;
	/**
	 * A class rather than an instance is held, so createCommonUtil can return a fresh object each
	 * time.
	 */
	protected Class<?> _commonUtilClass = null;
	protected IExceptionObserver _exceptionObserver = null;
	protected ServiceInfoExtendLoader _serviceExtendInfoLoader = null;
	protected IUUIDMaker _uuidMaker = null;
	protected ICryptoKeyManager _cryptoKeyManager = null;
	protected Class<?> _resourceLoderClass = null;

	/**
	 * Returns the instance held by JexSystem, not a new one.
	 */
	public static BIZClassManager getInstance() {
		return JexSystem.getClassManager();
	}

	/**
	 * Class-loading and instantiation failures propagate out of this method. The exceptions are
	 * the system logger and the default exception observer, whose failures are caught.
	 */
	protected void initiation(Map<String, String> config) throws Throwable {
		String strTmp = config.get(KEY_BUSINESS_DATE_UTIL);
		if (!StringUtil.isBlank(strTmp)) {
			// The configured name is trimmed before lookup. The cast is unchecked, so a class of
			// the wrong type fails with ClassCastException when the new instance is assigned.
			Class<BusinessDateUtil> bdateUtil = (Class<BusinessDateUtil>)JexSystemClassManager.getClass(strTmp.trim());
			_bdate = bdateUtil.newInstance();
		} else {
			_bdate = new DefaultBusinessDateUtil();
		}

		strTmp = config.get(KEY_SYSTEM_LOGGER);
		if (StringUtil.isBlank(strTmp))
			strTmp = "jex.log.system.DefaultSystemLogger";
		// A failure here is only printed, which leaves _logger null and lets the rest of
		// initiation continue.
		try {
			Class<ISystemLogger> sl = (Class<ISystemLogger>)JexSystemClassManager.getClass(strTmp.trim());
			_logger = sl.newInstance();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		strTmp = config.get(KEY_ERROR_MANAGER);
		if (!StringUtil.isBlank(strTmp)) {
			Class<ErrorManager> errorManager = (Class<ErrorManager>)JexSystemClassManager.getClass(strTmp.trim());
			_errorManager = errorManager.newInstance();
		} else {
			_errorManager = new DefaultErrorManager();
		}

		strTmp = config.get(KEY_CODE_MANAGER);
		if (!StringUtil.isBlank(strTmp)) {
			Class<ICodeManager> codeManager = (Class<ICodeManager>)JexSystemClassManager.getClass(strTmp.trim());
			_codeManager = codeManager.newInstance();
		} else {
			_codeManager = new DefaultCodeManager();
		}

		strTmp = config.get(KEY_IDO_DATA_LOADER);
		if (!StringUtil.isBlank(strTmp)) {
			Class<IIDODataLoader> iidoDataLoader = (Class<IIDODataLoader>)JexSystemClassManager.getClass(strTmp.trim());
			_loader = iidoDataLoader.newInstance();
		} else {
			_loader = new DefaultIDODataloader();
		}
		// The loader is always initialized with an empty map, whether it is the default or a
		// configured class.
		_loader.initiation(new HashMap<String, String>());

		strTmp = config.get(KEY_RESOURCE_MANAGER);
		if (!StringUtil.isBlank(strTmp)) {
			Class<ResourceManager> resouceManager = (Class<ResourceManager>)JexSystemClassManager.getClass(strTmp.trim());
			// A configured resource manager needs a public constructor taking JexTransactionType;
			// otherwise getConstructor throws and initiation fails. The instance built here with
			// USER is the prototype that createResouceManager copies from.
			Constructor<ResourceManager> csctor = resouceManager.getConstructor(JexTransactionType.class);
			_resouceManager = (ResourceManager)csctor.newInstance(JexTransactionType.USER);
		} else {
			_resouceManager = new DefaultResouceManager(JexTransactionType.USER);
		}

		strTmp = config.get(KEY_COMMON_UTIL);
		if (!StringUtil.isBlank(strTmp)) {
			_commonUtilClass = JexSystemClassManager.getClass(strTmp.trim());
		} else {
			_commonUtilClass = DefaultCommonUtil.class;
		}

		strTmp = config.get(KEY_SERVICE_INFO_EXTEND_LOADER);
		if (!StringUtil.isBlank(strTmp)) {
			Class<ServiceInfoExtendLoader> extendLoader = (Class<ServiceInfoExtendLoader>)JexSystemClassManager.getClass(strTmp.trim());
			_serviceExtendInfoLoader = extendLoader.newInstance();
		} else {
			_serviceExtendInfoLoader = new ServiceInfoExtendLoader();
		}

		strTmp = config.get(KEY_UUID_MAKER);
		if (!StringUtil.isBlank(strTmp)) {
			Class<IUUIDMaker> uuid = (Class<IUUIDMaker>)JexSystemClassManager.getClass(strTmp.trim());
			_uuidMaker = uuid.newInstance();
		} else {
			_uuidMaker = new DefaultUUIDMaker();
		}
		strTmp = config.get(KEY_EXCEPTION_OBSERVER);
		if (!StringUtil.isBlank(strTmp)) {
			Class<IExceptionObserver> eo = (Class<IExceptionObserver>)JexSystemClassManager.getClass(strTmp.trim());
			_exceptionObserver = eo.newInstance();
		} else {
			// When the default observer cannot be loaded, the error is swallowed and the observer
			// stays null.
			try {
				Class<IExceptionObserver> eo = (Class<IExceptionObserver>)JexSystemClassManager.getClass(VALUE_EXCEPTION_OBSERVER);
				_exceptionObserver = eo.newInstance();
			} catch (Throwable e) {
			}
		}
		// initiation is called only on an observer that was actually created.
		if (_exceptionObserver != null) {
			_exceptionObserver.initiation();
		}

		strTmp = config.get(KEY_CRYPTO_KEY_MANAGER);
		if (!StringUtil.isBlank(strTmp)) {
			Class<ICryptoKeyManager> codeManager = (Class<ICryptoKeyManager>)JexSystemClassManager.getClass(strTmp.trim());
			_cryptoKeyManager = codeManager.newInstance();
		} else {
			_cryptoKeyManager = new DefaultCryptoKeyManager();
		}
		strTmp = config.get(KEY_RESOURCE_LOADER);
		if (!StringUtil.isBlank(strTmp)) {
			// Only the class is stored; createResourceLoader makes the instance.
			_resourceLoderClass = JexSystemClassManager.getClass(strTmp.trim());
		} else {
			_resourceLoderClass = DefaultResourceLoader.class;
		}

	}

	/**
	 * service type별 service info 를 생성
	 */
	public IServiceInfo createServiceInfo(JexServiceType serviceType) {
		// SVC and BATCH share ServiceInfo. Any other unlisted type throws a JexRuntimeException
		// with code JEXR3000003, and a null type fails at the switch itself.
		switch (serviceType) {
			case SVC:
			case BATCH:
				return new ServiceInfo();
			case IDO:
				return new IDOInfo();
			case IMO:
				return new IMOInfo();
			case CMO:
				return new CMOInfo();
			case BCS:
				return new BCSInfo();
			default:
				throw ExceptionManager.toJexRuntimeException("JEXR3000003", serviceType.toString());
		}
	}

	/**
	 * service info별 새로운 resouce manager를 생성
	 */
	public ResourceManager createResouceManager(ServiceInfo info) {
		// A null info falls back to the USER transaction type, matching how the prototype was
		// built.
		return _resouceManager.createNewIntance(info != null ? info.getTransactioType() : JexTransactionType.USER);
	}

	public JexCommonUtil createCommonUtil() {
		try {
			// A new instance is made on every call. Any failure, including a missing no-arg
			// constructor or a class that is not a JexCommonUtil, is wrapped in
			// JexRuntimeException.
			return (JexCommonUtil)_commonUtilClass.newInstance();
		} catch (Throwable t) {
			throw new JexRuntimeException(t);
		}
	}

	protected IResourceLoader createResourceLoader() {
		try {
			// Same pattern as createCommonUtil: a new loader per call, with failures wrapped in
			// JexRuntimeException.
			return (IResourceLoader) _resourceLoderClass.newInstance();
		} catch (Throwable t) {
			throw new JexRuntimeException(t);
		}
	}

	/**
	 * IDO 데이터 로더
	 */
	public IIDODataLoader getIDODataLoader() {
		return _loader;
	}

	/**
	 * JexData,JexDataList의 에러여부를 처리
	 */
	public IDataChecker getDataChecker() {
		// The manager itself serves as the checker, so the isError and getError methods below are
		// what callers get.
		return this;
	}

	public IUUIDMaker getUUIDMaker() {
		return _uuidMaker;
	}

	public ErrorManager getErrorManager() {
		return _errorManager;
	}

	public BusinessDateUtil getBusinessDateUtil() {
		return _bdate;
	}
	
	public ISystemLogger getSystemLogger() {
		return _logger;
	}

	public ICodeManager getCodeManager() {
		return _codeManager;
	}

	public IExceptionObserver getExceptionObserver() {
		return _exceptionObserver;
	}

	public ServiceInfoExtendLoader getServiceInfoExtendInfoLoader() {
		return _serviceExtendInfoLoader;
	}

	public ICryptoKeyManager getCryptoKeyManager() {
		return _cryptoKeyManager;
	}


	/**
	 * Every check reports no error, and the code and message lookups return null for both JexData
	 * and JexDataList.
	 */
	public boolean isError(JexData data) {
		return false;
	}

	public String getErrorCode(JexData data) {
		return null;
	}

	public String getErrorMessage(JexData data) {
		return null;
	}

	public boolean isError(JexDataList<?> data) {
		return false;
	}

	public String getErrorCode(JexDataList<?> data) {
		return null;
	}

	public String getErrorMessage(JexDataList<?> data) {
		return null;
	}
}
