package jex.util.code;

/**
 * <code>SystemCodeManagerForSQLite</code> <br>
 * define manager's function what accessing code data from SQLite DB
 */
public class SystemCodeManagerForSQLite extends SystemCodeManager {

	public static SystemCodeManagerForSQLite createJexSystemCodeManager_2(String rootPath) {

		return new SystemCodeManagerForSQLite(rootPath);
	}

	protected SystemCodeManagerForSQLite(String rootPath) {

		super(rootPath);
	}

	/**
	 * SQLite code manager
	 */
	@Override
	protected ICodeManager createCodeManager() {
		return new DefaultCodeManagerForSQLite(getCodePath());
	}

	public static SystemCodeManager createJexSystemCodeManager(String rootPath) {
		return createJexSystemCodeManager_2(rootPath);
	}

}
