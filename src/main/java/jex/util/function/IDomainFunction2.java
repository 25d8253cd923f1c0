package jex.util.function;

import jex.data.item.DataItem;

public interface IDomainFunction2 extends IDomainFunction{
	
	/**
	 * complexValue 가 사용되는 function
	 * JSON 타입으로 데이터를 바꾸기 위해 동작된다.
	 * @param item     - DataItem 정보
	 * @param value    - 기존 value
	 * @return         - 바뀐 value
	 */
	public Object toJSON(DataItem item , String parentKey, Object value);
	
	/**
	 * complexValue 가 사용되는 function
	 * JexData 타입으로 데이터를 바꾸기 위해 동작된다.
	 * @param item     - DataItem 정보
	 * @param value    - 기존 value
	 * @return         - 바뀐 value
	 */
	public Object toJexData(DataItem item ,String parentKey, Object value);
}
