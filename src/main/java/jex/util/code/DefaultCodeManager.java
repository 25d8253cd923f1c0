package jex.util.code;

import java.util.Iterator;
import java.util.Map;

import jex.enums.JexLANG;

/**
 * 코드정보를 관리하는 객체이다.
 * SystemCodeManager 에 위임한다.
 */
public class DefaultCodeManager implements ICodeManager {

	/*--------------------------------------------------------------------------
	 * Override method 
	 *--------------------------------------------------------------------------*/

	/* 
	 * 코드구분 중에서 해당 키를 기준으로 특정 언어의 코드값을 반환한다.
	 *  
	 * @param group 구분그룹
	 * @param key 구분
	 * @param lang 언어코드
	 * @return 코드
	 */
	public String getCode(String group, String key, JexLANG lang) {
		 return SystemCodeManager.getCode(group, key, lang);
	}

	/* 
	 * 구분 명을 조회한다.  
	 * 
	 * @param group 그룹(분류)
	 * @param key 구분
	 * @return 구분명
	 */
	public String getCode(String group, String key) {
		return SystemCodeManager.getCode(group, key);
	}

	/* 
	 *  해당 그룹 안에서 코드값으로 그룹키를 조회한다.
	 *  키는 한번조회하면 캐쉬하고 있기 때문에 자주 사용을 권고 한다.
	 *  
	 * @param group 분류구분
	 * @param code 코드값으로 조회
	 * @param subCode 서브코드값으로 조회
	 * @return 그룹키
	 */
	public String getCodeKey(String group, String code, String subCode) {
		return SystemCodeManager.getCodeKey(group, code, subCode);
	}

	/* 
	 * 서브 구분명을 조회한다.  
	 * 
	 * @param group 그룹(분류)
	 * @param id 구분
	 * @return 구분명
	 */
	public String getSubCode(String group, String id) {
		return SystemCodeManager.getSubCode(group, id);
	}

	/* 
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
	public String getCodeKey(
			String group,
			String code,
			String subCode,
			JexLANG lang) {
		return SystemCodeManager.getCodeKey(group, code, subCode, lang);
	}

	/**
	 * 코드구분 group 아래있는 전체 키리스트를 조회한다.
	 * 
	 * @param group 그룹(분류)
	 * @return Iterator 구분리스트
	 */
	public Iterator<String> getKeys(String group) {
		return SystemCodeManager.getKeys(group);
	}

	/* 
	 * 특정 언어코드내 그룹(분류)명을 조회한다.
	 * 
	 * @param group 그룹(분류)
	 * @param id 구분
	 * @param lang 언어코드
	 * @return 그룹(분류)명
	 */
	public String getSubCode(String group, String id, JexLANG lang) {
		return SystemCodeManager.getSubCode(group, id, lang);
	}

	/**
	 * 모든 코드를 초기화 한다.
	 */
	public void clear() {
		SystemCodeManager.getInstance().redepoly();
	}

	/* 
	 * 코드 구분(분류) 전체항목 조회하기
	 * 
	 * @param group 그룹(분류)키
	 * @return Map 언어별 구분(분류) (null 값이 넘어오는 경우 없음이다.)
	 */
	public Map<String, Map<String, String[]>> getCodeGroup(String group) {
		return SystemCodeManager.getCodeGroup(group);
	}

	/* 
	 * 코드 구분 안의 그룹(분류)아이디를 통한 코드항목 조회하기
	 * 
	 * @param group 그룹(분류)
	 * @param id 그룹(분류) ID
	 * @return 해당구분 항목
	 */
	public Map<String, String[]> getCodeGroup(String group, String id) {
		return SystemCodeManager.getCodeGroup(group, id);
	}
}
