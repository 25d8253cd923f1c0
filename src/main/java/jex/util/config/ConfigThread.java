/*
 * Stores one Config per thread in a static ThreadLocal, which getConfig reads back on the same
 * thread.
 */
package jex.util.config;

import jex.sys.JexSystemConfig;

public class ConfigThread extends JexSystemConfig {
	private static ThreadLocal<Config> _threadLoal = new ThreadLocal<Config>();

	ConfigThread() {
	}

	public static void setJexConfig(Config config) {
		_threadLoal.set(config);
	}

	/**
	 * After this, getConfig on this thread returns null until the Config is set again.
	 */
	public static void removeJexConfig() {
		_threadLoal.remove();
	}

	public Config getConfig() {
		return _threadLoal.get();
	}
}
