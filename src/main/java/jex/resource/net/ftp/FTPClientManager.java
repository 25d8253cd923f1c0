/*
 * Reads FTP server definitions once, when the class initializes, from the system config under
 * /resource/net/ftp, building one FTPInfo per child key with defaults for missing settings.
 * getFtpClient returns a new FTPClient for the id and falls back to the "default" entry when the
 * id is unknown. getDefaultFtpClient uses "default" directly. Each call creates a fresh,
 * unconnected client.
 */
package jex.resource.net.ftp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.sys.JexSystemConfig;
import jex.util.JexUtil;

public class FTPClientManager {

	private final static String KEY_CONFIG_ROOT = "/resource/net/ftp";

	private final static String KEY_CONFIG_SERVER = "server";
	private final static String KEY_CONFIG_USER = "user";
	private final static String KEY_CONFIG_PASSWORD = "password";
	private final static String KEY_CONFIG_TIMEOUT = "timeout";
	private final static String KEY_CONFIG_BINARY = "binary";
	private final static String KEY_CONFIG_PASSIVE = "passive";
	private final static String KEY_CONFIG_PATH = "path";

	private final static String KEY_DEFAULT_CLIENT = "default";

	/**
	 * The eager singleton loads the config once, during class initialization.
	 */
	private static FTPClientManager _instance = new FTPClientManager();

	private Map<String, FTPInfo> _pool = new HashMap<String, FTPInfo>();

	private FTPClientManager() {
		loadConfig();
	}

	private void loadConfig() {
		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);

		// With no config the pool stays empty, and clients are then built with a null FTPInfo.
		if (list == null) {
			return;
		}

		Iterator<String> ite = list.iterator();

		String strKey;
		String strHost = null;
		String strUser = null;
		String strPassword = null;
		long lTimeOut = 0;
		boolean bBinary = false;
		// These initial values are overwritten for each key in the loop.
		boolean bPassive = true;
		String strPath = null;

		while (ite.hasNext()) {
			strKey = (String) ite.next();
			// Missing settings default to an empty server, user, password and path, a timeout of
			// "0", and "true" for both binary and passive; an empty server yields an empty host on
			// port 21.
			strHost = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_SERVER, "");
			strUser = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_USER, "");
			strPassword = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_PASSWORD, "");
			lTimeOut = JexUtil.toLong(JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_TIMEOUT, "0"));
			bBinary = JexUtil.toBoolean(JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_BINARY, "true"));
			bPassive = JexUtil.toBoolean(JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_PASSIVE, "true"));
			strPath = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, KEY_CONFIG_PATH, "");
			// A repeated key replaces the earlier entry.
			_pool.put(strKey, new FTPInfo(strHost, strPath, strUser, strPassword, bPassive, lTimeOut, bBinary));
		}

	}

	private static FTPInfo getFtpInfo(String id) {
		FTPInfo result = _instance._pool.get(id);
		// When neither the id nor "default" exists, the result is null.
		if (result == null) {
			result = _instance._pool.get(KEY_DEFAULT_CLIENT);
		}
		return result;
	}

	public static FTPClient getDefaultFtpClient() {
		return new FTPClient(_instance._pool.get(KEY_DEFAULT_CLIENT));
	}

	public static FTPClient getFtpClient(String id) {
		return new FTPClient(getFtpInfo(id));
	}
}
