/*
 * Holds the process-wide code manager and offers static lookups that delegate to it. The static
 * instance is built at class load with no root path, so its path comes from the codes/path
 * configuration entry. It registers itself with DeployManager, so a redeploy swaps in a freshly
 * created manager. Subclasses choose the backing store by overriding createCodeManager.
 */
package jex.util.code;

import java.util.Iterator;
import java.util.Map;

import jex.enums.JexLANG;
import jex.sys.DeployManager;
import jex.sys.IDepolyListener;
import jex.sys.JexSystemConfig;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * <code>SystemCodeManager</code> <br>
 * define manager's function what accessing code data
 */
public class SystemCodeManager implements IDepolyListener {

	/** configuration root path */
	private static final String KEY_CODES = "codes"; // 설정 중 "codes" 항목
	private static final String KEY_PATH = "path"; // path 경로

	/**
	 * Returns a separate instance built for the given root path. getInstance and the static
	 * lookups keep using the static instance.
	 */
	public static SystemCodeManager createJexSystemCodeManager(String rootPath) {

		return new SystemCodeManager(rootPath);
	}

	public static String getCodeKey(String group, String code, String subCode) {

		return getInstance().getCodeManager().getCodeKey(group, code, subCode);
	}

	public static String getCodeKey(String group, String code, String subCode, JexLANG lang) {

		return getInstance().getCodeManager().getCodeKey(group, code, subCode, lang);
	}

	public static String getCode(String group, String key) {

		return getInstance().getCodeManager().getCode(group, key);
	}

	public static String getCode(String group, String key, JexLANG lang) {

		return getInstance().getCodeManager().getCode(group, key, lang);
	}

	/**
	 * Without a language, the current user's language from JexUtil.getUserLang is used. getCode
	 * and getCodeKey instead call the manager's language-free variants.
	 */
	public static String getSubCode(String group, String key) {

		return getSubCode(group, key, JexUtil.getUserLang());
	}

	public static String getSubCode(String group, String key, JexLANG lang) {

		return getInstance().getCodeManager().getSubCode(group, key, lang);
	}

	public static Iterator<String> getKeys(String group) {

		return getInstance().getCodeManager().getKeys(group);
	}

	public static Map<String, Map<String, String[]>> getCodeGroup(String group) {

		return getInstance().getCodeManager().getCodeGroup(group);
	}

	public static Map<String, String[]> getCodeGroup(String group, String id) {

		return getInstance().getCodeManager().getCodeGroup(group, id);
	}

	public static SystemCodeManager getInstance() {

		return _instance;
	}

	protected static SystemCodeManager _instance = new SystemCodeManager(null);

	private ICodeManager _codeManager = null;

	protected SystemCodeManager(String rootPath) {

		DeployManager.addDeployListener(this);

		// The path is set before createCodeManager runs, because the default manager is built from
		// getCodePath.
		setCodePath(rootPath);

		_codeManager = createCodeManager();
	}

	protected ICodeManager createCodeManager() {

		// file로부터 코드를 읽어들인다.
		return new DefaultCodeManagerForFile(getCodePath());
	}

	/**
	 * jex code manager
	 * 
	 * @return
	 */
	protected ICodeManager getCodeManager() {

		return _codeManager;
	}

	/** code file load root path */
	private String _strPath = null;

	protected void setCodePath(String path) {

		// A blank argument, including null, falls back to the configured codes/path value, which
		// may itself be null.
		if (StringUtil.isBlank(path))
			_strPath = JexSystemConfig.get(KEY_CODES, KEY_PATH, null);
		else
			_strPath = path;
	}

	public String getCodePath() {

		return _strPath;
	}

	@Override
	public String toString() {

		return new StringBuilder("JexCodeManager :: ").append(getCodeManager().toString()).toString();
	}

	@Override
	public void redepoly() {

		ICodeManager old = _codeManager;
		// The new manager is installed before the old one is cleared, so the field is never left
		// pointing at a cleared manager.
		_codeManager = createCodeManager();

		if (old != null) {
			old.clear();
			old = null;
		}
	}
}
