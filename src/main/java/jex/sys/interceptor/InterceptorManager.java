/*
 * Builds interceptor chains from system configuration once, when the single instance is created,
 * and looks them up by package name. Loading first assembles the system chain from
 * sys-interceptor-chains. Then, for every id under interceptors/interceptor-chains, it copies the
 * system links and appends that chain's extends, own interceptors and depends, registering its
 * mapping prefixes along the way. The chain with id default is taken out of the pool and kept
 * apart as the fallback; when none is configured, a non-empty system chain is used instead.
 * getInterceptorChain picks the chain whose mapping is the longest prefix of the normalized
 * package, else the fallback, and any load failure ends the process.
 */
package jex.sys.interceptor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**
 * JexInterceptor管理;
 */
public class InterceptorManager {
	/**
	 * 日志记录
	 */
	private static JexLogger LOG = JexLogFactory.getLogger(InterceptorManager.class);
	/**
	 * jex.interceptors
	 */
	private static final String KEY_JEX_INTERCEPTORS = "interceptors";
	/**
	 * jex.sys-interceptor-chains
	 */
	private static final String KEY_JEX_SYS_CHAINS = "sys-interceptor-chains";
	/**
	 * jex.interceptors.interceptor-chains
	 */
	private static final String KEY_JEX_CHAINS = KEY_JEX_INTERCEPTORS + "/interceptor-chains";
	/**
	 * mapping 过滤器。
	 */
	private static final String KEY_JEX_MAPPING = "mapping";
	/**
	 * interceptor 过滤器。
	 */
	private static final String KEY_JEX_INTERCEPTOR = "interceptor";
	/**
	 * default Filter Chain
	 */
	private static final String KEY_JEX_DEFAULT = "default";
	/**
	 * _instance InterceptorManager
	 */
	private static InterceptorManager _instance = new InterceptorManager();

	/**
	 *
	 * getInstance InterceptorManager.
	 *
	 * @return 返回 InterceptorManager。
	 */
	public static InterceptorManager getInstance() {
		// The constructor runs during static initialization and logs, so LOG must stay declared
		// before _instance, since static fields initialize in order.
		return _instance;
	}

	/**
	 *
	 * getInterceptorChain(String) 获取拦截器链；
	 *
	 * @param pkgName
	 *            指定的包名。
	 * @return 返回 InterceptorChain 对象；
	 */
	public static InterceptorChain getInterceptorChain(String pkgName) {
		InterceptorChain result = null;
		// Longest-prefix lookup. Example: mappings jex to a and jex.sys to b, with package
		// "/jex/sys/web" normalized to "jex.sys.web"; both keys match and the longer jex.sys gives
		// b. The match is a plain startsWith on the string.
		if (getInstance().getMappingPool().size() > 0 && !StringUtil.isBlank(pkgName)) {// mapping
			Iterator<String> ite = getInstance().getMappingPool().keySet().iterator();
			String strResult = null;
			String strId = null;
			String strPkg = getInstance().makeURL(pkgName);
			int nLength = 0;
			while (ite.hasNext()) {
				strId = ite.next();
				if (strPkg.startsWith(strId) && strId.length() > nLength) {
					nLength = strId.length();
					strResult = getInstance().getMappingPool().get(strId);
				}
			}
			if (strResult != null) {
				// The mapped id may have no pool entry, e.g. default, which initDefaultChain
				// removed; result then stays null and the fallback is used.
				result = getInstance().getChainPools().get(strResult);
			}
		}
		if (result == null) {
			// This can still be null when neither a default chain nor a non-empty system chain
			// exists.
			result = getDefaultFilterChain();
		}
		return result;
	}

	/**
	 *
	 * getDefaultFilterChain() 获取默认；
	 *
	 * @return 返回 InterceptorChain 对象， 没有默认的，返回 <code>null</code>
	 */
	public static InterceptorChain getDefaultFilterChain() {
		return getInstance()._chainDefault;
	}

	/**
	 * 存放过滤器链；
	 */
	private Map<String, InterceptorChain> _mapChins = new ConcurrentHashMap<String, InterceptorChain>();
	/**
	 * 存放 URL 与 FilterChain 的对应关系。
	 */
	private Map<String, String> _mapMappings = new ConcurrentHashMap<String, String>();
	/**
	 * 默认的链；
	 */
	private InterceptorChain _chainDefault = null;
	/**
	 * 系统默认的链 。
	 */
	private SystemInterceptorChain _chainSystem = null;

	/**
	 * 创建 InterceptorManager 实例；
	 */
	private InterceptorManager() {
		loadChains();
	}

	/**
	 * 获取系统拦截器链，首次调用时按配置创建。
	 *
	 * @return 系统拦截器链。
	 */
	private SystemInterceptorChain getSysChains() {
		// Built lazily on first use, which in practice is loadChains during construction; later
		// calls reuse it.
		if (_chainSystem == null) {
			String strChains = JexSystemConfig.get(KEY_JEX_INTERCEPTORS, KEY_JEX_SYS_CHAINS);
			InterceptorChain sys = null;
			if (!StringUtil.isBlank(strChains)) {
				try {
					StringTokenizer st = new StringTokenizer(strChains, ",");
					String strId = null;
					while (st.hasMoreTokens()) {
						strId = st.nextToken().trim();
						// Each token becomes a new link whose parent is the previous one, so "a,b"
						// yields a then b, and sys ends at the last link.
						sys = new InterceptorChain(sys, createInterceptor(strId));
					}
				} catch (Throwable t) {
					LOG.error("JexInterceptorManager load error chain", t);
					// A system interceptor that fails to load terminates the JVM instead of
					// running without it.
					System.exit(-1);
				}
			}
			// getRootChain turns the last link back into the first; with no configuration the
			// system chain wraps null.
			_chainSystem = new SystemInterceptorChain(sys == null ? null : getRootChain(sys));
		}
		return _chainSystem;
	}

	/**
	 *
	 * loadChains() 加载拦截器链。
	 */
	private void loadChains() {
		List<String> chains = JexSystemConfig.keys(KEY_JEX_CHAINS);
		if (chains != null) {
			Iterator<String> ite = chains.iterator();
			try {
				String strId = null;
				InterceptorChain chain = null;
				while (ite.hasNext()) {
					strId = ite.next();
					if (StringUtil.isBlank(strId)) {
						continue;
					}
					strId = strId.trim();
					chain = null;
					// Copies each system interceptor into fresh links, so every named chain starts
					// with the system interceptors in order without reusing the system chain's
					// link objects.
					for (InterceptorChain link : getSysChains().toChainList()) {
						chain = new InterceptorChain(chain, link.getInterceptor());
					}
					chain = createChains(chain, strId);
					_mapChins.put(strId, chain);
				}
				if (LOG.isInfo()) {
					LOG.info(new StringBuilder("load JexInterceptor :: ").append(_mapChins).toString());
				}
			} catch (Throwable t) {
				LOG.error("JexInterceptorManager load error chain", t);
				// Any failure while building named chains terminates the JVM with status -1.
				System.exit(-1);
			}
		}
		initDefaultChain();
	}

	/**
	 *
	 * initDefaultChain() 初始化默认过滤器链；
	 */
	private void initDefaultChain() {
		// The default chain leaves the pool, so it is never returned through a mapping, only as
		// the fallback.
		_chainDefault = _mapChins.remove(KEY_JEX_DEFAULT);
		if (_chainDefault == null) {
			// An empty system chain, with neither interceptor nor child, is not used as default,
			// leaving it null.
			if (getSysChains().getInterceptor() != null || getSysChains().getChildChain() != null) {
				_chainDefault = getSysChains();
			}
		}
	}

	/**
	 *
	 * addExtSystemChains(ISystemInterceptor)添加扩展的系统级拦截器。
	 *
	 * @param sys
	 *            指定的拦截器 。 系统级的拦截器。
	 */
	public void addExtSystemChains(ISystemInterceptor sys) {
		getSysChains().addSystemInterceptor(sys);
		// Re-runs default selection; because default was already removed from the pool at load,
		// this sets the default to the system chain, or null if it is still empty.
		initDefaultChain();
	}

	/**
	 *
	 * removeExtSystemChains(ISystemInterceptor) 移除拦截器器。
	 *
	 * @param sys
	 *            指定的拦截器器
	 */
	public void removeExtSystemChains(ISystemInterceptor sys) {
		// Nothing to do if the system chain was never built; the default is not re-selected here.
		if (_chainSystem == null) {
			return;
		}
		_chainSystem.removeSystemInterceptor(sys);
	}

	/**
	 *
	 * @param chain
	 *            当前
	 * @return 根链 InterceptorChain
	 */
	private InterceptorChain getRootChain(InterceptorChain chain) {
		return chain.getParentChain() == null ? chain : getRootChain(chain.getParentChain());
	}

	/**
	 *
	 * @param chain
	 *            当前
	 * @return 尾链 InterceptorChain
	 */
	private InterceptorChain getTailChain(InterceptorChain chain) {
		// Follows child links only while the child points back to this link as its parent,
		// stopping at the last link or where the child belongs to another chain.
		return chain.getChildChain() == null || chain.getChildChain().getParentChain() != chain ? chain : getTailChain(chain.getChildChain());
	}

	/**
	 *
	 * createChains(InterceptorChain, String)创建拦截器链。
	 *
	 * @param parentchain
	 *            父链。
	 * @param id
	 *            指定的 id。
	 * @return InterceptorChain
	 * @throws Exception
	 *             Exception
	 */
	private InterceptorChain createChains(InterceptorChain parentchain, String id) throws Exception {
		// All settings are read under interceptors/interceptor-chains/<id>. The resulting order is
		// parent links, then extends chains, then own interceptors, then depends chains.
		String strTmp = JexSystemConfig.get(new StringBuilder(KEY_JEX_CHAINS).append('/').append(id).toString(), "extends");
		InterceptorChain result = parentchain;
		if (!StringUtil.isBlank(strTmp)) {
			InterceptorChain extendChain = parentchain;
			String[] straExtends = strTmp.split(",");
			for (String strExtends : straExtends) {
				// Each extended chain is built on the tail of the previous one, so "a,b" puts a's
				// links before b's; the recursion also registers their mappings under their own
				// ids.
				extendChain = getTailChain(createChains(extendChain, strExtends.trim()));
			}
			result = extendChain;
		}
		strTmp = JexSystemConfig.get(new StringBuilder(KEY_JEX_CHAINS).append('/').append(id).toString(), KEY_JEX_INTERCEPTOR);
		if (!StringUtil.isBlank(strTmp)) {
			String[] straFilters = strTmp.split(",");
			for (String filter : straFilters) {
				result = new InterceptorChain(result, createInterceptor(filter.trim()));
			}
		} else {
			// A chain with no interceptors still gets one link holding null.
			result = new InterceptorChain(result, null);
		}
		strTmp = JexSystemConfig.get(new StringBuilder(KEY_JEX_CHAINS).append('/').append(id).toString(), KEY_JEX_MAPPING);
		if (!StringUtil.isBlank(strTmp)) {
			String[] straURLs = strTmp.split(",");
			String url = null;
			for (String str : straURLs) {
				url = makeURL(str);
				if (!StringUtil.isBlank(url)) {
					// A later chain with the same prefix overwrites the earlier id.
					_mapMappings.put(url.trim(), id);
				}
			}
		}
		strTmp = JexSystemConfig.get(new StringBuilder(KEY_JEX_CHAINS).append('/').append(id).toString(), "depends");
		if (!StringUtil.isBlank(strTmp)) {
			String[] straExtends = strTmp.split(",");
			for (String strExtends : straExtends) {
				// depends chains are appended after this chain's own interceptors.
				result = getTailChain(createChains(result, strExtends.trim()));
			}
		}
		// Callers get the first link of the whole chain.
		return getRootChain(result);
	}

	/**
	 * 整理 URL；
	 *
	 * @param s
	 *            指定的 URL。
	 * @return 返回 整理后的 URL。
	 */
	private String makeURL(String s) {
		if (StringUtil.isBlank(s)) {
			return null;
		}
		String strResult = s;

		// Example: "/jex/sys/" becomes ".jex.sys.", then the leading and trailing dot are stripped
		// to give "jex.sys". Only one dot is removed at each end.
		strResult = strResult.replace('/', '.').replace('\\', '.');
		if (strResult.charAt(0) == '.') {
			strResult = strResult.substring(1);
		}
		int nLength = strResult.length();
		if (nLength > 0 && strResult.charAt(nLength - 1) == '.') {
			strResult = strResult.substring(0, nLength - 1);
		}
		return strResult.trim();
	}

	/**
	 *
	 * createInterceptor(String) 创建拦截器。
	 *
	 * @param id
	 *            指定的拦截器 ID。
	 * @return 返回 IInterceptor，拦截器。
	 * @throws Exception
	 *             创建失败时抛出。
	 */
	private IInterceptor createInterceptor(final String id) throws Exception {
		String strClassName = JexSystemConfig.get(KEY_JEX_INTERCEPTORS, id);
		// The class name comes from interceptors/<id>; newInstance needs an accessible no-arg
		// constructor, and init receives the attributes of the same node.
		IInterceptor result = (IInterceptor) JexSystemClassManager.getClass(strClassName).newInstance();
		result.init(JexSystemConfig.getAttributes(KEY_JEX_INTERCEPTORS + '/' + id));
		return result;
	}

	/**
	 *
	 * getChainPools() 得到所有的拦截器。
	 *
	 * @return 返回 Map，所有的拦截器。 {@link java.util.concurrent.ConcurrentHashMap}
	 */
	protected Map<String, InterceptorChain> getChainPools() {
		// Returns the live pool, not a copy, so callers see and affect later changes.
		return _mapChins;
	}

	/**
	 *
	 * getMappingPool()得到mapping 。
	 *
	 * @return 返回 Map，得到mapping {@link java.util.concurrent.ConcurrentHashMap}
	 */
	protected Map<String, String> getMappingPool() {
		return _mapMappings;
	}
}
