package jex.exception;

import jex.data.JexData;
import jex.data.JexDataList;

/**
 * 외부 시스템 연동 예외 처리용 클래스 <br/>
 * Error 코드 및 다국어 처리를 위한 메시지 처리<br/>
 * 
 * 예외 객체(e)만 전달되고 그 예외가 IJexExceptionInfo인 경우는
 * 전달된 예외(e)의 코드 및 메시지를 사용함
 */
public class JexHostException extends JexBIZException {

	private static final long serialVersionUID = -6385294560908832478L;

	public JexHostException(Throwable e) {
		super(e);
	}

	public JexHostException(String code, String... msg) {
		super(code, msg);
	}

	public JexHostException(String code, Throwable t) {
		super(code, t);
	}

	public JexHostException(String code, Throwable t, String... msg) {
		super(code, t, msg);
	}

	public JexHostException(JexData data) {
		super(data);
	}

	public JexHostException(JexDataList data) {
		super(data);
	}

	public boolean isErrorTranaction() {
		return false;
	}
}
