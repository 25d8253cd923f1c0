package jex.data.impl;

import jex.data.JexData;

/**
 * index 로 접근 가능한 JexDataList (배치 입력 등)
 */
public class JexDataLinkedList<T extends JexData> extends JexDataRecordList<T> {

	private static final long serialVersionUID = 1L;

	public T get(int index) {
		return _list.get(index);
	}

	/** 담긴 데이터를 비우고 처음 상태로 되돌린다. */
	public void close() {
		_list.clear();
		beforeFirst();
	}
}
