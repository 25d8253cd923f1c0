/*
 * Keeps data in an in-memory list read through a cursor that starts at -1, before the first
 * element. next advances while elements remain and otherwise parks the cursor at the list size, so
 * get returns null both before the first next and after the end. mark and reset save and restore
 * the raw cursor value.
 */
package jex.data.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.json.JSONArray;
import jex.resource.ResourceSpec;

/**
 * add() 로 구성하는 JexDataList (처음부터 다시 읽기, mark/reset 지원)
 */
public class JexDataRecordList<T extends JexData> implements JexDataList<T>, Serializable {

	private static final long serialVersionUID = 1L;

	protected List<T> _list = new ArrayList<T>();

	/**
	 * -1 means before the first element; the list size means past the end.
	 */
	private int _nCursor = -1;

	private int _nMark = -1;

	private Map<String, Object> _mapAttribute = new HashMap<String, Object>();

	public void add(T data) {
		_list.add(data);
	}

	public int size() {
		return _list.size();
	}

	public void beforeFirst() {
		_nCursor = -1;
	}

	public boolean isBeforeFirst() {
		return _nCursor < 0;
	}

	public boolean next() {
		if (_nCursor + 1 >= _list.size()) {
			// Parking at size keeps get returning null after the end.
			_nCursor = _list.size();
			return false;
		}
		_nCursor++;
		return true;
	}

	public boolean hasNext() {
		return _nCursor + 1 < _list.size();
	}

	public T get() {
		return _nCursor >= 0 && _nCursor < _list.size() ? _list.get(_nCursor) : null;
	}

	public boolean isSupportPrevious() {
		return true;
	}

	public boolean isMarkSupported() {
		return true;
	}

	public void mark() {
		_nMark = _nCursor;
	}

	public void reset() {
		// Without an earlier mark this returns to before the first element.
		_nCursor = _nMark;
	}

	public ResourceSpec _getSpec() {
		// The first element's spec stands for the whole list; an empty list gives null.
		return _list.isEmpty() ? null : _list.get(0)._getSpec();
	}

	public Object getAttribute(String key) {
		return _mapAttribute.get(key);
	}

	public void setAttribute(String key, Object value) {
		_mapAttribute.put(key, value);
	}

	public JSONArray toJSON() {
		JSONArray result = new JSONArray();
		for (T data : _list) {
			result.add(data.toJSON());
		}
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName()).append(_list).append(_mapAttribute).toString();
	}
}
