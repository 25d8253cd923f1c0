/*
 * Plain value holder, not a Throwable, for one nested error entry with a normalised code and a
 * message, as kept in a JexBIZException's sub-exception list. Constructors copy from an
 * IJexExceptionInfo, resolve the message from the code and user arguments through ErrorManager, or
 * read error attributes from JexData or JexDataList; none of them calls the exception observer.
 * Public setters let an instance built empty be filled afterwards, as JexBIZException does for map
 * entries.
 */
package jex.exception;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.sys.ErrorManager;
import jex.util.DomainUtil;
import jex.util.StringUtil;

/**
 * 중첩 예외 처리용 클래스 <br/>
 * Error 코드 및 다국어 처리를 위한 메시지 처리<br/>
 * 
 * 예외 객체(e)만 전달되고 그 예외가 IJexExceptionInfo인 경우는
 * 전달된 예외(e)의 코드 및 메시지를 사용함
 */
public class JexSubException {

	private String _strCode = null;
	private String _strMessage = null;

	private String[] _straUserMsg = null;

	public JexSubException() {
	};

	public JexSubException(Throwable e) {
		// A null cause or one that is not an IJexExceptionInfo leaves code and message null.
		if (e instanceof IJexExceptionInfo) {
			IJexExceptionInfo je = (IJexExceptionInfo) e;
			setCode(je.getCode());
			setMessage(je.getMessage());
		}
	}

	public JexSubException(String code, String... msg) {
		setCode(code);
		setUserMessage(msg);
		processMessage();
	}

	public JexSubException(String code, Throwable t) {
		// The cause is not stored; only the code drives the message.
		setCode(code);
		processMessage();
	}

	public JexSubException(String code, Throwable t, String... msg) {
		setCode(code);
		setUserMessage(msg);
		processMessage();
	}

	public JexSubException(JexData data) {
		setCode((data.getAttribute("_ERROR_CODE_") != null) ? (String) data
				.getAttribute("_ERROR_CODE_") : DomainUtil.getErrorCode(data));
		setMessage((data.getAttribute("_ERROR_MESSAGE_") != null) ? (String) data
				.getAttribute("_ERROR_MESSAGE_") : DomainUtil
				.getErrorMessage(data));
		// Only a blank message is looked up, and no user arguments exist on this path.
		if (StringUtil.isBlank(getMessage())) {
			processMessage();
		}
	}

	public JexSubException(JexDataList<?> data) {
		setCode((data.getAttribute("_ERROR_CODE_") != null) ? (String) data
				.getAttribute("_ERROR_CODE_") : DomainUtil.getErrorCode(data));
		setMessage((data.getAttribute("_ERROR_MESSAGE_") != null) ? (String) data
				.getAttribute("_ERROR_MESSAGE_") : DomainUtil
				.getErrorMessage(data));
		if (StringUtil.isBlank(getMessage())) {
			processMessage();
		}
	}

	protected void processMessage() {
		setMessage(ErrorManager.getErrorMessage(getCode(), null,
				getUserMessage()));
	}

	public void setMessage(String msg) {
		_strMessage = msg;
	}

	public void setCode(String code) {
		// Every code, including those set by JexBIZException.addSubExcepion, goes through
		// toSiteErrorCode.
		_strCode = ErrorManager.toSiteErrorCode(code);
	}

	public void setUserMessage(String... msg) {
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
}
