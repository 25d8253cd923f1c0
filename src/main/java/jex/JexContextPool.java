/*
 * Static registry of JexContext objects. It registers itself as a context listener when the class
 * is first loaded, and empties the pool on context shutdown.
 */
package jex;

import java.util.Vector;

public class JexContextPool implements IContextListener {
	private static final JexContextPool _instance = new JexContextPool();

	private Vector<JexContext> _pool = new Vector<JexContext>();

	private JexContextPool() {
		JexContextManager.addContextListener(this);
	}

	protected static JexContextPool getInstance() {
		return _instance;
	}

	protected static void addContext(JexContext context) {
		_instance._pool.add(context);
	}

	protected static void removeContext(JexContext context) {
		_instance._pool.remove(context);
	}

	/**
	 * Returns a copy, so callers may iterate it while contexts are added or removed.
	 */
	public static JexContext[] getJexContext() {
		return _instance._pool.toArray(new JexContext[_instance._pool.size()]);
	}

	public String toString() {
		return _pool.toString();
	}

	public void contextDestroyed() {
		_pool.clear();
	}

	public void contextInitialized() {
	}
}
