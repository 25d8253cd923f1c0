/*
 * Singleton registry that builds socket creators from the system config under
 * /resource/net/socket. For each child key it reads the class and host attributes, creates the
 * class through reflection, calls its initiation and stores it by key. getCreator looks up an id
 * and falls back to the "default" entry. A context listener destroys all creators when the context
 * is destroyed.
 */
package jex.resource.net.socket;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.IContextListener;
import jex.JexContextManager;
import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.socket.JexHostInfo;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.ExceptionManager;
import jex.util.StringUtil;

public class JexSocketFactory {

	private static JexLogger LOG = JexLogFactory
			.getLogger(JexSocketFactory.class);

	public static final String KEY_DEFAULT = "default";

	private static final String KEY_CONFIG_ROOT = "/resource/net/socket";

	/**
	 * Created eagerly, so the config is read when this class is first initialized.
	 */
	private static JexSocketFactory _instance = new JexSocketFactory();

	private Map<String, JexSocketCreator> _pool = new ConcurrentHashMap<String, JexSocketCreator>();

	private JexSocketFactory() {
		initiation();
	}

	private void initiation() {
		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
		if (list == null) {
			return;
		}
		Iterator<String> ite = list.iterator();

		Iterator<String> ite2 = null;
		String strKey = null;
		String strValue = null;

		String strClass = null;
		String strHost = null;

		JexHostInfo[] info = null;
		JexSocketCreator creator = null;

		List<String> list2 = null;

		while (ite.hasNext()) {
			try {
				strKey = ite.next();
				Map<String, String> att = JexSystemConfig
						.getAttributes(KEY_CONFIG_ROOT + "/" + strKey);
				strClass = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey,
						"class");
				strHost = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey,
						"host");
				JexSystemConfig.loadParameters(att, KEY_CONFIG_ROOT + "/"
						+ strKey);
				if (LOG.isDebug()) {
					LOG.debug("JexSocket Id : " + strKey + " SocketClass : "
							+ strClass + " Host : " + strHost + " attribtue : "
							+ att);
				}
				// Entries with a blank host are skipped and get no creator.
				if (!StringUtil.isBlank(strHost)) {
					info = JexHostInfo.toJexHostInfo(strHost);

					// The class needs a public constructor whose parameters are String, the
					// runtime class of the host array, and Map.
					creator = (JexSocketCreator) Class
							.forName(strClass)
							.getConstructor(String.class, info.getClass(), Map.class)
							.newInstance(strKey, info, att);

					creator.initiation();
					this._pool.put(strKey, creator);
				}
			} catch (Exception e) {
				// One failing entry stops the loop: later entries are not loaded and the exception
				// leaves the constructor.
				throw ExceptionManager.toJexRuntimeException("JEXR0000001", e);
			}
		}

		JexContextManager.addContextListener(new IContextListener() {

			@Override
			public void contextInitialized() {
			}

			@Override
			public void contextDestroyed() {
				// The listener removes itself first, so repeated destroy events do not run it
				// again.
				JexContextManager.removeContextListener(this);
				JexSocketFactory.this.destroyed();
			}

		});
	}

	public void destroyed() {
		// The pool field is cleared before the creators are destroyed, so a second call returns at
		// the null check below.
		Map<String, JexSocketCreator> tmpPool = this._pool;
		this._pool = null;

		if (tmpPool == null) {
			return;
		}

		Iterator<String> ite = tmpPool.keySet().iterator();
		String strKey = null;
		JexSocketCreator creator = null;

		while (ite != null && ite.hasNext()) {
			strKey = ite.next();
			creator = tmpPool.get(strKey);
			if (creator != null) {
				try{
					creator.destroy();
				}catch(Throwable e){ }
			}
		}

		tmpPool.clear();
		tmpPool = null;
	}

	public static JexSocketFactory getInstance() {
		return _instance;
	}

	/**
	 * Looks up the id and then the "default" key; if neither exists, it throws with the requested
	 * id.
	 */
	public static JexSocketCreator getCreator(String id) {
		JexSocketCreator result = _instance._pool.get(id);
		if (result == null) {
			result = _instance._pool.get(KEY_DEFAULT);

			if (result == null) {
				throw new JexResourceNotFoundException(id);
			}

		}
		return result;
	}
}
