/*
 * Runs JexData requests in the background, either on a pooled executor or through the current
 * context's BCS path. A single instance is built when the class loads; it registers itself as a
 * context listener and builds the executor from the "asyncTask" config group. Destroying the
 * context shuts the pool down and clears it, and initializing the context builds it again. Both
 * entry points stamp the request with the caller's transaction attributes, a fresh UUID and an
 * async flag before handing it off. Each pooled worker then runs TaskUtil.performService against
 * the configured target id.
 */
package jex.sys;

import jex.IContextListener;
import jex.JexContext;
import jex.JexContextManager;
import jex.data.JexData;
import jex.exception.JexException;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.executer.IWorker;
import jex.util.executer.IWorkerCreator;
import jex.util.executer.JexExecuter;

/**
 * <pre>
 * <b>ASyncTaskUtil</b>
 * 비동기작업 요청 유틸리티
 * 비동기작업 설정은 아래와 같이 한다.
 * <!-- 비동기작업 -->
 * <group id="asyncTask">
 * <!-- 비동기작업 풀 초기크기 -->
 * <property id="core" value="0"/>
 * <!-- 작업요청시 풀 증가크가 -->
 * <property id="increment" value="20"/>
 * <!-- 풀 최대크기 -->
 * <property id="max" value="100"/>
 * <!-- 비동기작업 서비스 bizapp:/를 포함한 id -->
 * <property id="target" value="bizapp:/transaction"/>
 * </group>
 * </pre>
 */
public class ASyncTaskUtil implements IContextListener {
	private static final String KEY_ASYNC_TASK = "asyncTask";
	/**
	 * Built eagerly, so the listener registration and the first loadConfig call happen as soon as
	 * the class is first used.
	 */
	private static ASyncTaskUtil _instance = new ASyncTaskUtil();
	/**
	 * Set to null by contextDestroyed until contextInitialized or loadConfig builds it again.
	 */
	private JexExecuter _executer = null;
	/**
	 * Stays null when "target" is blank, and workers pass whatever is held here straight to
	 * TaskUtil.performService.
	 */
	private String _strTarget = null;

	private ASyncTaskUtil() {
		JexContextManager.addContextListener(this);
		loadConfig();
	}

	/**
	 * Synchronized, and returns early when a pool exists, so repeated calls never create a second
	 * executor.
	 */
	private synchronized void loadConfig() {
		if (_executer != null)
			return;

		int nCore = 0;
		int nInc = 1;
		int nMax = 50;

		// Each setting is clamped after parsing: core to at least 0, increment to at least 1, and
		// max to at least 5, so max="3" becomes 5.
		if (!StringUtil.isBlank(JexSystemConfig.get(KEY_ASYNC_TASK, "core"))) {
			nCore = Math.max(JexUtil.toInt(JexSystemConfig.get(KEY_ASYNC_TASK, "core"), nCore), 0);
		}

		if (!StringUtil.isBlank(JexSystemConfig.get(KEY_ASYNC_TASK, "increment"))) {
			nInc = Math.max(JexUtil.toInt(JexSystemConfig.get(KEY_ASYNC_TASK, "increment"), nInc), 1);
		}

		if (!StringUtil.isBlank(JexSystemConfig.get(KEY_ASYNC_TASK, "max"))) {
			nMax = Math.max(JexUtil.toInt(JexSystemConfig.get(KEY_ASYNC_TASK, "max"), nMax), 5);
		}

		if (!StringUtil.isBlank(JexSystemConfig.get(KEY_ASYNC_TASK, "target"))) {
			_strTarget = JexSystemConfig.get(KEY_ASYNC_TASK, "target");
		}

		// The creator makes every pooled worker an ASyncWorker, so every queued object reaches
		// ASyncWorker.process.
		_executer = new JexExecuter(new ASyncCreator(), nCore, nInc, nMax, 5000);
	}

	private static ASyncTaskUtil getInstance() {
		return _instance;
	}

	/**
	 * <b>ASyncCreator</b> 스레드생성기
	 */
	public class ASyncCreator implements IWorkerCreator {
		public IWorker createWorker() {
			return new ASyncWorker();
		}
	}

	/**
	 * <b>ASyncWorker</b> 스레드실행기
	 */
	public class ASyncWorker implements IWorker {
		public void initiation() {
		}

		public void process(Object obj) {
			JexData data = (JexData) obj;
			// Puts the request id in the thread name so logs and thread dumps show which task a
			// pool thread is running.
			Thread.currentThread().setName(new StringBuilder("ASync Task [").append(data._getId()).append("]").toString());
			TaskUtil.performService(_strTarget, data);
		}

		public void destroy() {
		}

		public void processWhiteObject(boolean coreWorker) {
		}
	}

	/**
	 * 비동기 서비스실행
	 */
	public static void performASyncService(JexData data) {

		JexContext context = JexContext.getContext();

		// Copies the caller's transaction attributes into the data so that they travel with it to
		// the pool thread.
		context.setTransactionAttribute(data);

		// A new UUID is made on each call, so two submissions of the same data object get
		// different ids.
		data.setAttribute("_UUID_", TaskUtil.makeUUID());
		data.setAttribute("_TRSC_BR_NO_", "1");
		data.setAttribute("_ASYNC_TASK_", "true");

		// Queues the data and returns without waiting for the service to finish.
		getInstance()._executer.execute(data);
	}

	/**
	 * 비동기 BusinessControlService 실행
	 */
	public static void performASyncBCS(JexData data) throws JexException {

		JexContext context = JexContext.getContext();

		context.setTransactionAttribute(data);

		data.setAttribute("_UUID_", TaskUtil.makeUUID());
		data.setAttribute("_TRSC_BR_NO_", "1");
		data.setAttribute("_ASYNC_TASK_", "true");

		// Unlike performASyncService, this path does not use the pool; the current context runs
		// the BCS.
		context.executeASyncBCS(data);
	}

	public void contextDestroyed() {
		if (_executer == null)
			return;
		_executer.shutdown();
		// Clearing the field lets the null check in contextInitialized allow a rebuild.
		_executer = null;
	}

	public void contextInitialized() {
		if (_executer != null)
			return;
		loadConfig();
	}

}
