package jex.util.code;

import java.util.Iterator;
import java.util.Map;

import jex.JexContext;
import jex.enums.JexLANG;
import jex.sys.JexSystem;

/**
 * 코드관리 메니져
 */
public class CodeManager {

	public static final String KEY_CODE_SYS_MSG = "SYS_CD";

	/**
	 * 코드 구분(그룹)별 구분코드로 리소스번들 접근하기
	 * 
	 * @param group 구분(그룹) key
	 * @return ResourceBundle
	 */
	public final static ResourceBundle getResouceBundle(String group) {
		return getResouceBundle(group, null);
	}

	/**
	 * 코드 구분(그룹) + 언어코드 별 구분코드로 리소스번들 접근하기
	 * 
	 * @param group 구분 key
	 * @param lang 언어코드
	 * @return ResourceBundle
	 */
	public final static ResourceBundle getResouceBundle(String group, JexLANG lang) {
		return new ResourceBundle(group, lang);
	}

	/**
	 * 코드 관리자 인스턴스.
	 * 
	 * @return ICodeManager
	 */
	protected static ICodeManager getInstance() {

		ICodeManager codeManager = null;

		if (JexContext.hasContext()) {
			codeManager = JexContext.getContext().getCodeManager();
		}

		return codeManager != null ? codeManager : JexSystem.getClassManager().getCodeManager();
	}
	
	/**
	 * 코드구분 중에서 해당 키를 기준으로 코드값을 반환한다.
	 * 에러가 발생한 경우 에러코드를 사용하는 경우 사용되어진다.  
	 * 
	 * @param group 구분그룹
	 * @param key 구분
	 * @param lang 언어코드
	 * @return 코드
	 * @see #getSubCode(String, String, JexLANG)
	 */
	public static String getCode(String group, String key, JexLANG lang) {
		if (CodeManager.getInstance() == null) {
			return null;
		}
		return CodeManager.getInstance().getCode(group, key, lang);
	}
	
	/**
	 * 코드구분 중에서 해당 키를 기준으로 코드값을 반환한다.
	 * 
	 * @param group 구분그룹
	 * @param key 구분
	 * @return 코드
	 * @see #getSubCode(String, String, JexLANG)
	 */
	public static String getCode(String group, String key) {
		if (CodeManager.getInstance() == null) {
			return null;
		}
		return CodeManager.getInstance().getCode(group, key);
	}

	/**
	 *  해당 그룹 안에서 코드값으로 그룹키를 조회한다.
	 *  키는 한번조회하면 캐쉬하고 있기 때문에 자주 사용을 권고 한다.
	 *  
	 * @param group 분류구분
	 * @param code 코드값으로 조회
	 * @param subCode 서브코드값으로 조회
	 * @return 그룹키
	 */
	public static String getCodeKey(String group, String code, String subCode) {
		if (CodeManager.getInstance() == null) {
			return null;
		}
		return CodeManager.getInstance().getCodeKey(group, code, subCode);
	}

	/**
	 * 서브 구분명을 조회한다.  
	 * 
	 * @param group 그룹(분류)
	 * @param id 구분
	 * @return 구분명
	 */
	public static String getSubCode(String group, String id) {
		if (CodeManager.getInstance() == null) {
			return null;
		}
		return CodeManager.getInstance().getSubCode(group, id);
	}

	/**
	 * 해당 그룹 안에서 코드값으로 그룹키를 조회한다.
	 * 특정 언어에서 조회하는 경우 사용되어지고, 일반적으로 사용을 권하지 않는다.
	 * 키는 한번조회하면 캐쉬하고 있기 때문에 자주 사용을 권고 한다.
	 *  
	 * @param group 그룹분류
	 * @param code 코드값으로 조회
	 * @param subCode 서브코드값으로 조회
	 * @param lang 해당 언어로 조회
	 * @return 그룹키
	 */
	public static String getCodeKey(String group, String code, String subCode, JexLANG lang) {
		if (CodeManager.getInstance() == null) {
			return null;
		}
		return CodeManager.getInstance().getCodeKey(group, code, subCode, lang);
	}

	/**
	 * 코드구분 group 아래있는 전체 키리스트를 조회한다.
	 * 
	 * @param group 그룹(분류)
	 * @return Iterator 구분리스트
	 */
	public static Iterator<String> getKeys(String group) {
		if (CodeManager.getInstance() == null) {
			return null;
		}
		return CodeManager.getInstance().getKeys(group);
	}

	/**
	 * 특정 언어코드내 그룹(분류)명을 조회한다.
	 * 
	 * @param group 그룹(분류)
	 * @param id 구분
	 * @param lang 언어코드
	 * @return 그룹(분류)명
	 */
	public static String getSubCode(String group, String id, JexLANG lang) {
		if (CodeManager.getInstance() == null) {
			return null;
		}
		return CodeManager.getInstance().getSubCode(group, id, lang);
	}

	/**
	 * 코드 구분(분류) 전체항목 조회하기
	 * 
	 * @param group 그룹(분류)키
	 * @return Map 언어별 구분(분류) (null 값이 넘어오는 경우 없음이다.)
	 */
	public static Map<String, Map<String, String[]>> getCodeGroup(String group) {
		if (CodeManager.getInstance() == null) {
			return null;
		}
		return CodeManager.getInstance().getCodeGroup(group);
	}

	/**
	 * 구분코드의 인자에 의한 리스트를 반환한다.
	 * 인자1 : name 
	 * 인자2 : subName 
	 * 
	 * @param group 그룹(분류)
	 * @param id 구분
	 * @return Map 해당구분(분류) 리스트 (null 값이 넘어오는 경우 없음이다.)
	 */
	public static Map<String, String[]> getCodeGroup(String group, String id) {
		return CodeManager.getInstance().getCodeGroup(group, id);
	}
}
