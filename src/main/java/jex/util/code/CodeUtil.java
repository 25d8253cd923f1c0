/*
 * Reads one XML code file per call into a shared map whose key is a code and whose value maps a
 * language code to a two-element array of name and sub-name. A file with version "1" under
 * jex/code holds many codes, each with its own per-language children. Any other version holds a
 * single code, and its language comes from the file name. Repeated calls on the same result map
 * merge languages under the same key. With checkSeq set, keys get a sequence prefix, which
 * toSortMap later strips while keeping the caller's iteration order.
 */
package jex.util.code;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jex.enums.JexLANG;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.util.StringUtil;
import jex.util.config.impl.XMLConfig;

public class CodeUtil {
	
	private static final String KEY_CODE = "code", KEY_CODE_NAME = "name", KEY_CODE_SUB_NAME = "subname";
	private static final String KEY_ID = "id", KEY_VERSION = "version", KEY_TYPE = "type", KEY_SEQ = "seq", KEY_USE_YN = "useYn";

	protected static JexLogger LOG = JexLogFactory.getLogger(CodeUtil.class);
	
	/**
	 * XML CODE 파일에서 코드를 가져온다.
	 * 
	 * @param result 코드를 담을 Map
	 * @param fileName 파일명 (언어코드 추출용)
	 * @param in 입력 스트림
	 * @param systemCode 시스템 코드 여부
	 */
	public static void loadCode(
			Map<String, Map<String, String[]>> result, 
			String fileName, 
			InputStream in, 
			boolean systemCode) {
		loadCode(result, fileName, in, systemCode, false);
	}
	
	/**
	 * XML CODE 파일에서 코드를 가져온다.
	 * 
	 * @param result 코드를 담을 Map
	 * @param fileName 파일명 (언어코드 추출용)
	 * @param in 입력 스트림
	 * @param systemCode 시스템 코드 여부
	 * @param checkSeq 키 앞에 순번 접두어를 붙일지 여부
	 */
	public static void loadCode(
			Map<String, Map<String, String[]>> result, 
			String fileName, 
			InputStream in, 
			boolean systemCode,
			boolean checkSeq) {
		
		XMLConfig config = new XMLConfig(in, !systemCode);
		// A file flagged delyn "Y" on the jex node adds nothing to the result.
		String strDelYn = config.get("jex", "delyn", "N");
		if ("Y".equals(strDelYn)) {
			return;
		}
		else if("1".equals(config.get("jex/code", KEY_VERSION, "0"))) {
			
			String strUseYn = config.get("jex/code", KEY_USE_YN);
			if ("N".equalsIgnoreCase(strUseYn)) {
				return;
			}
			
			List<String> codes = config.keys("jex/code");
			List<String> langs = null;
			Map<String, String[]> mapCode = null;
			
			if (codes == null) {
				return;
			}
	
			String strCode = null, strType = null;
			for(String code : codes) {
				
				// Keys shorter than three characters are skipped because the id fallback below
				// uses substring(2); for example, the key "c_AB" yields "AB".
				if (code.length() < 3) {
					continue;
				}
				
				strUseYn = config.get("jex/code/" + code, KEY_USE_YN);
				if ("N".equalsIgnoreCase(strUseYn)) {
					continue;
				}
				
				strCode = config.get("jex/code/" + code, KEY_ID);
				strType = config.get("jex/code/" + code, KEY_TYPE);
				if (StringUtil.isBlank(strType)) {
					strType = "M";
				}
				else {
					strType = strType.toUpperCase().trim();
				}
					
				langs = config.keys("jex/code/" + code);
				if (langs != null && langs.size() >= 1) {
					
					String strName = null, strSubName = null, strSeq = null;
					
					strSeq = config.get("jex/code/" + code, KEY_SEQ);
					if (StringUtil.isBlank(strCode)) {
						strCode = code.substring(2).trim();
					}
					
					// With seq "3" and code "A01" the key becomes "3_A01". Without a seq it
					// becomes "zzzz_A01", which compares after digit prefixes as a string.
					if (checkSeq) {
						if (StringUtil.isBlank(strSeq)) {
							strCode = new StringBuilder()
								.append("zzzz_")
								.append(strCode).toString();
						}
						else {
							strCode = new StringBuilder()
								.append(strSeq).append("_")
								.append(strCode).toString();
						}
					}
					
					// An existing entry is reused, so several files or codes resolving to the same
					// key add their languages into one map.
					mapCode = result.get(strCode);
					
					if (mapCode == null) {
						mapCode = new HashMap<String, String[]>();
						result.put(strCode, mapCode);
					}
					
					for(String lang : langs) {
						
						// The "hash" child is not a language, so it is skipped.
						if ("hash".equals(lang)) {
							continue;
						}
						
						strName = config.get("jex/code/" + code + "/" + lang, KEY_CODE_NAME);
						strSubName = config.get("jex/code/" + code + "/" + lang, KEY_CODE_SUB_NAME);
						// checkLang replaces DF with the system default language; a later child
						// with the same language overwrites an earlier one.
						mapCode.put(checkLang(lang), 
								new String[] { 
										StringUtil.null2void(strName), 
										StringUtil.null2void(strSubName) 
									});
					}
				}
			}
		}
		else {
			
			// In the single-code format a blank id is an error rather than a skip.
			String strCode = config.get("jex/code", KEY_ID);
			if (StringUtil.isBlank(strCode)) {
				throw new RuntimeException("blank code");
			}
			
			String strName = config.get("jex/code", KEY_CODE_NAME, null);
			String strSubName = config.get("jex/code", KEY_CODE_SUB_NAME, null);
			String strSeq = config.get("jex/code", KEY_SEQ, null);
			String strUseYn = config.get("jex/code", KEY_USE_YN, null);
			
			if ("N".equalsIgnoreCase(strUseYn)) {
				return;
			}
			
			strCode = StringUtil.null2void(strCode).trim();
			
			if (checkSeq) {
				
				if (StringUtil.isBlank(strSeq)) {
					strCode = new StringBuilder()
						.append("zzzz_")
						.append(strCode).toString();
				}
				else {
					strCode = new StringBuilder()
						.append(strSeq).append("_")
						.append(strCode).toString();
				}
			}
			
			
			Map<String, String[]> mapCode = result.get(strCode);
			if (mapCode == null) {
				mapCode = new HashMap<String, String[]>();
				result.put(strCode, mapCode);
			}
			
			// The result entry is already created at this point, so an early return here still
			// leaves an empty language map for the key.
			String strLangCode =  getFileName2Lang(fileName);
			if (strLangCode == null) {
				return;
			}
			
			mapCode.put(strLangCode, 
					new String[] { 
							StringUtil.null2void(strName), 
							StringUtil.null2void(strSubName) 
						});
		}
	}
	
	/**
	 * 언어코드를 검증한다. DF 는 시스템 기본 언어로 바꾸고, 알 수 없는 값은 그대로 반환한다.
	 * 
	 * @param lang 언어코드
	 * @return 검증된 언어코드
	 */
	private static String checkLang(String lang) {
		// valueOf throws for any name that is not a JexLANG constant; the catch logs the error and
		// the raw value is returned unchanged.
		try {
			JexLANG jexLang = JexLANG.valueOf(lang);
			if (jexLang == JexLANG.DF) {
				jexLang = JexSystem.getDefaultLang();
			}
			return jexLang.toString();
		}
		catch(Throwable t) {
			if (LOG.isError()) {
				LOG.error("언어 코드 검증중 오류 :: " + lang, t);
			}
		}
		return lang;
	}
	
	/**
	 * Takes the text after the last underscore and before the next dot, so "code_KO.xml" gives
	 * "KO", which is then checked. A null name gives the system default language.
	 */
	public static String getFileName2Lang(String fileName) {
		
		if (fileName == null) {
			return JexSystem.getDefaultLang().toString();
		}
		
		String strResult = fileName;
		if (strResult.indexOf("_") != -1) {
			strResult = strResult.substring(strResult.lastIndexOf("_") + 1);
		}
		
		if (strResult.indexOf(".") != -1) {
			strResult = strResult.substring(0, strResult.indexOf("."));
		}
				
		return checkLang(strResult);
	}
	
	/**
	 * Map 정렬하기 
	 * 원본의 순서를 유지하면서 키의 첫 "_" 앞 접두어(순번)를 제거한 키로 저장한다.
	 * 같은 키가 이미 있으면 언어별 코드를 합친다.
	 * @param source 원본
	 * @return Map 순서가 유지된 데이타 반환
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String[]>> toSortMap(Map<String, Map<String, String[]>> source) {

		// LinkedHashMap keeps insertion order, so the result follows the iteration order of
		// source.
		Map<String, Map<String, String[]>> result = new LinkedHashMap<String, Map<String,String[]>>(source.size());

		Map<String,String[]> map = null;
		Iterator<String> ite = source.keySet().iterator();
		while(ite != null && ite.hasNext()) {
			
			String strKey = ite.next();
			// With no underscore, indexOf returns -1 and the whole key is kept. Only the first
			// prefix is removed, so "3_A_01" becomes "A_01".
			int nIndex = strKey.indexOf("_");
			String strSaveKey = strKey.substring(nIndex + 1);
			
			map = (Map<String,String[]>) result.get(strSaveKey);
			// When two prefixed keys strip to the same key, the later languages are merged into
			// the map stored first. That map is the same object as the inner map in source, so
			// source is changed too.
			if (map != null) {
				Map<String, String[]> map2 = (Map<String, String[]>) source.get(strKey);
				map.putAll(map2);
			}
			else {
				result.put(strSaveKey, source.get(strKey));	
			}
		}
		return result;
	}
}
