/*
 * Loads EJB lookup definitions once, when the class initializes, from the system config under
 * /resource/net/ejb into a map keyed by each child key. Each entry pairs the value of that key's
 * "name" setting with an environment table built from its non-blank sub-settings. getJexEJBInfo
 * returns the matching entry, or null when the id is unknown.
 */
package jex.resource.net.ejb;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class EJBContextManager {

	private static JexLogger LOG = JexLogFactory.getLogger(EJBContextManager.class);

	private final static String KEY_CONFIG_ROOT = "/resource/net/ejb";

	/**
	 * The eager singleton runs loadConfig during class initialization, and the map is not changed
	 * afterwards.
	 */
	private static EJBContextManager _instance = new EJBContextManager();

	private Map<String, EJBInfo> _pool = new HashMap<String, EJBInfo>();

	private EJBContextManager() {
		loadConfig();
	}

	private void loadConfig() { 

		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);

		// With no config at all the pool stays empty, so every lookup returns null.
		if (list == null) {
			if (LOG.isInfo())
				LOG.info("등록된 EJB 정보가 없습니다.");
			return;
		}

		Iterator<String> ite = list.iterator();

		String strKey;
		List<String> subParam = null;
		Iterator<String> subIte = null;

		String strLookupName = null;
		Hashtable<String, String> environment = null;
		EJBInfo ejbInfo = null; 
 
		while (ite.hasNext()) {

			String strKey2 = null;

			strKey = (String) ite.next();
			// The lookup name is read separately; if "name" is also among the sub-keys, its value
			// goes into the environment as well.
			strLookupName = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, "name");

			environment = new Hashtable<String, String>();

			subParam = JexSystemConfig.keys(KEY_CONFIG_ROOT + "/" + strKey);

			if (subParam != null && subParam.size() > 0) {
				subIte = subParam.iterator();
				if (subIte != null) {
					while (subIte.hasNext()) {

						strKey2 = (String) subIte.next();

						// Blank keys and blank values are skipped, so the table holds only
						// non-blank pairs.
						if (StringUtil.isBlank(strKey2))
							continue; 

						String strValue = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey, strKey2);

						if (StringUtil.isBlank(strValue))
							continue;

						environment.put(strKey2, strValue);
					}
				}
			}

			ejbInfo = new EJBInfo(strLookupName, environment);

			if (LOG.isDebug())
				LOG.debug("EJB Context id[" + strKey + "] loockupname[" + strLookupName + "] environment[" + environment
						+ "]");

			// A repeated key replaces the earlier entry.
			_pool.put(strKey, ejbInfo); 
		}
	}

	public static EJBInfo getJexEJBInfo(String id) {
		return _instance._pool.get(id);
	}
}
