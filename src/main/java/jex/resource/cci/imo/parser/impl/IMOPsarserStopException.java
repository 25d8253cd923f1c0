package jex.resource.cci.imo.parser.impl;

/**
 * IMOParser에서 Parsing을 중단 시키기 위해 사용되는 Class 것으로 에러 메시지를 포함하지 않으며
 * runtime exception을 상속하여 compile 하지 않아도 throws 할수 있다.
 * 
 */
public class IMOPsarserStopException extends RuntimeException {

	private static final long serialVersionUID = 7572164046138082689L;

	public IMOPsarserStopException() {
		super();
	}

	public IMOPsarserStopException(String message) {
		super(message);
	}

	public IMOPsarserStopException(Throwable cause) {
		super(cause);
	}

	public IMOPsarserStopException(String message, Throwable cause) {
		super(message, cause);
	}

}
