package jex.util.function;

import java.util.Map;

import jex.data.item.DataItemForIMO;

/**
 * 도메인에 Function 을 구현하고 싶을때 이 interface 를 사용한다.<br>
 */
public interface IDomainFunction {

	/**
	 * Function 을 초기화 한다.
	 * @param att
	 */
	public abstract void initialize(Map<String, String> att);
	
	/**
	 * JexData 가 사용되었을대 적용되는 interceptor func 에서 데이터가 쓰여지기전에 동작되는 function
	 * @param offset    - 현재 offset 값
	 * @param item      - DataItem 정보
	 * @param input     - 메세지 Writing 또는 Reading 될 값
	 * @return          - 메세지 Writing 또는 Reading 될 값 으로 리턴 하면 value 값이 바뀜
	 */
	public abstract Object beforeFunction(int offset, DataItemForIMO item, Object input);
	
	/**
	 * JexData 가 사용되었을대 적용되는 interceptor func 에서 데이터가 쓰여진 후 에 동작되는 function
	 * @param buff      - 메세지 데이터 ( 기본형식으로 넘어온 데이터로 이부분을 변형 하면 변형된 값이 쓰여짐)
	 * @return
	 */
	public abstract byte[] afterFunction(byte[] buff);
}
