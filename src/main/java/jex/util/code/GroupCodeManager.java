/*
 * Combines several code managers behind the ICodeManager interface, asking them in the order they
 * were added and using the first usable answer. String lookups stop at the first non-blank result.
 * Key and map lookups stop at the first iterator with elements or the first non-empty map. An
 * earlier manager therefore shadows later ones for the same group and key. When none answers,
 * string and map lookups return null, while getKeys returns whatever the last manager gave; clear
 * is sent to every manager.
 */
package jex.util.code;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.enums.JexLANG;
import jex.util.StringUtil;

/**
 * <code>GroupCodeManager</code> <br>
 * 여러 개의 ICodeManager를 등록된 순서대로 조회하여 처음으로 값을 반환한 결과를 사용한다.
 */
public class GroupCodeManager implements ICodeManager {

	/**
	 * Registration order is lookup priority. The same manager may be added more than once, and
	 * remove drops only its first match by equals.
	 */
	private List<ICodeManager> _list = new ArrayList<ICodeManager>();

	/**
	 * codemanager add
	 * 
	 * @param manager
	 */
	public void addCodeManager(ICodeManager manager) {

		// Null managers are skipped, so addCodeManager never places null in the list the lookup
		// loops walk.
		if (manager != null)
			_list.add(manager);
	}

	/**
	 * codemanager remove
	 * 
	 * @param manager
	 */
	public void removeCodeManager(ICodeManager manager) {

		if (manager != null)
			_list.remove(manager);
	}

	protected List<ICodeManager> getList() {

		return _list;
	}

	public String getCode(String group, String key, JexLANG lang) {

		// 순차적으로 호출
		String strResult;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			ICodeManager manager = (ICodeManager) iterator.next();
			strResult = manager.getCode(group, key, lang);
			// A blank string counts as no answer. If the first manager returns an empty name, the
			// next one is asked, and null comes back only when every manager is blank.
			if (!StringUtil.isBlank(strResult))
				return strResult;
		}

		return null;
	}

	public String getCode(String group, String key) {

		// 순차적으로 호출
		String strResult;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			ICodeManager manager = (ICodeManager) iterator.next();
			strResult = manager.getCode(group, key);
			if (!StringUtil.isBlank(strResult))
				return strResult;
		}

		return null;
	}

	public String getCodeKey(String group, String code, String subCode, JexLANG lang) {

		// 순차적으로 호출
		String strResult;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			ICodeManager manager = (ICodeManager) iterator.next();
			strResult = manager.getCodeKey(group, code, subCode, lang);
			if (!StringUtil.isBlank(strResult))
				return strResult;
		}

		return null;
	}

	public String getCodeKey(String group, String code, String subCode) {

		// 순차적으로 호출
		String strResult;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			ICodeManager manager = (ICodeManager) iterator.next();
			strResult = manager.getCodeKey(group, code, subCode);
			if (!StringUtil.isBlank(strResult))
				return strResult;
		}

		return null;
	}

	public Iterator<String> getKeys(String group) {

		// 순차적으로 호출
		Iterator<String> result = null;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			ICodeManager manager = (ICodeManager) iterator.next();
			result = manager.getKeys(group);
			// With managers A and B, where A yields an empty iterator and B yields null, the
			// result is B's null. An empty iterator from the last manager is returned as is.
			if ((result != null) && (result.hasNext())) // 가장 먼저 나온 iterator
				return result;
		}

		return result;
	}

	public String getSubCode(String group, String id, JexLANG lang) {

		// 순차적으로 호출
		String strResult;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			ICodeManager manager = (ICodeManager) iterator.next();
			strResult = manager.getSubCode(group, id, lang);
			if (!StringUtil.isBlank(strResult))
				return strResult;
		}

		return null;
	}

	public String getSubCode(String group, String id) {

		// 순차적으로 호출
		String strResult;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			ICodeManager manager = (ICodeManager) iterator.next();
			strResult = manager.getSubCode(group, id);
			if (!StringUtil.isBlank(strResult))
				return strResult;
		}

		return null;
	}

	public Map<String, Map<String, String[]>> getCodeGroup(String group) {

		// 순차적으로 호출
		Map<String, Map<String, String[]>> result = null;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			ICodeManager manager = (ICodeManager) iterator.next();
			result = manager.getCodeGroup(group);
			// An empty map is treated like a miss, so a manager holding the group with no codes
			// does not hide a later manager that has them.
			if ((result != null) && (result.size() > 0)) // 가장 먼저 나온 map
				return result;
		}

		return null;
	}

	public Map<String, String[]> getCodeGroup(String group, String id) {

		// 순차적으로 호출
		Map<String, String[]> result = null;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			ICodeManager manager = (ICodeManager) iterator.next();
			result = manager.getCodeGroup(group, id);
			if ((result != null) && (result.size() > 0)) // 가장 먼저 나온 map
				return result;
		}

		return null;
	}

	public void clear() {

		// 순차적으로 호출
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			ICodeManager manager = (ICodeManager) iterator.next();
			// Unlike the lookups, this loop has no early exit, so every registered manager is
			// cleared.
			manager.clear();
		}
	}
}
