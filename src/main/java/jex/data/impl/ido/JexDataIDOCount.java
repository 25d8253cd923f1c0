package jex.data.impl.ido;

import jex.data.util.JexDataUtil;

/**
 * 처리 건수(INSERT/UPDATE/DELETE update count)를 담는 IDO 출력 데이터.<br>
 * 건수는 결과 건수 속성(_RESULT_COUNT_, DomainUtil.getResultCount)으로 보관한다.
 */
public class JexDataIDOCount extends JexDataOutIDO {

	private static final long serialVersionUID = 1L;

	public JexDataIDOCount(String id, int count) {
		_setId(id);
		setCount(count);
	}

	/** 처리 건수 설정 */
	public void setCount(int count) {
		setAttribute(JexDataUtil.KEY_RESULT_COUNT, count);
	}
}
