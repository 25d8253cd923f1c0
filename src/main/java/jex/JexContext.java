/*
 * Keeps one execution context per thread. It holds the current service info and request data, a
 * lazily built attribute map, transaction branch and depth counters, a call stack, parent and
 * child links, and lazily created sync and async executors. The static getContext calls look up
 * the ThreadLocal, drop a TERMINATED context and build a new one, which registers itself with
 * JexContextPool. Ids, user data and language live in the attribute map. setTransactionAttribute
 * writes them into outgoing JexData and loadTrasactionAttribute reads them back. close terminates
 * the context, releases executors and resources, nulls most state and always clears the
 * ThreadLocal.
 */
package jex;

import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import jex.data.JexData;
import jex.data.loader.JexDataCreator;
import jex.enums.JexLANG;
import jex.enums.JexServiceType;
import jex.enums.JexState;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.resource.ResourceManager;
import jex.sys.JexSystem;
import jex.sys.TaskUtil;
import jex.sys.ext.ASyncBCSRunnable;
import jex.sys.info.IServiceInfo;
import jex.sys.info.impl.ServiceInfo;
import jex.sys.interceptor.InterceptorChain;
import jex.sys.interceptor.InterceptorManager;
import jex.task.ITaskMonitor;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.biz.JexCommonUtil;
import jex.util.code.ICodeManager;
import jex.util.executer.JexRunnableExecuter;
import jex.util.io.Reader;

public class JexContext {

	/**
	 * Attribute keys shared between the context's attribute map and the JexData attributes written
	 * by setTransactionAttribute and read by loadTrasactionAttribute.
	 */
	public static final String KEY_UUID = "_UUID_";
	public static final String KEY_TRSC_BR_NO = "_TRSC_BR_NO_";
	public static final String KEY_TRSC_DEP_NO = "_TRSC_DEP_NO_";
	public static final String KEY_LOG_ID = "_LOG_ID_";
	public static final String KEY_BIZ_UUID = "_BIZ_UUID_";
	public static final String KEY_LGIN_UUID = "_LGIN_UUID_";
	public static final String KEY_LGIN_SVC = "_LGIN_SVC_";
	public static final String KEY_USR_ID = "_BIZ_USR_ID_";
	public static final String KEY_USR_IP = "_JEX_USR_IP_";
	public static final String KEY_MAKE_TRACE = "_MAKE_TRACE_";
	public static final String KEY_ASYNC_TASK = "_ASYNC_TASK_";
	public static final String KEY_INPUT_STREAM = "_INPUT_STREAM_";
	public static final String KEY_OUTPUT_STREAM = "_OUTPUT_STREAM_";
	public static final String KEY_USER_SOCKET = "_OUTPUT_SOCKET_";
	public static final String KEY_LOAD_DATA_ATTRIBUTE = "_L_D_A__";
	public static final String KEY_CALL_SERVICE_ID = "_CSVC_";
	/**
	 * Built from the JexLANG class name wrapped in underscores, so the key is fixed by the enum's
	 * fully qualified name.
	 */
	public static final String KEY_LANG = "_" + JexLANG.class.getName() + "_";

	/**
	 * Returned by getAttributeKeySet before any attribute exists. It is the key set view of a map
	 * that is never filled, so it stays empty, and an add on a ConcurrentHashMap key view without
	 * a default value throws UnsupportedOperationException.
	 */
	private static final Set<Object> EMPT_SET = new ConcurrentHashMap<Object, Object>().keySet();
	/**
	 * Holds at most one context per thread; getContext is the only code here that sets it and
	 * close removes it.
	 */
	private static ThreadLocal<JexContext> _local = new ThreadLocal<JexContext>();
	private JexState _stateContext = JexState.NEW;
	/**
	 * Created on the first setAttribute; every reader checks for null before using it.
	 */
	private Map<Object, Object> _mapAttribute = null;
	private ResourceManager _resouceManager = null;
	private ServiceInfo _serviceInfo = null;
	/**
	 * When set, getServiceInfo returns this instead of _serviceInfo, while getParentServiceInfo
	 * still returns _serviceInfo.
	 */
	private ServiceInfo _serviceInfoSub = null;
	private long _lCreateTime = 0L;
	private Thread _currentThread = null;
	/**
	 * Cleared whenever setServiceInfo switches to a different service id.
	 */
	private Stack<Object> _callStack = new Stack<Object>();
	private boolean _bForceStop = false;
	private boolean _bStop = false;
	/**
	 * Both counters start at 1. The setters replace the AtomicInteger instead of updating it, so a
	 * context that shared it through copy keeps the old counter.
	 */
	private AtomicInteger _anTrscBrNo = new AtomicInteger(1);
	private AtomicInteger _anTrscDepNo = new AtomicInteger(1);
	private JexRunnableExecuter _executerASync = null;
	private JexRunnableExecuter _executerSync = null;

	/**
	 * Created on the first addSubContext, so it stays null for a context without children.
	 */
	private Vector<JexContext> _listSubContext = null;
	private JexContext _parentContext = null;
	private JexData _jexData = null;

	private int _nMaxASyncBCSRunTime = 0;

	private Reader _jexReader = null;

	private InterceptorChain _interceptor = null;

	private ITaskMonitor _monitorData = null;

	private boolean _bAutoClose = true;

	private Level _dynamicLogLevel = null;

	private JexCommonUtil _commonUtil = null;

	protected JexContext(final Thread thread) {
		_lCreateTime = System.currentTimeMillis();
		_currentThread = thread;
		this.register();

		setContextState(JexState.RUNNABLE);
		setLang(JexSystem.getDefaultLang());

		if (JexSystem.isDebugMode()) {
			setAttribute("@CREATE_THROWABLE", new Throwable());
		}
	}

	public static JexContext getContext() {
		return getContext(true);
	}

	/**
	 * Returns null when create is false and no live context exists. A TERMINATED context is
	 * removed from the ThreadLocal and treated as absent, so a closed context is never handed back
	 * and a new one takes its place.
	 */
	public static JexContext getContext(final boolean create) {
		if (getThreadLocal() == null) {
			return null;
		}
		JexContext context = (JexContext) getThreadLocal().get();

		if (context != null && context.getContextState() == JexState.TERMINATED) {
			getThreadLocal().remove();
			context = null;
		}

		if (context == null && create) {
			context = new JexContext(Thread.currentThread());
			getThreadLocal().set(context);
		}
		return context;
	}

	/**
	 * Always creates a context if needed, so the result is never null and the info is applied to
	 * it.
	 */
	public static JexContext getContext(final ServiceInfo info) {
		JexContext context = getContext();
		context.setServiceInfo(info);
		return context;
	}

	public static JexContext getContext(final ServiceInfo info, final JexData request) {
		JexContext context = getContext();
		context.setServiceInfo(info);
		context.setServiceData(request);
		return context;
	}

	/**
	 * Does not create a context, and swallows any throwable from close.
	 */
	public static void closeJexContext() {
		final JexContext context = getContext(false);
		if (context != null) {
			try {
				context.close();
			} catch (final Throwable throwable) {
			}
		}
	}

	public static boolean hasContext() {
		if (getContext(false) != null) {
			return true;
		}
		return false;
	}

	protected static ThreadLocal<JexContext> getThreadLocal() {
		return _local;
	}

	static void contextDestroyed() {

	}

	static void contextInitialized() {

	}
	
	

	public JexCommonUtil getCommonUtil() {
		return getCommonUtil(true);
	}

	/**
	 * With create false this returns the current value, which may be null. Otherwise the class
	 * manager builds one on first use.
	 */
	public JexCommonUtil getCommonUtil(boolean create) {
		if (create && _commonUtil == null) {
			_commonUtil = JexSystem.getClassManager().createCommonUtil();
		}
		return _commonUtil;
	}

	public void setCommonUtil(JexCommonUtil util) {
		this._commonUtil = util;
	}

	public void setAutoClose(final boolean b) {
		_bAutoClose = b;
	}

	public boolean isAutoClose() {
		return _bAutoClose;
	}

	/**
	 * Registration and unregistration only happen while a thread is attached. unregister nulls the
	 * thread, so a second call does nothing.
	 */
	protected void register() {
		if (_currentThread != null) {
			JexContextPool.addContext(this);
		}
	}

	protected void unregister() {
		if (_currentThread != null) {
			unregister(this);
			_currentThread = null;
		}
	}

	protected void unregister(final JexContext context) {
		if (context != null) {
			JexContextPool.removeContext(context);
		}
	}

	public Thread getRunnableThread() {
		return _currentThread;
	}

	protected void setServiceData(final JexData data) {
		_jexData = data;
	}

	public JexData getServiceData() {
		return getServiceData(true);
	}

	/**
	 * Service data is built lazily, and only when service info is present; otherwise null is
	 * returned. Any failure from JexDataCreator is rethrown wrapped in JexRuntimeException.
	 */
	public JexData getServiceData(final boolean create) {
		if (_jexData == null && create && getServiceInfo() != null) {
			try {
				_jexData = JexDataCreator.createSVCData(getServiceInfo());
			} catch (final Throwable t) {
				throw new JexRuntimeException(t);
			}
		}
		return _jexData;
	}

	/**
	 * Setting info with the same id as the current one does nothing, so the call stack survives.
	 * Otherwise the call stack is cleared, the task monitor is set when the info implements
	 * ITaskMonitor, and the dynamic log level is recomputed. Passing null also clears the stack.
	 */
	protected void setServiceInfo(final ServiceInfo info) {
		if (_serviceInfo != null && info != null && _serviceInfo.getId().equals(info.getId())) {
			return;
		}

		_serviceInfo = info;
		_callStack.clear();
		if (_serviceInfo instanceof ITaskMonitor) {
			setTaskMonitor((ITaskMonitor) _serviceInfo);
		}
		loadDyanmicLogLevel();
	}

	public ServiceInfo getServiceInfo() {
		return _serviceInfoSub != null ? _serviceInfoSub : _serviceInfo;
	}

	public ServiceInfo getParentServiceInfo() {
		return _serviceInfo;
	}

	@Deprecated
	public ServiceInfo getPrentServiceInfo() {
		return _serviceInfo;
	}

	public void setSubServiceInfo(final ServiceInfo info) {
		_serviceInfoSub = info;
	}

	public void removeSubServiceInfo() {
		_serviceInfoSub = null;
	}

	@Deprecated
	public ServiceInfo getSubServiceInfo() {
		return _serviceInfoSub;
	}

	public void setTrscBrNo(final int n) {
		_anTrscBrNo = new AtomicInteger(n);
	}

	public int getTrscBrNo() {
		return _anTrscBrNo.intValue();
	}

	/**
	 * Returns the value after incrementing; for example, a branch number of 1 becomes 2 and 2 is
	 * returned.
	 */
	public int incrementTrsBrNo() {
		return _anTrscBrNo.incrementAndGet();
	}

	public void setTrscDepNo(final int n) {
		_anTrscDepNo = new AtomicInteger(n);
	}

	public int getTrscDepNo() {
		return _anTrscDepNo.intValue();
	}

	public int incrementTrscDepNo() {
		return _anTrscDepNo.incrementAndGet();
	}

	public int decrementTrscDepNo() {
		return _anTrscDepNo.decrementAndGet();
	}

	/**
	 * Frees any previous manager before storing the new one.
	 */
	public void setResourceManager(final ResourceManager manager) {
		if (_resouceManager != null) {
			_resouceManager.freeResource();
			_resouceManager = null;
		}
		_resouceManager = manager;
	}
	
	public IServiceInfo getServiceInfo(final JexServiceType serviceType,final String id){
		return JexSystem.getServiceInfo(serviceType, id);
	}

	public ResourceManager getResourceManager() {
		return getResourceManager(true);
	}

	/**
	 * The manager is created for getServiceInfo(), which means the sub service info when one is
	 * set.
	 */
	public ResourceManager getResourceManager(final boolean create) {
		if (_resouceManager == null && create) {
			_resouceManager = JexSystem.getClassManager().createResouceManager(getServiceInfo());
		}
		return _resouceManager;
	}

	/**
	 * Detaches the manager without freeing it, so close will not free it; the caller becomes
	 * responsible for it.
	 */
	public ResourceManager removeJexResourceManager() {
		final ResourceManager result = _resouceManager;
		_resouceManager = null;
		return result;
	}

	public Set<Object> getSessionAttributeKeySet() {
		return getAttributeKeySet();
	}

	public Object getSessionAttribute(final String obj) {
		return getAttribute(obj);
	}

	public void setSessionAttribute(final String key, final Object value) {
		setAttribute(key, value);
	}

	public Object removeSessionAttribute(final String key) {
		return removeAttribute(key);
	}

	/**
	 * Returns the live key view of the map, not a copy.
	 */
	public Set<Object> getAttributeKeySet() {
		if (_mapAttribute != null) {
			return _mapAttribute.keySet();
		}
		return EMPT_SET;
	}

	public Object getAttribute(final Object obj) {
		if (_mapAttribute == null) {
			return null;
		} else {
			return _mapAttribute.get(obj);
		}
	}

	/**
	 * ConcurrentHashMap rejects a null key or value with NullPointerException, which is why
	 * callers such as setLang and setUUId call removeAttribute for null instead.
	 */
	public void setAttribute(final Object key, final Object value) {
		if (_mapAttribute == null) {
			_mapAttribute = new ConcurrentHashMap<Object, Object>();
		}
		_mapAttribute.put(key, value);
	}

	public Object removeAttribute(final Object key) {
		if (_mapAttribute != null) {
			return _mapAttribute.remove(key);
		}
		return null;
	}

	public long getCreateTime() {
		return _lCreateTime;
	}

	/**
	 * Null entries are ignored, so the stack only holds real data.
	 */
	public void pushCallStackData(final Object data) {
		if (data == null) {
			return;
		}
		_callStack.push(data);
	}

	public int getCallStackSize() {
		return _callStack.size();
	}

	/**
	 * Popping an empty stack throws EmptyStackException, which is swallowed, so an unmatched pop
	 * is a no-op.
	 */
	public void popCallStackData() {
		try {
			_callStack.pop();
		} catch (final Throwable t) {
		}
	}

	/**
	 * Returns a snapshot array ordered from the bottom of the stack to the top.
	 */
	public Object[] getCallStackData() {
		final Object[] result = new Object[_callStack.size()];
		_callStack.toArray(result);
		return result;
	}

	protected void setContextState(final JexState state) {
		_stateContext = state;
	}

	public JexState getContextState() {
		return _stateContext;
	}

	public void setForceStop(final boolean b) {
		_bForceStop = b;
	}

	/**
	 * True when this context or any ancestor reached through getParentContext has force stop set;
	 * the check recurses up the chain. isStop walks the chain the same way.
	 */
	public boolean isForceStop() {
		if (_bForceStop) {
			return true;
		}
		if (getParentContext() != null) {
			return getParentContext().isForceStop();
		}
		return false;
	}

	public void setStop(final boolean b) {
		_bStop = b;
	}

	public boolean isStop() {
		if (_bStop) {
			return true;
		}
		if (getParentContext() != null) {
			return getParentContext().isStop();
		}
		return false;
	}

	public void setMaxASyncBCSRunTime(final int time) {
		_nMaxASyncBCSRunTime = time;
	}

	public int getMaxASyncBCSRunTime() {
		return _nMaxASyncBCSRunTime;
	}

	// Polls about once a second; a timeout of 0 or less waits until no sub tasks remain.
	public void waitRunSubContext(final int timeout) {
		int nTime = 0;
		while (true) {
			if (getRunSubContextSize() <= 0) {
				return;
			} else {
				// The sleep happens while holding this context's monitor, so the synchronized
				// executeSync, executeASync and close block for each one second wait.
				synchronized (this) {
					try {
						Thread.sleep(999);
					} catch (Exception _ex) {
						_ex.printStackTrace();
					}
				}
				nTime++;
				// With timeout 3, nTime reaches 1, 2 and 3 and the loop continues each time. After
				// the fourth sleep nTime is 4, which exceeds 3, so the wait ends after about four
				// seconds even if tasks remain.
				if (timeout <= 0 || timeout >= nTime) {
					continue;
				}
				break;
			}
		}
	}

	/**
	 * Counts running workers plus queued jobs across both executors; an executor that was never
	 * created adds nothing.
	 */
	public int getRunSubContextSize() {
		int nCount = 0;
		if (_executerASync != null) {
			nCount += (_executerASync.getRunWorkerSize() + _executerASync.getJobQueueSize());
		}
		if (_executerSync != null) {
			nCount += (_executerSync.getRunWorkerSize() + _executerSync.getJobQueueSize());
		}
		return nCount;
	}

	/**
	 * Detaches this context from its previous parent before attaching to the new one. context must
	 * be non-null.
	 */
	public void setParentContext(final JexContext context) {
		if (_parentContext != null) {
			_parentContext.removeSubContext(this);
		}
		_parentContext = context;
		_parentContext.addSubContext(this);
	}

	public JexContext getParentContext() {
		return _parentContext;
	}

	public Socket getSocket() {
		final Object obj = getAttribute(JexContext.KEY_USER_SOCKET);
		if (obj instanceof Socket) {
			return (Socket) obj;
		}
		return null;
	}

	/**
	 * Returns null, not an empty array, when no child was ever added.
	 */
	public JexContext[] getSubContexts() {
		if (_listSubContext != null) {
			final JexContext[] result = new JexContext[getSubContextSize()];
			_listSubContext.toArray(result);
			return result;
		}
		return null;
	}

	public int getSubContextSize() {
		if (_listSubContext != null) {
			return _listSubContext.size();
		}
		return 0;
	}

	protected void removeSubContext(final JexContext context) {
		if (_listSubContext != null) {
			_listSubContext.remove(context);
		}
	}

	/**
	 * Duplicates are skipped by the indexOf check, which compares with equals.
	 */
	protected void addSubContext(final JexContext context) {
		if (_listSubContext == null) {
			_listSubContext = new Vector<JexContext>();
		}
		if (_listSubContext.indexOf(context) == -1) {
			_listSubContext.add(context);
		}
	}

	public void setSocketReader(final Reader reader) {
		_jexReader = reader;
	}

	public Reader getSocketReader() {
		return _jexReader;
	}

	/**
	 * Null removes the attribute, so getLang falls back to the system default.
	 */
	public void setLang(final JexLANG lang) {
		if(lang != null){
			setAttribute(KEY_LANG, lang);
		}else{
			removeAttribute(KEY_LANG);
		}
	}

	public JexLANG getLang() {
		JexLANG lang = (JexLANG) getAttribute(JexContext.KEY_LANG);
		if (lang == null) {
			lang = JexSystem.getDefaultLang();
		}
		return lang;
	}

	public void setUUId(final String s) {
		if (s != null) {
			setAttribute(KEY_UUID, s);
		} else {
			removeAttribute(KEY_UUID);
		}
	}

	/**
	 * Generates and stores a UUID on first use, so repeated calls return the same id and the
	 * result is never null.
	 */
	public String getUUId() {
		String strUUid = (String) getAttribute(KEY_UUID);
		if (strUUid == null) {
			strUUid = TaskUtil.makeUUID();
			setUUId(strUUid);
		}
		return strUUid;

	}

	public void setBIZUUId(final String id) {
		if (id != null) {
			setAttribute(JexContext.KEY_BIZ_UUID, id);
		}
	}

	/**
	 * Falls back to the general UUID and stores it, so the business id equals the UUID unless it
	 * was set explicitly.
	 */
	public String getBIZUUId() {
		String strUUid = (String) getAttribute(KEY_BIZ_UUID);
		if (strUUid == null) {
			strUUid = getUUId();
			setBIZUUId(strUUid);
		}
		return strUUid;
	}

	/**
	 * Unlike setUUId and setUserId, a null id is ignored here and any existing value is kept.
	 */
	public void setLoginUUId(final String id) {
		if (id != null) {
			setAttribute(KEY_LGIN_UUID, id);
		}
	}

	public String getLoginUUId() {
		return (String) getAttribute(KEY_LGIN_UUID);
	}

	public void setLogUUId(final String id) {
		if (id != null) {
			setAttribute(KEY_LOG_ID, id);
		}
	}

	public String getLogUUId() {
		return (String) getAttribute(KEY_LOG_ID);
	}

	/**
	 * The log level is recomputed because user-based dynamic log rules may now match.
	 */
	public void setUserId(final String id) {
		if (id != null) {
			setAttribute(JexContext.KEY_USR_ID, id);
		} else {
			removeAttribute(JexContext.KEY_USR_ID);
		}

		loadDyanmicLogLevel();
	}

	public String getUserId() {
		return (String) getAttribute(JexContext.KEY_USR_ID);
	}

	public void setUserIP(final String ip) {
		if (ip != null) {
			setAttribute(JexContext.KEY_USR_IP, ip);
		}
		loadDyanmicLogLevel();
	}

	public String getUserIP() {
		return (String) getAttribute(JexContext.KEY_USR_IP);
	}

	/**
	 * getUUId and getBIZUUId generate values when missing, so both are always written and created
	 * as a side effect. getServiceData may also build service data lazily. The branch number is
	 * always written, while the depth counter is not.
	 */
	public void setTransactionAttribute(final JexData data) {
		if (data == null) {
			return;
		}
		if (getUserId() != null) {
			data.setAttribute(JexContext.KEY_USR_ID, getUserId());
		}
		if (getUserIP() != null) {
			data.setAttribute(JexContext.KEY_USR_IP, getUserIP());
		}
		if (getLogUUId() != null) {
			data.setAttribute(JexContext.KEY_LOG_ID, getLogUUId());
		}
		if (getLoginUUId() != null) {
			data.setAttribute(JexContext.KEY_LGIN_UUID, getLoginUUId());
		}
		if (getUUId() != null) {
			data.setAttribute(JexContext.KEY_UUID, getUUId());
		}
		if (getBIZUUId() != null) {
			data.setAttribute(JexContext.KEY_BIZ_UUID, getBIZUUId());
		}
		if (getServiceData() != null) {
			data.setAttribute(KEY_CALL_SERVICE_ID,getServiceData()._getId());
		}
		if(getLang() != null){
			data.setAttribute(KEY_LANG, getLang());
		}
		data.setAttribute(JexContext.KEY_TRSC_BR_NO, getTrscBrNo());
	}

	public void loadTrasactionAttribute(final JexData data) {
		if (data == null) {
			return;
		}
		// the marker keeps the same data from being loaded twice
		if (data.getAttribute(KEY_LOAD_DATA_ATTRIBUTE) != null) {
			return;
		}
		data.setAttribute(KEY_LOAD_DATA_ATTRIBUTE, "T");
		if (data.getAttribute(KEY_USR_ID) != null) {
			setUserId((String) data.getAttribute(KEY_USR_ID));
		}
		if (data.getAttribute(KEY_USR_IP) != null) {
			setUserIP((String) data.getAttribute(KEY_USR_IP));
		}
		if (data.getAttribute(KEY_LOG_ID) != null) {
			setLogUUId((String) data.getAttribute(KEY_LOG_ID));
		}
		if (data.getAttribute(KEY_LGIN_UUID) != null) {
			setLoginUUId((String) data.getAttribute(KEY_LGIN_UUID));
		}
		if (data.getAttribute(KEY_UUID) != null) {
			setUUId((String) data.getAttribute(KEY_UUID));
		}
		if (data.getAttribute(KEY_BIZ_UUID) != null) {
			setBIZUUId((String) data.getAttribute(KEY_BIZ_UUID));
		}
		if(data.getAttribute(KEY_CALL_SERVICE_ID) != null){
			setAttribute(KEY_CALL_SERVICE_ID, data.getAttribute(KEY_CALL_SERVICE_ID));
		}
		if (data.getAttribute(KEY_TRSC_DEP_NO) != null) {
			// Falls back to depth 1 when the value cannot be converted.
			setTrscDepNo(StringUtil.toInt(data.getAttribute(KEY_TRSC_DEP_NO),1));
		}
		if (data.getAttribute(KEY_LANG) != null) {
			final Object obj = data.getAttribute(KEY_LANG);
			if (obj instanceof JexLANG) {
				setLang((JexLANG) obj);
			} else {
				// A string form is converted with valueOf, which throws IllegalArgumentException
				// for a name the enum does not define.
				setLang(JexLANG.valueOf(obj.toString()));
			}
		}
		if (data.getAttribute(KEY_TRSC_BR_NO) != null) {
			// -1 serves as the unparsable marker, so such values leave the branch number
			// unchanged; a real -1 is ignored too.
			final int n = JexUtil.toInt(data.getAttribute(KEY_TRSC_BR_NO), -1);
			if (n != -1) {
				setTrscBrNo(n);
			}
		}
	}

	/**
	 * The runnable receives the calling thread's context from getContext(), not necessarily this
	 * instance.
	 */
	public void executeSyncPoolBCS(final JexData data) {
		executeSync(new ASyncBCSRunnable(JexContext.getContext(), data));
	}

	/**
	 * Synchronized so concurrent callers create and share a single executor.
	 */
	public synchronized void executeSync(final Runnable run) {
		if (_executerSync == null) {
			_executerSync = new JexRunnableExecuter(0, 1, 5, 10, 0);
		}
		_executerSync.execute(run);
	}

	/**
	 * Not synchronized. A negative size is clamped to 0 only when the executor is created here;
	 * otherwise n goes straight to setMaxSize.
	 */
	public void setExecuteSyncPoolSize(final int n) {
		if (_executerSync == null) {
			_executerSync = new JexRunnableExecuter(0, 1, Math.max(n, 0), 10, 0);
		} else {
			_executerSync.setMaxSize(n);
		}
	}

	public void executeASyncBCS(final JexData data) {
		executeASync(new ASyncBCSRunnable(JexContext.getContext(), data));
	}

	public synchronized void executeASync(final Runnable run) {
		if (_executerASync == null) {
			_executerASync = new JexRunnableExecuter(0, 1, 5, 100, 10);
		}
		_executerASync.execute(run);
	}

	/**
	 * On creation the size is at least 5, so a request of 2 still yields 5. An existing executor
	 * takes n unchanged.
	 */
	public void setExecuteASyncThreadPoolSize(final int n) {
		if (_executerASync == null) {
			_executerASync = new JexRunnableExecuter(0, 1, Math.max(n, 5), 100, 10);
		} else {
			_executerASync.setMaxSize(n);
		}
	}

	/**
	 * Returns only the UUID and branch number to the caller; getUUId creates a UUID if none
	 * exists.
	 */
	public void setResultTransactionAttribute(final JexData data) {
		if (data != null) {
			data.setAttribute(JexContext.KEY_UUID, getUUId());
			data.setAttribute(JexContext.KEY_TRSC_BR_NO, getTrscBrNo());
		}
	}

	/**
	 * Copies back the branch number the callee reached, with -1 treated as not convertible and
	 * ignored.
	 */
	public void loadResultTransactionAttribute(final JexData data) {
		if (data.getAttribute(JexContext.KEY_TRSC_BR_NO) != null) {
			final int n = JexUtil.toInt(data.getAttribute(JexContext.KEY_TRSC_BR_NO), -1);
			if (n != -1) {
				setTrscBrNo(n);
			}
		}
	}

	/**
	 * Repeated calls return early after the first, but the finally block still clears the
	 * ThreadLocal each time. Executor and resource failures are ignored so cleanup continues.
	 * Afterwards the call stack, branch counter and attribute map are null, so the instance must
	 * not be used again, and getContext returns a fresh one.
	 */
	public synchronized void close() {
		try {
			if (getContextState() == JexState.TERMINATED) {
				return;
			}
			setContextState(JexState.TERMINATED);
			this.unregister();
			if (_executerSync != null) {
				try {
					_executerSync.shutdownNow();
				} catch (final Exception _ex) {
				}
				_executerSync = null;
			}
			if (_executerASync != null) {
				try {
					_executerASync.shutdownNow();
				} catch (final Exception _ex) {
				}
				_executerASync = null;
			}
			if (_resouceManager != null) {
				try {
					_resouceManager.freeResource();
				} catch (final Exception _ex) {
				}
			}
			_resouceManager = null;
			if (_mapAttribute != null) {
				_mapAttribute.clear();
			}
			_mapAttribute = null;
			if (_parentContext != null) {
				_parentContext.removeSubContext(this);
			}
			_parentContext = null;

			_serviceInfo = null;
			if (_callStack != null) {
				_callStack.clear();
			}
			_callStack = null;
			_anTrscBrNo = null;

			if (_listSubContext != null) {
				_listSubContext.clear();
			}
			_listSubContext = null;
			_parentContext = null;

			_jexReader = null;
			_commonUtil = null;
		} finally {
			getThreadLocal().remove();
		}
	}

	/**
	 * The chain is resolved once, from the package of the current service info or from the default
	 * chain, and then cached. A later service change does not refresh it.
	 */
	public InterceptorChain getInterceptorChain() {
		if (_interceptor == null) {
			if (getServiceInfo() != null) {
				_interceptor = InterceptorManager.getInterceptorChain(getServiceInfo().getPakage());
			}
			if (_interceptor == null) {
				_interceptor = InterceptorManager.getDefaultFilterChain();
			}
		}
		return _interceptor;
	}

	public void setTaskMonitor(final ITaskMonitor monitor) {
		_monitorData = monitor;
	}

	public ITaskMonitor getTaskMonitor() {
		return _monitorData;
	}

	/**
	 * Shares references rather than copying them: the attribute map, call stack, branch counter,
	 * executors and child list become the same objects in both contexts. The depth counter, sub
	 * service info and dynamic log level are not copied and keep this context's values.
	 */
	protected void copy(final JexContext context) {
		_stateContext = context._stateContext;
		_mapAttribute = context._mapAttribute;
		_resouceManager = context._resouceManager;
		_serviceInfo = context._serviceInfo;
		_lCreateTime = context._lCreateTime;
		_currentThread = context._currentThread;
		_callStack = context._callStack;
		this._bForceStop = context._bForceStop;
		this._bStop = context._bStop;
		_anTrscBrNo = context._anTrscBrNo;
		_executerASync = context._executerASync;
		_executerSync = context._executerSync;
		_listSubContext = context._listSubContext;
		_parentContext = context._parentContext;
		_jexData = context._jexData;
		_nMaxASyncBCSRunTime = context._nMaxASyncBCSRunTime;

		_jexReader = context._jexReader;

		_interceptor = context._interceptor;
		_monitorData = context._monitorData;

		_bAutoClose = context._bAutoClose;
		_commonUtil = context._commonUtil;
	}

	/**
	 * The instanceof test is also false for null, so without service info the class manager's code
	 * manager is used.
	 */
	public ICodeManager getCodeManager() {
		if (getServiceInfo() instanceof ServiceInfo) {
			return getServiceInfo().getCodeManager();
		} else {
			return JexSystem.getClassManager().getCodeManager();
		}
	}

	public Level getDyanmicLogLevel() {
		return _dynamicLogLevel;
	}

	/**
	 * Precedence: the level set on the service info, then the level configured for the service id,
	 * then for the user id, then for the user IP. When no dynamic rule exists the level becomes
	 * null.
	 */
	protected void loadDyanmicLogLevel() {
		Level level = null;
		if (JexLogFactory.hasDynamicLogRule()) {
			if (getServiceInfo() != null) {
				if (getServiceInfo().getServiceLogLevel() != null) {
					level = getServiceInfo().getServiceLogLevel();
				} else {
					level = JexLogFactory.getServiceLogLevel(getServiceInfo().getId());
				}
			}
			if (level == null) {
				level = JexLogFactory.getUserLogLevel(getUserId());
			}
			if (level == null) {
				level = JexLogFactory.getUserIPLogLevel(getUserIP());
			}
		}
		_dynamicLogLevel = level;
	}

	/**
	 * Prints the pool's string form to standard output.
	 */
	public static void printContext() {
		System.out.println(JexContextPool.getInstance().toString());
	}
}
