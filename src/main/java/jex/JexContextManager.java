/*
 * Runs system startup and shutdown through one eagerly created singleton, which the static methods
 * delegate to. Startup reads listeners from the "listener" config section, gets the
 * IDORemoteServerSocket singleton, then calls contextInitialized on every registered listener.
 * Shutdown calls contextDestroyed on each listener, interrupts and drops the shared thread group,
 * and deletes the JexSystem temp path. Either main or WASContextListener starts it.
 */
package jex;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jex.resource.cci.ido.remote.IDORemoteServerSocket;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.sys.license.LincenseManager;
import jex.util.StringUtil;
import jex.util.file.FileUtil;

public class JexContextManager {
	private static final String KEY_LISTENER = "listener";

	private static final String KEY_LISTENER_CLASS = "class";

	protected static JexContextManager _instance = new JexContextManager();

	private ThreadGroup _groupJex = null;

	/**
	 * Vector synchronizes add and remove; the event methods iterate over array snapshots instead
	 * of the live list.
	 */
	private Vector<IContextListener> _listeners = new Vector<IContextListener>();

	protected static JexContextManager getInstance() {
		return _instance;
	}

	private JexContextManager() {
	}

	/**
	 * Listeners are created in config key order and appended after any listener already
	 * registered, such as JexContextPool, which registers itself in its constructor.
	 */
	private void initConfig() {
		try {
			List<String> list = JexSystemConfig.keys(KEY_LISTENER);
			if (list != null) {
				String id = null;
				String strClass = null;
				Map<String, String> config = null;
				for (Iterator<String> i = list.iterator(); i.hasNext();) {
					id = i.next();
					try {
						strClass = JexSystemConfig.get(KEY_LISTENER, id);
						// The class name comes from the id's own value, with a fallback to the
						// "class" entry under that id. Example: id "a" with a blank value reads
						// get("listener/a", "class").
						if (StringUtil.isBlank(strClass)) {
							strClass = JexSystemConfig.get(KEY_LISTENER + "/"
									+ id, KEY_LISTENER_CLASS);
						}
						// Uses the no-arg constructor; a class that is not an IContextListener
						// throws ClassCastException, which the per-id catch handles.
						IContextListener listener = (IContextListener) JexSystemClassManager
								.getClass(strClass).newInstance();
						// Only IContextListener2 instances get the attributes under
						// "listener/<id>", with loaded parameters, before they are registered.
						if (listener instanceof IContextListener2) {
							config = JexSystemConfig
									.getAttributes(KEY_LISTENER + "/" + id);

							JexSystemConfig.loadParameters(config, KEY_LISTENER
									+ "/" + id);
							((IContextListener2) listener).initContext(config);
						}
						addContextListener(listener);
					} catch (Throwable t) {
						System.err.println("ContextListener 초기화중 오류 발생 [" + id
								+ "]\n" + StringUtil.toString(t));
						System.out.println("ContextListener 초기화중 오류 발생 [" + id
								+ "]\n" + StringUtil.toString(t));
					}
				}
			}
		} catch (Throwable t) {
			System.err.println("ContextListener 초기화중 오류 발생 \n"
					+ StringUtil.toString(t));
			System.out.println("ContextListener 초기화중 오류 발생 \n"
					+ StringUtil.toString(t));
		}
	}

	protected void addContextListenerImpl(IContextListener listener) {
		_listeners.add(listener);
	}

	public static void addContextListener(IContextListener listener) {
		getInstance().addContextListenerImpl(listener);
	}

	public static ThreadGroup getJexThreadGroup() {
		return getInstance().getJexThreadGroupImpl();
	}

	/**
	 * Synchronized so concurrent first callers share one group; after a destroy sets the group to
	 * null, the next call creates a new one.
	 */
	protected synchronized ThreadGroup getJexThreadGroupImpl() {
		if (_groupJex == null) {
			_groupJex = new ThreadGroup("[JEX] JexSystem");
		}
		return _groupJex;
	}

	/**
	 * A null listener is ignored; Vector.remove drops only the first equal entry, so a listener
	 * added twice stays registered once.
	 */
	protected void removeContextListenerImpl(IContextListener listener) {
		if (listener == null) {
			return;
		}
		_listeners.remove(listener);
	}

	public static void removeContextListener(IContextListener listener) {
		getInstance().removeContextListenerImpl(listener);
	}

	/**
	 * Context 소멸 이벤트 처리
	 */
	protected static void eventContextDestroyed() {
		getInstance().eventContextDestroyedImpl();
	}

	/**
	 * Context 소멸 이벤트 처리
	 */
	protected void eventContextDestroyedImpl() {
		JexSystem.getInstance();
		// The snapshot keeps listeners that add or remove listeners during their callback from
		// disturbing this loop.
		IContextListener[] worker = new IContextListener[_listeners.size()];
		_listeners.toArray(worker);
		for (IContextListener listener : worker) {
			if (listener == null) {
				continue;
			}
			try {
				// Only Exception is swallowed, so an Error thrown by a listener ends the shutdown
				// sequence early.
				listener.contextDestroyed();
			} catch (Exception e) {
			}
		}
		if (_groupJex != null) {
			try {
				// Interrupts every thread in the group; clearing the field lets a later
				// getJexThreadGroup build a fresh group.
				_groupJex.interrupt();
			} catch (Throwable e) {
			}
			_groupJex = null;
		}
		if (JexSystem.getTempPath().exists()) {
			FileUtil.delete(JexSystem.getTempPath());
		}
	}

	protected static void eventContextInitialized() {
		getInstance().eventContextInitializedImpl();
	}

	protected void eventContextInitializedImpl() {
		JexSystem.getInstance();
		// Must run before the snapshot so listeners from config also get contextInitialized; each
		// call adds new instances, so calling this twice registers duplicates.
		initConfig(); // 시스템 기동 후 jex.xml 의 listener 생성
		IDORemoteServerSocket.getInstance(); // ido/remote socketId 의 server socket bind
		IContextListener[] worker = new IContextListener[_listeners.size()];
		_listeners.toArray(worker);
		for (IContextListener listener : worker) {
			if (listener == null) {
				continue;
			}
			try {
				listener.contextInitialized();
			} catch (Exception e) {
			}
		}
	}

	public static void main(String[] args) {
		LincenseManager.getInstance().checkLicense();
		// The license check runs before startup, and the JavaContextListener shutdown hook is
		// added only after startup returns.
		eventContextInitialized();
		Runtime.getRuntime().addShutdownHook(new JavaContextListener());
	}
}
