package jex.util.code;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import jex.doc.JexDocRoot;
import jex.enums.JexLANG;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.ExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.file.FileUtil;

/**
 * 코드정보를 관리하는 객체이다.
 * 코드 경로 아래의 XML 파일에서 코드를 읽는다.
 */
public class DefaultCodeManagerForFile implements ICodeManager {

	private static final String KEY_CODES = "codes";
	private static final String KEY_PATH = "path";

	/*--------------------------------------------------------------------------
	 * logger
	 *--------------------------------------------------------------------------*/
	protected static JexLogger LOG = JexLogFactory.getLogger("system", SystemCodeManager.class);

	protected final static Map<String, Map<String, String[]>> _NULL_GRUP_ = new HashMap<String, Map<String, String[]>>(1);
	protected final static Map<String, String[]> _NULL_CODE_ = new HashMap<String, String[]>(1);

	protected String _strPath = null;

	protected boolean _bStartChecker = false;

	/**
	 * 코드 정보를 가진 Pool
	 * key - 타입키 값. cityType, bankType..
	 */
	protected ConcurrentHashMap<String, Map<String, Map<String, String[]>>> _pool = null;

	/**
	 * Construct.
	 * @param rootPath 코드 경로 (비어 있으면 설정값 사용)
	 */
	public DefaultCodeManagerForFile(String rootPath) {
		// File change checking defaults to the system debug mode.
		this(rootPath, JexSystem.isDebugMode());
	}

	/**
	 * Construct.
	 * @param rootPath 코드 경로 (비어 있으면 설정값 사용)
	 * @param startChecker 코드 파일 수정 체크 여부 
	 */
	public DefaultCodeManagerForFile(String rootPath, boolean startChecker) {
		_bStartChecker = startChecker;
		initiation(rootPath);
	}

	protected boolean isCheckFiles() {
		return _bStartChecker;
	}

	protected ConcurrentHashMap<String, Map<String, Map<String, String[]>>> getPool() {
		return _pool;
	}

	/**
	 * 초기화 함수 
	 * @param rootPath 코드 경로
	 */
	protected synchronized void initiation(String rootPath) {

		if (StringUtil.isBlank(rootPath)) {
			// A blank rootPath falls back to the codes/path setting, which may be null.
			_strPath = JexSystemConfig.get(KEY_CODES, "path", null);
		} else {
			_strPath = rootPath;
		}

		// The new pool is installed before the old one is cleared, so lookups never find the pool
		// field empty during a reload.
		Map<?,?> mapTmp = _pool;
		_pool = new ConcurrentHashMap<String, Map<String,Map<String,String[]>>>();
		try {
			if (mapTmp != null) {
				mapTmp.clear();
			}
		} catch(Throwable ignore) {}
		mapTmp = null;

		// 개발모드인 경우 리턴처리 
		if (JexSystem.isDebugMode() || _strPath == null) {
			return;
		}

		// 코드 경로를 읽어서 최초 읽는다.
		File rootPathFile = new File(_strPath);
		// listFiles returns null when the path is not a directory or cannot be read.
		File[] groupFiles = rootPathFile.listFiles();

		if (groupFiles == null) {
			return;
		}

		for(File file : groupFiles) {

			// Each subdirectory name is used as a group id.
			if (!file.isDirectory()) {
				continue;
			}

			// 파일을 읽는다.
			Map<String, Map<String, String[]>> map 
			= this.loadCodeFile(file.getName(), null);

			if (map != null)
				copyCodes(file.getName(), map);
		}
	}

	/**
	 * Does nothing unless file checking was enabled in the constructor.
	 */
	protected void addCodeFile(File file) {
		if (!isCheckFiles()) {
			return;
		}
		_CodeFileChecker.addFile(this, file);
	}

	public String getCodePath() {
		return _strPath;
	}

	protected void loadSystemFile(Map<String, Map<String, String[]>> map) {

		InputStream in = null;
		try {
			in = JexDocRoot.class.getResourceAsStream("JexSystemErrorCode.xml");
			CodeUtil.loadCode(map, null, in, true, true);
		} catch(Throwable t) {
			LOG.error("시크템 오류 코드 로드중 오류 ", t);
		} finally {
			JexUtil.close(in);
			in = null;
		}
	}

	/**
	 * New entries overwrite old ones with the same key, and old keys missing from the new map are
	 * kept. A fresh map is built and swapped in, so a reader still holding the old group map never
	 * sees it change part way.
	 */
	protected void copyCodes(String groupId, Map<String, Map<String, String[]>> map) {
		// old 오브젝트
		Map<String, Map<String, String[]>> mapOld = 
			(Map<String, Map<String, String[]>>) _pool.get(groupId);
		if (mapOld != null) {
			Map<String, Map<String, String[]>> mapTmp = new HashMap<String, Map<String,String[]>>();
			mapTmp.putAll(mapOld);
			mapTmp.putAll(map);
			_pool.put(groupId, mapTmp);
			mapOld = null;
		}
		else {
			_pool.put(groupId, map);
		}
	}
	
	/**
	 * 코드중 특정 파일 
	 * 해당 정보만 등록한다.
	 * 
	 * @param groupId 구분키  
	 * @param codeId 등록할 코드 ID
	 * @return Map
	 * - key 언어코드 jex표준 지정 
	 */
	protected Map<String, Map<String, String[]>> loadCodeFile(String groupId, String codeId) {
		Map<String, Map<String, String[]>> result = this.loadCodeFiles(groupId);
		// A requested code that is not found is stored as the shared _NULL_CODE_ marker. Readers
		// test for it by identity and treat it as absent.
		if (!StringUtil.isBlank(codeId) && result.get(codeId) == null) {
			result.put(codeId, _NULL_CODE_);
		}
		return result;
	}

	/**
	 * 해당 타입 파일의 정보를 HashMap 객체로 변환한다.
	 * 코드 정보
	 * 
	 * @param groupId 그룹 키 
	 * @return Map
	 * - key 코드 그룹
	 * - value 각 언어별 상세 정보를 가진 map
	 *   -- key 언어코드, value 2개 인자를 가진 배열
	 *   0 : 코드명, 1 : 약칭 
	 */
	protected Map<String, Map<String, String[]>> loadCodeFiles(String groupId) {

		Map<String, Map<String, String[]>> resultTmp = null;

		// The RSPS_CD group starts from the system error codes on the classpath, and XML files in
		// its directory are loaded into the same map afterwards. This group keeps natural key
		// order instead of the prefix order below.
		if ("RSPS_CD".equals(groupId)) {
			resultTmp = new TreeMap<String, Map<String,String[]>>();
			loadSystemFile(resultTmp);
		}

		// Without a code path, only the system codes are returned, or the shared empty marker when
		// there are none.
		if (_strPath == null) {
			if (resultTmp != null && resultTmp.size() > 0)
				return CodeUtil.toSortMap(resultTmp);
			else
				return _NULL_GRUP_;
		}

		// XML 파일을 읽어서, 순번 접두어 기준으로 정렬한다.
		if (resultTmp == null) {
			// Sorts keys by a numeric prefix before the first "_", e.g. "2_b" < "10_a" < "x_a" <
			// "abc". Keys with a numeric prefix come first, then keys whose prefix is not a
			// number, then keys with no "_". Equal numbers fall back to plain string order, and
			// null keys sort last.
			resultTmp = new TreeMap<String, Map<String,String[]>>(new Comparator<String>() {
				public int compare(String s1, String s2) {
					if (s1 == null) return 1;
					if (s2 == null) return -1;
					int n1 = s1.indexOf("_");
					int n2 = s2.indexOf("_");
					if (n1 == -1 && n2 == -1) return s1.compareTo(s2); 
					if (n1 == -1 && n2 != -1) return 1;
					if (n1 != -1 && n2 == -1) return -1;

					String sn1 = s1.substring(0, n1);
					String sn2 = s2.substring(0, n2);

					n1 = JexUtil.toInt(sn1, -1);
					n2 = JexUtil.toInt(sn2, -1);

					if (n1 == -1 && n2 == -1) return s1.compareTo(s2); 
					if (n1 == -1 && n2 != -1) return 1;
					if (n1 != -1 && n2 == -1) return -1;

					return n1 < n2 ? -1 : n1 > n2 ? 1 : s1.compareTo(s2);
				}
			});
		}

		// 파일을 읽는다.
		String strPath = _strPath + File.separator + groupId;

		if (LOG.isDebug()) {
			LOG.debug("CODE PATH :: " + strPath);
		}

		File carrierTypeFilePath = new File(strPath);

		// 해당 경로에 존재하는 xml 파일만 로드해야 한다.
		File[] files = FileUtil.getFiles(carrierTypeFilePath, false, ".xml");
		if (files == null || files.length < 1) {
			if (LOG.isDebug()) {
				LOG.debug("CODE PATH :: ", strPath, " xml file Empty");
			}
			if (resultTmp.size() < 0) {
				return _NULL_GRUP_;
			}
			return CodeUtil.toSortMap(resultTmp);
		}

		// 읽을 파일이 존재하는 경우에만 처리하자.
		FileInputStream fis = null;
		for(File file : files) {
			try {
				fis = new FileInputStream(file);
				CodeUtil.loadCode(resultTmp, file.getName(), fis, "RSPS_CD".equals(groupId), true);
				// A file is registered for change checking only after it loads. A file that fails
				// is logged and skipped, and the remaining files still load.
				addCodeFile(file);
			}
			catch(Exception e) {
				LOG.error("코드 정보 로드중 오류 발생  " + file, e);
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					}catch(Exception ie) {}
				}
			}
		}

		Map<String, Map<String, String[]>> result = CodeUtil.toSortMap(resultTmp);

		if (LOG.isDebug()) {
			LOG.debug("CODE PATH :: " + strPath, " size : "
					, result.size());
		}

		return result;
	}

	/**
	 * 메모리에 들어 있는 모든 코드 그룹 재적재
	 */
	public void reload() {
		if (LOG.isDebug()) {
			LOG.debug("JexCodeManager reaload()");
		}
		// Reloads with the path resolved at the last initiation.
		this.initiation(_strPath);
	}

	/**
	 * 해당 타입에 대해서 코드항목 일부 갱신.
	 * 
	 * @param group 코드 그룹 구분
	 */
	public void reload(String group) {
		if (LOG.isDebug()) {
			LOG.debug("JexCodeManager reaload(\"" + group + "\")");
		}
		this.reload(group, null);
	}

	/**
	 * 해당 타입에 대해서 코드항목 일부 갱신.
	 * 
	 * @param group 코드 그룹 구분
	 * @param code 코드명
	 */
	public void reload(String group, String code) {
		if (LOG.isDebug()) {
			LOG.debug("JexCodeManager reaload(\"" + group + "\", \"" + code + "\")");
		}
		Map<String, Map<String, String[]>> tmpMap 
		= loadCodeFile(group, code);
		copyCodes(group, tmpMap);
	}

	/**
	 * 해당 그룹의 코드값과 서브코드의 값을 비교하여 일치하는 것이 있다면 해당 키를 반환한다.
	 * 해당 객체의 REVERSE 기능
	 * 즉, 코드값과 서브코드값을 가지고 키를 조회하는 기능
	 * 
	 * @param group 그룹
	 * @param code 코드값
	 * @param subCode 서브코드값
	 * @return 키
	 */
	public String getCodeKey(String group, String code, String subCode) {
		return this.getCodeKey(group, code, subCode, JexUtil.getUserLang());
	}

	/**
	 * 해당 그룹의 코드값과 서브코드의 값을 비교하여 일치하는 것이 있다면 해당 키를 반환한다.
	 * 
	 * @param group 그룹
	 * @param code 코드값
	 * @param subCode 서브코드값
	 * @param lang 언어코드
	 * @return 키
	 */
	public String getCodeKey(String group, String code, String subCode, JexLANG lang) {
		if (group == null || (code == null && subCode == null)) {
			// 조회 조건이 없는 경우
			return null;
		}

		Map<String, Map<String, String[]>> codeInfo = this.getGroupData(group, null);
		if (codeInfo == null) {
			return null;
		}

		Map<String, String[]> mapCode = null;
		Iterator<String> ite = codeInfo.keySet().iterator();
		Iterator<String> ite2 = null;

		while(ite.hasNext()) {

			String strCode = (String)ite.next();
			mapCode = codeInfo.get(strCode);

			if (mapCode == null) {
				continue;
			}

			ite2 = mapCode.keySet().iterator();
			while(ite2.hasNext()) {

				String strLang = (String)ite2.next();
				String[] straCodes = mapCode.get(strLang);

				if (straCodes == null) {
					continue;
				}

				// When code is given it must match index 0, and subCode only narrows the match if
				// it is also given. Without code, index 1 alone is compared. The first matching
				// key in the group's iteration order is returned, checking every language entry.
				if (code != null) {
					if (code.equals(straCodes[0])) {
						if (subCode == null || subCode.equals(straCodes[1])) {
							return strCode;
						}
					}
				}
				else if (subCode != null) {
					if (subCode.equals(straCodes[1])) {
						return strCode;
					}
				}
				straCodes = null;
			}
			mapCode = null;
			strCode = null;
		}
		return null;
	}

	/**
	 * 코드구분 중에서 해당 키를 기준으로 코드값을 반환한다.
	 * 에러가 발생한 경우 에러코드를 사용하는 경우 사용되어진다.  
	 * 
	 * @param group 구분그룹
	 * @param key 구분
	 * @return 코드
	 * @see #getSubCode(String, String, JexLANG)
	 */
	public String getCode(String group, String key) {
		return getCode(group, key, JexUtil.getUserLang());
	}

	/**
	 * 코드구분 중에서 해당 키를 기준으로 코드값을 반환한다.
	 * 에러가 발생한 경우 에러코드를 사용하는 경우 사용되어진다.  
	 * 
	 * @param group 구분그룹
	 * @param key 구분
	 * @param lang 언어코드
	 * @return 코드
	 */
	public String getCode(String group, String key, JexLANG lang) {
		if (StringUtil.isBlank(group) || StringUtil.isBlank(key)) {
			return null;
		}
		String[] result = getCodeImpl(group, key, lang);
		return result != null ? result[0] : null;
	}

	/**
	 * 서브 구분명을 조회한다.  
	 * 
	 * @param group 그룹(분류)
	 * @param key 구분
	 * @return 구분명
	 */
	public String getSubCode(String group, String key) {
		return getSubCode(group, key, JexUtil.getUserLang());
	}

	/**
	 * 특정 언어코드내 그룹(분류)명을 조회한다.
	 * 
	 * @param group 그룹(분류)
	 * @param key 구분
	 * @param lang 언어코드
	 * @return 그룹(분류)명
	 */
	public String getSubCode(String group, String key, JexLANG lang) {
		if (StringUtil.isBlank(group) || StringUtil.isBlank(key)) {
			return null;
		}
		String[] result = this.getCodeImpl(group, key, lang);
		return result != null ? 
				result[1] : null;
	}

	/**
	 * 구분코드의 인자에 의한 리스트를 반환한다.
	 * 인자1 : name 
	 * 인자2 : subName 
	 * 
	 * @param group 그룹(분류)
	 * @param code 구분
	 * @param lang 언어코드
	 * @return 1: name, 2: subName
	 */
	private String[] getCodeImpl(String group, String code, JexLANG lang) {

		// 다국어 선택
		JexLANG userLang = (lang == null) ? 
				JexUtil.getUserLang() : lang;

				Map<String, Map<String, String[]>> groupData = this.getGroupData(group, code);
				if (groupData == null) {

					// When the group cannot be found, codes starting with "JEX" return null
					// instead of throwing.
					if (code != null && code.startsWith("JEX")) {
						return null;
					}

					throw ExceptionManager.toJexRuntimeException("JEXU3000005", group);
				}

				Map<String, String[]> mapCode = groupData.get(code);

				if (mapCode == null || mapCode == _NULL_CODE_) {
					return null;
				}

				// 인자 2개 배열 추출
				String[] straResult = (String[])mapCode.get(userLang.toString());
				// Falls back to the system default language when the user's language has no entry;
				// returns null if neither exists.
				return straResult != null ? straResult : (String[])mapCode.get(JexSystem.getDefaultLang().toString());
	}

	/**
	 * 코드구분 group 아래있는 전체 키리스트를 조회한다.
	 * 
	 * @param group 그룹(분류)
	 * @return Iterator 구분리스트
	 */
	public Iterator<String> getKeys(String group) {

		Map<String,Map<String,String[]>> groupData = this.getGroupData(group, null);

		if (groupData == null) {
			throw ExceptionManager.toJexRuntimeException("JEXU3000005", group);
		}

		return groupData.keySet().iterator();
	}

	/**
	 * 그룹 정보 조회하기
	 * 
	 * @param group 그룹(분류)
	 * @param code 구분
	 * @return 그룹 코드 정보
	 */
	private Map<String, Map<String, String[]>> getGroupData(String group, String code) {

		Map<String, Map<String, String[]>> result = 
			(Map<String, Map<String, String[]>>)getPool().get(group);

		// A group is loaded when it is not cached yet. With file checking on, an empty cached
		// group is also reloaded, so files added later are picked up.
		if (result == null || (isCheckFiles() && result.size() < 1)) {
			result = this.loadCodeFile(group, code);
			copyCodes(group, result);
		}
		return result;
	}

	/**
	 * 코드 Pool 내용을 문자열로 반환한다.
	 */
	@Override
	public String toString() {
		return "JexCodeManager :: " + getPool();
	}

	/**
	 * 모든 코드를 재적재한다.
	 */
	public void redepoly() {
		reload();
	}

	/**
	 * 모든 코드를 초기화 한다.
	 */
	public void clear() {
		if (LOG.isDebug()) {
			LOG.debug("JexCodeManager close()");
		}
		ConcurrentHashMap<String, Map<String, Map<String, String[]>>> tmp = _pool;
		// The pool field is detached before the old map is cleared.
		_pool = null;
		if (tmp != null) {
			tmp.clear();
			tmp = null;
		}
	}

	/* (non-Javadoc)
	 * @see jex.util.code.ICodeManager#getCodeGroup(java.lang.String)
	 */
	public Map<String, Map<String, String[]>> getCodeGroup(String group) {

		Map<String, Map<String, String[]>> map = this.getGroupData(group, null);
		// The shared _NULL_GRUP_ marker is reported as no group.
		if (map == null || map == _NULL_GRUP_) {
			return null;
		}

		// LinkedHashMap keeps the group's sorted key order. Inner maps are copied so callers can
		// change them without touching the pool, but the String arrays inside are shared.
		Map<String, Map<String, String[]>> result = new LinkedHashMap<String, Map<String, String[]>>(map.size());
		Iterator<String> ite = map.keySet().iterator();
		if (ite == null) {
			return result;
		}

		while(ite.hasNext()) {

			String strKey = ite.next();
			Map<String, String[]> map2 = map.get(strKey);

			// Codes stored as the _NULL_CODE_ marker are left out of the result.
			if (map2 == null || map2 == _NULL_CODE_) {
				continue;
			}

			Map<String, String[]> map3 = new HashMap<String, String[]>();
			map3.putAll(map2);

			result.put(strKey, map3);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see jex.util.code.ICodeManager#getCodeGroup(java.lang.String, java.lang.String)
	 */
	public Map<String, String[]> getCodeGroup(String group, String id) {

		Map<String, Map<String, String[]>> map = this.getGroupData(group, id);
		if (map == null || map == _NULL_GRUP_) {
			return null;
		}

		Map<String, String[]> map2 = map.get(id);

		if (map2 == null || map2 == _NULL_CODE_) {
			return null;
		}

		Map<String, String[]> result = new HashMap<String, String[]>();
		result.putAll(map2);

		return result;
	}
}
