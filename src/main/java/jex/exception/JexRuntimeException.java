/*
 * Carries a site-form error code, optional user message arguments and a resolved message for
 * system-level runtime failures. Each constructor sets the code, then either copies the message
 * from a wrapped IJexExceptionInfo or builds it through ErrorManager, and last passes the finished
 * instance to the exception observer.
 */
package jex.exception;

import jex.sys.ErrorManager;
import jex.sys.JexSystem;

/**
 * 시스템 예외 처리용 클래스 <br/>
 * Error 코드 및 다국어 처리를 위한 메시지 처리<br/>
 * 
 * 예외 객체(e)만 전달되고 그 예외가 IJexExceptionInfo인 경우는
 * 전달된 예외(e)의 코드 및 메시지를 사용함
 */
public class JexRuntimeException extends RuntimeException implements
		IJexExceptionInfo {

	private static final long serialVersionUID = 1L;

	private String _strCode = null;
	private String[] _straUserMsg = null;
	private String _strMessage = null;

	public JexRuntimeException(Throwable e) {
		super(e);
		// A wrapped IJexExceptionInfo keeps its own code and message; any other cause gets the
		// fixed generic code.
		if (e instanceof IJexExceptionInfo) {
			IJexExceptionInfo je = (IJexExceptionInfo) e;
			setCode(je.getCode());
			setMessage(je.getMessage());
		} else {
			setCode("JEXS0000000");
			processMessage();
		}
		notiManager();
	}

	public JexRuntimeException(String code, String... msg) {
		super(code);
		setCode(code);
		// User arguments must be stored before processMessage, which reads them through
		// getUserMessage when building the message.
		setUserMessage(msg);
		processMessage();
		notiManager();
	}

	public JexRuntimeException(String code, Throwable t) {
		super(t);
		setCode(code);
		processMessage();
		notiManager();
	}

	public JexRuntimeException(String code, Throwable t, String... msg) {
		super(t);
		setCode(code);
		setUserMessage(msg);
		processMessage();
		notiManager();
	}

	public int getErrorType() {
		return ERROR_TYPE_SYSTEM;
	}

	protected void processMessage() {
		setMessage(ErrorManager.getErrorMessage(getCode(), null,
				getUserMessage()));
	}

	protected void setMessage(String msg) {
		_strMessage = msg;
	}

	protected void setCode(String code) {
		// The code is kept in its site form, so getCode may differ from the value passed in.
		_strCode = ErrorManager.toSiteErrorCode(code);
	}

	protected void setUserMessage(String... msg) {
		_straUserMsg = msg;
	}

	public String[] getUserMessage() {
		return _straUserMsg;
	}

	public String getCode() {
		return _strCode;
	}

	public String getMessage() {
		return _strMessage;
	}

	public String getLocalizedMessage() {
		// With no resolved message only the code is returned; otherwise the code and message
		// joined by a space.
		if (getMessage() == null)
			return getCode();
		return getCode() + " " + getMessage();
	}

	public boolean isBIZException() {
		return false;
	}

	public boolean isErrorTranaction() {
		return true;
	}

	/**
	 * ClassManager와 ExceptionObserver가 있는 경우에만
	 * ExceptionObserver를 동작시킴
	 */
	public void notiManager() {
		if (JexSystem.getClassManager() != null
				&& JexSystem.getClassManager().getExceptionObserver() != null) {
			JexSystem.getClassManager().getExceptionObserver().process(this);
		}
	}
}
