package jex.util.code;

import java.util.Iterator;
import java.util.Map;

import jex.enums.JexLANG;

/**
 * <code>ICodeManager</code> <br>
 * define function of code table data accessor
 */
public abstract interface ICodeManager {

	/**
	 * code table에서 코드명을 추출한다.
	 * 
	 * @param group   group key
	 * @param strCode code key
	 * @param lang    language
	 * @return
	 */
	public abstract String getCode(String group, String strCode, JexLANG lang);

	public abstract String getCode(String group, String strCode);

	/**
	 * 요청한 lang 에 해당하는 code table의 key 값을 반환한다.
	 * 
	 * @param group   group key
	 * @param strName code
	 * @param id      sub code
	 * @param lang    language
	 * @return
	 */
	public abstract String getCodeKey(String group, String strName, String id, JexLANG lang);

	public abstract String getCodeKey(String group, String strName, String id);

	/**
	 * code table에서 해당 그룹에 속한 모든 key목록을 반환한다.
	 * 
	 * @param group
	 * @return
	 */
	public abstract Iterator<String> getKeys(String group);

	/**
	 * code table에서 sub code 를 추출한다.
	 * 
	 * @param group group key
	 * @param id    code key
	 * @param lang  language
	 * @return
	 */
	public abstract String getSubCode(String group, String id, JexLANG lang);

	public abstract String getSubCode(String group, String id);

	/**
	 * 해당 그룹에 속한 코드 목록을 반환한다.
	 * 
	 * @param group group key
	 * @return code Map<Code, Map<Lang, {Name, SubName}>>
	 */
	public abstract Map<String, Map<String, String[]>> getCodeGroup(String group);

	public abstract Map<String, String[]> getCodeGroup(String group, String id);

	public abstract void clear();
}
