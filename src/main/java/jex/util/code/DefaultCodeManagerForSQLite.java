/*
 * Loads one code group into memory from a read-only SQLite file named <group>_code.db inside the
 * group's folder under the code root path. It builds a map from each code to a per-language pair
 * of name and sub-name. For the RSPS_CD group the parent's system file entries are loaded first
 * and database rows are merged on top of them. When no code root path is set, only those system
 * entries can be returned. Any query failure is logged, and the rows read before it are kept.
 */
package jex.util.code;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import jex.util.StringUtil;

import org.sqlite.SQLiteConfig;

/**
 * <code>DefaultCodeManagerForSQLite</code> <br>
 * define function load code data from SQLite
 */
public class DefaultCodeManagerForSQLite extends DefaultCodeManagerForFile {

	public static DefaultCodeManagerForSQLite createJexSystemCodeManager(String rootPath) {

		return new DefaultCodeManagerForSQLite(rootPath);
	}

	protected DefaultCodeManagerForSQLite(String rootPath) {

		super(rootPath);
	}

	private static final String KEY_CODE = "CODE";
	private static final String KEY_LANG = "LANG";
	private static final String KEY_CODE_NAME = "NAME";
	private static final String KEY_CODE_SUB_NAME = "SUB_NAME";

	private static final String VALUE_SQL = "Select CODE, LANG, NAME, SUB_NAME FROM CODE ORDER BY CODE, LANG";

	/**
	 * SQLite DB 파일로부터 해당 그룹의 코드 데이터를 메모리에 적재한다.
	 * 
	 * @param groupId
	 * @param codeId
	 * @return
	 */
	@Override
	protected Map<String, Map<String, String[]>> loadCodeFile(final String groupId, String codeId) {

		Map<String, Map<String, String[]>> result = null;

		// RSPS_CD is seeded from the parent's system file into a TreeMap, which keeps its codes
		// sorted by key across both sources.
		if ("RSPS_CD".equals(groupId)) {
			result = new TreeMap<String, Map<String, String[]>>();

			super.loadSystemFile(result);
		}

		if (getCodePath() == null) {
			if ((result != null) && (result.size() > 0)) {
				return result;
			} else {
				return _NULL_GRUP_;
			}
		} else {
			// Other groups use a LinkedHashMap, which keeps the rows in the CODE, LANG order that
			// the query sorts by.
			if (result == null)
				result = new LinkedHashMap<String, Map<String, String[]>>();
		}

		// The database is looked up as <root>/<groupId>/<groupId>_code.db.
		File file = new File(_strPath + File.separator + groupId, groupId + "_code.db");
		if (!file.isFile()) {

			if (result.size() < 0) {
				return _NULL_GRUP_;
			} else {
				return result;
			}
		}

		Connection conn = null;
		Statement state = null;
		ResultSet resultSet = null;

		try {

			conn = getConnection(file);

			state = conn.createStatement();

			resultSet = state.executeQuery(VALUE_SQL);
			if ((resultSet != null) && (resultSet.next())) {

				Map<String, String[]> mapCode = null;

				do {
					String strCode = resultSet.getString(KEY_CODE);
					String strLang = resultSet.getString(KEY_LANG);

					String strName = resultSet.getString(KEY_CODE_NAME);
					String strSubName = resultSet.getString(KEY_CODE_SUB_NAME);

					// Rows that share a code fill one inner map. A later row with the same code
					// and language, or a matching RSPS_CD system entry, is overwritten by the
					// later put.
					mapCode = result.get(strCode);
					if (mapCode == null) {
						mapCode = new HashMap<String, String[]>();
						result.put(strCode, mapCode);
					}

					// Each value is a two-element array: index 0 holds the name and index 1 the
					// sub-name, both passed through null2void.
					mapCode.put(strLang, new String[] { StringUtil.null2void(strName), StringUtil.null2void(strSubName) });
				} while (resultSet.next());
			}

		} catch (Throwable t) {
			if (LOG.isError())
				LOG.error(file.getAbsolutePath(), t);
		} finally {
			// Resources are closed in reverse order of opening, and each close failure is ignored
			// so the remaining closes still run.
			if (resultSet != null)
				try {
					resultSet.close();
				} catch (Throwable e) {
				}
			if (state != null)
				try {
					state.close();
				} catch (Throwable e) {
				}
			if (conn != null)
				try {
					conn.close();
				} catch (Throwable e) {
				}
		}

		// If a specific code was requested and neither source has it, the _NULL_CODE_ marker is
		// stored under that key, so the returned group holds an entry for it.
		if ((!StringUtil.isBlank(codeId)) && (result.get(codeId) == null)) {
			result.put(codeId, _NULL_CODE_);
		}

		return result;
	}

	/**
	 * SQLite DB 접속 (읽기 전용)
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	protected Connection getConnection(File file) throws Exception {

		Connection conn = null;
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(true);
		// The read-only flag reaches the driver as connection properties, and the URL joins the
		// jdbc:sqlite:/ prefix with the file's absolute path.
		conn = DriverManager.getConnection("jdbc:sqlite:/" + file.getAbsolutePath(), config.toProperties());

		return conn;
	}
}
