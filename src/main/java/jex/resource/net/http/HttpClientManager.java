/*
 * Builds a process-wide pool of HTTP client adapters from configuration, one adapter for each
 * child key under the http resource root. The pool is filled once, when the singleton is created
 * during class initialization. For each key, loadConfig reads the charset, timeouts, action,
 * method, redirect limit and extra parameters through getProperty, builds an optional SSLContext
 * with createSSLContext, and stores the adapter under that key. The static getters only read the
 * pool, and nothing in this class adds to it after construction.
 */
package jex.resource.net.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.util.CamelCaseMap;
import jex.util.StringUtil;

public class HttpClientManager {
	/**
	 * Every lookup path starts here, so tag "default" with key "readTimeout" reads
	 * "/resource/net/http/default" entry "readTimeout".
	 */
	private static final String						KEY_CONFIG_ROOT					= "/resource/net/http";
	private static final String						KEY_CONFIG_CHARACTER_SET		= "characterSet";
	private static final String						KEY_CONFIG_CHARACTER_SET2		= "charSet";
	private static final String						KEY_CONFIG_CONNECT_TIMEOUT		= "connectTimeout";
	private static final String						KEY_CONFIG_READ_TIMEOUT			= "readTimeout";
	private static final String						KEY_CONFIG_ACTION				= "action";
	private static final String						KEY_CONFIG_METHOD				= "method";
	private static final String						KEY_CONFIG_SSL_CHECK			= "sslCheck";
	private static final String						KEY_CONFIG_PROPERTY				= "property";
	private static final String						KEY_CONFIG_REDIRECT				= "redirect";
	private static final String						KEY_CONFIG_SSL					= "ssl";
	private static final String						KEY_CONFIG_SSL_CHECK2			= "check";
	/**
	 * Used in two ways: as a key "ssl/keystore" under the client tag for the file path, and as a
	 * sub-path "tag/ssl/keystore" for the password and store type.
	 */
	private static final String						KEY_CONFIG_SSL_KEY_STORE		= KEY_CONFIG_SSL + "/" + "keystore";
	private static final String						KEY_CONFIG_SSL_KEY_STORE_TYPE	= "type";
	private static final String						KEY_CONFIG_SSL_PASSWORD			= "password";
	private static final String						KEY_CONFIG_SSL_SERVER			= "servers";
	private static final String						KEY_CONFIG_SSL_KEY_ALGORITHM	= "keyAlgorithm";
	/**
	 * The text of this constant is what configuration must contain; changing it changes which
	 * entry is read.
	 */
	private static final String						KEY_CONFIG_SSL_TRUEST_ALGORITHM	= "trustAlgorithe";
	private static final String						KEY_CONFIG_SSL_INSTANCE			= "sslInstance";

	/**
	 * A client configured under this key serves as the fallback for the getters that ask for it.
	 */
	private static final String						KEY_DEFAULT_CLIENT				= "default";

	private static JexLogger						LOG								= JexLogFactory.getLogger(HttpClientManager.class);

	/**
	 * Static fields initialize in textual order, so LOG is already set when this constructor runs
	 * loadConfig.
	 */
	private static HttpClientManager				_instance						= new HttpClientManager();

	/**
	 * A plain HashMap, written only inside the constructor during class initialization and only
	 * read afterwards.
	 */
	private Map<String, HttpClientAdapter>			_pool							= new HashMap<String, HttpClientAdapter>();

	private HttpClientManager() {
		loadConfig();
	}

	/**
	 * Reads key from the sub-path tag under the root, with def passed through as the fallback; a
	 * password value is masked before debug logging.
	 */
	public String getProperty(String tag, String key, String def) {
		String result = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + tag, key, def);
		if (LOG != null && LOG.isDebug()) {
			// 비밀번호 값은 로그에 남기지 않는다.
			LOG.debug(this.getClass(), ".getProperty('", tag, "','", key, "') : ", KEY_CONFIG_SSL_PASSWORD.equals(key) ? "****" : result);
		}
		return result;
	}

	private void loadConfig() {
		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
		if (list == null) {
			return;
		}

		Iterator<String> ite = list.iterator();
		String strKey = null;
		String strCharSet = null;
		String strConnectTimeOut = null;
		String strReadTimeout = null;
		String strAction = null;
		String strMethod = null;
		String strRedirect = null;
		Map<String, String> map = null;
		HttpClientAdapter adapter;
		while (ite.hasNext()) {
			try {
				strKey = ite.next();

				// The charSet value is only the default here, so when both keys are set
				// characterSet wins; when neither is set the charset is null.
				strCharSet = getProperty(strKey, KEY_CONFIG_CHARACTER_SET, getProperty(strKey, KEY_CONFIG_CHARACTER_SET2, null));
				strConnectTimeOut = getProperty(strKey, KEY_CONFIG_CONNECT_TIMEOUT, "");
				strReadTimeout = getProperty(strKey, KEY_CONFIG_READ_TIMEOUT, "");
				strAction = getProperty(strKey, KEY_CONFIG_ACTION, "");
				strMethod = getProperty(strKey, KEY_CONFIG_METHOD, "");
				// The redirect limit defaults to "10", and the same 10 is passed again as the
				// fallback to toInt when the text does not parse.
				strRedirect = getProperty(strKey, KEY_CONFIG_REDIRECT, "10");
				map = getParameters(strKey);

				// The config key serves as both the adapter id and the SSL lookup key, and the
				// action is handed to the trust manager as its url.
				adapter = new HttpClientAdapter(strKey, strAction, strMethod, strCharSet, map, StringUtil.toInt(strConnectTimeOut), StringUtil.toInt(strReadTimeout), StringUtil.toInt(strRedirect, 10), createSSLContext(strKey, strAction, strKey, isSSLCheck(strKey)));

				_pool.put(strKey, adapter);
			} catch (Throwable t) {
				if (LOG.isError()) {
					LOG.error(t);
				}
			}
		}
	}

	/**
	 * The flat "sslCheck" key is tried first, and "ssl/check" only when it is blank; with both
	 * absent the default is true, so checking stays on.
	 */
	protected boolean isSSLCheck(String key) {
		String strTmp = getProperty(key, KEY_CONFIG_SSL_CHECK, null);

		if (StringUtil.isBlank(strTmp)) {
			strTmp = getProperty(key + "/" + KEY_CONFIG_SSL, KEY_CONFIG_SSL_CHECK2, null);
		}

		return StringUtil.toBoolean(strTmp, true);
	}

	/**
	 * A keystore file plus password gives a full context; without them, sslCheck false gives a
	 * context with a lenient trust manager; otherwise the result is null.
	 */
	private SSLContext createSSLContext(String id, String url, String key, boolean sslCheck) throws IOException {
		SSLContext result = null;
		String strCertFile = getProperty(key, KEY_CONFIG_SSL_KEY_STORE, null);
		String strCertPassword = getProperty(key + "/" + KEY_CONFIG_SSL_KEY_STORE, KEY_CONFIG_SSL_PASSWORD, null);

		if (!StringUtil.isBlank(strCertFile) && !StringUtil.isBlank(strCertPassword)) {
			InputStream input = null;
			try {
				String strAlgorithm;
				char[] passphrase = strCertPassword.toCharArray();

				input = new FileInputStream(strCertFile);

				// The store type defaults to JKS, and the same loaded store later initializes the
				// trust managers as well.
				KeyStore ks = KeyStore.getInstance(getProperty(key + "/" + KEY_CONFIG_SSL_KEY_STORE, KEY_CONFIG_SSL_KEY_STORE_TYPE, "JKS"));
				ks.load(input, passphrase);

				strAlgorithm = getProperty(key + "/" + KEY_CONFIG_SSL, KEY_CONFIG_SSL_KEY_ALGORITHM, KeyManagerFactory.getDefaultAlgorithm());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(strAlgorithm);
				kmf.init(ks, passphrase);

				strAlgorithm = getProperty(key + "/" + KEY_CONFIG_SSL, KEY_CONFIG_SSL_TRUEST_ALGORITHM, KeyManagerFactory.getDefaultAlgorithm());
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(strAlgorithm);
				tmf.init(ks);

				SSLContext context = SSLContext.getInstance(getProperty(key + "/" + KEY_CONFIG_SSL, KEY_CONFIG_SSL_INSTANCE, "TLS"));
				TrustManager[] managers = tmf.getTrustManagers();
				// Each X509 trust manager is wrapped with the configured server hash and serial
				// entries; managers of any other type are dropped from the array.
				if (managers != null) {
					List<HttpsX509TrusInfo> truestInfos = getTrusInfos(key);

					List<TrustManager> list = new LinkedList<TrustManager>();
					for (TrustManager manager : managers) {
						if (manager instanceof X509TrustManager) {
							list.add(new HttpsX509TrustManager(id, url, (X509TrustManager) manager, truestInfos, sslCheck));
						}
					}

					managers = list.toArray(new TrustManager[list.size()]);
				}
				context.init(kmf.getKeyManagers(), managers, new SecureRandom());

				result = context;
			} catch (GeneralSecurityException se) {
				// Security failures are rethrown as IOException with the original cause, and
				// loadConfig logs them and skips that client.
				IOException ie = new IOException();
				ie.initCause(se);
				throw ie;
			} finally {
				// A close failure is swallowed so it cannot hide the result or an earlier
				// exception.
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
					}
				}
			}
		} else if (!sslCheck) {
			try {
				HttpsX509TrustManager manager = new HttpsX509TrustManager(id, url, getTrusInfos(key), false);
				// Here the protocol is read from the client tag itself, whereas the keystore
				// branch reads it from "tag/ssl".
				SSLContext sc = SSLContext.getInstance(getProperty(key, KEY_CONFIG_SSL_INSTANCE, "TLS"));
				sc.init(null, new TrustManager[] { manager }, new java.security.SecureRandom());
				result = sc;
			} catch (GeneralSecurityException se) {
				IOException ie = new IOException();
				ie.initCause(se);
				throw ie;
			}
		}

		return result;
	}

	/**
	 * Each child of "tag/ssl/servers" supplies a hash and a serial; an entry where both are blank
	 * is skipped.
	 */
	private List<HttpsX509TrusInfo> getTrusInfos(String key) {
		List<HttpsX509TrusInfo> result = new LinkedList<HttpsX509TrusInfo>();

		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT + "/" + key + "/" + KEY_CONFIG_SSL + "/" + KEY_CONFIG_SSL_SERVER);
		if (list != null) {
			Iterator<String> ite = list.iterator();

			String strKey;
			String strHash;
			String strSerial;
			while (ite.hasNext()) {
				strKey = ite.next();

				strHash = getProperty(key + "/" + KEY_CONFIG_SSL + "/" + KEY_CONFIG_SSL_SERVER + "/" + strKey, "hash", null);
				strSerial = getProperty(key + "/" + KEY_CONFIG_SSL + "/" + KEY_CONFIG_SSL_SERVER + "/" + strKey, "serial", null);

				if (StringUtil.isBlank(strHash) && StringUtil.isBlank(strSerial)) {
					continue;
				}
				result.add(new HttpsX509TrusInfo(strHash, strSerial));
			}
		}

		// Returns null rather than an empty list when no server entry qualifies.
		return result.size() > 0 ? result : null;
	}

	/**
	 * Starts from the parameters stored directly on the client path and adds each non-blank child
	 * value of its "property" node.
	 */
	private Map<String, String> getParameters(String key) {
		Map<String, String> result = JexSystemConfig.getParameters(KEY_CONFIG_ROOT + "/" + key);
		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT + "/" + key + "/" + KEY_CONFIG_PROPERTY);
		if (list != null) {
			Iterator<String> propertyIte = list.iterator();
			String propertyKey;
			String strValue;

			if (result == null) {
				// A new map is created only when the base parameters are null, so property values
				// otherwise go into the map that was returned.
				result = new CamelCaseMap<String, String>();
			}

			while (propertyIte.hasNext()) {
				propertyKey = propertyIte.next();
				if (StringUtil.isBlank(propertyKey)) {
					continue;
				}

				strValue = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + key + "/" + KEY_CONFIG_PROPERTY, propertyKey);
				if (StringUtil.isBlank(strValue)) {
					continue;
				}

				result.put(propertyKey, strValue);
			}
		}

		// An empty result becomes null, so callers never receive an empty map.
		return result != null && result.size() >= 1 ? result : null;
	}

	public static HttpClientAdapter getDefaultHttpClientAdapter() {
		return _instance._pool.get(KEY_DEFAULT_CLIENT);
	}

	public static HttpClientAdapter getHttpClientAdapter(String id) {
		return getHttpClientAdapter(id, false);
	}

	/**
	 * Falls back to the "default" client only when defaultGet is true and no adapter is stored
	 * under id.
	 */
	public static HttpClientAdapter getHttpClientAdapter(String id, boolean defaultGet) {
		HttpClientAdapter result = _instance._pool.get(id);
		if (result == null && defaultGet) {
			result = _instance._pool.get(KEY_DEFAULT_CLIENT);
		}
		return result;
	}
}
