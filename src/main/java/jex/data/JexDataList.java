package jex.data;

import jex.json.JSONArray;
import jex.resource.ResourceSpec;

/**
 * JexData 목록 (cursor 방식 : beforeFirst / next / get)
 */
public interface JexDataList<T extends JexData> {

	public void add(T data);

	/** cursor 를 처음 이전으로 이동 */
	public void beforeFirst();

	public boolean isBeforeFirst();

	/** 다음 데이터로 이동, 없으면 false */
	public boolean next();

	/** 다음 데이터 존재 여부 */
	public boolean hasNext();

	/** 현재 cursor 의 데이터 */
	public T get();

	/** beforeFirst() 로 처음부터 다시 읽을 수 있는지 여부 */
	public boolean isSupportPrevious();

	public boolean isMarkSupported();

	/** 현재 위치 저장 */
	public void mark();

	/** mark() 위치로 이동 */
	public void reset();

	public ResourceSpec _getSpec();

	public Object getAttribute(String key);

	public void setAttribute(String key, Object value);

	public JSONArray toJSON();
}
