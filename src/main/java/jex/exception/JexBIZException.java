/*
 * Checked business exception that carries a site error code, a resolved message and optional
 * nested JexSubException entries. Code and message come from explicit arguments, from a wrapped
 * IJexExceptionInfo, or from error attributes on a Map, JexData or JexDataList. Every code passes
 * through ErrorManager.toSiteErrorCode, and a missing message is looked up from ErrorManager with
 * the user message arguments. Constructors given a non-null cause report this exception to the
 * class manager's exception observer, except the Throwable-only constructor when that cause is
 * already an IJexExceptionInfo. Outside debug mode, stack printing shrinks to one summary line or
 * nothing.
 */
package jex.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.sys.ErrorManager;
import jex.sys.JexSystem;
import jex.util.DomainUtil;
import jex.util.StringUtil;

/**
 * 비지니스 예외 처리용 클래스 <br/>
 * Error 코드 및 다국어 처리를 위한 메시지 처리<br/>
 * 
 * 예외 객체(e)만 전달되고 그 예외가 IJexExceptionInfo인 경우는
 * 전달된 예외(e)의 코드 및 메시지를 사용함
 */
public class JexBIZException extends Exception implements IJexExceptionInfo2 {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the value already converted by ErrorManager.toSiteErrorCode in setCode, so it can
	 * differ from the code passed in.
	 */
	private String _strCode = null;
	private String _strMessage = null;
	/**
	 * Arguments handed to ErrorManager.getErrorMessage when the message is resolved; null unless a
	 * varargs constructor set them.
	 */
	private String[] _straUserMsg = null;
	/**
	 * Created lazily on the first added entry; null means none, which the getters treat as size
	 * zero.
	 */
	private List<JexSubException> _listSubException = null;

	public JexBIZException(Throwable e) {
		super(e);
		// A wrapped framework exception lends its code and message and the observer is not called;
		// a null cause leaves code and message null and reports nothing.
		if (e instanceof IJexExceptionInfo) {
			IJexExceptionInfo je = (IJexExceptionInfo) e;
			setCode(je.getCode());
			setMessage(je.getMessage());
		} else if (e != null) {
			notiManager();
		}
	}

	public JexBIZException(String code, String... msg) {
		// The Throwable detail message becomes the code, but getMessage is overridden and returns
		// the text resolved by processMessage; this constructor never calls the observer.
		super(code);
		setCode(code);
		setUserMessage(msg);
		processMessage();
	}

	public JexBIZException(String code, Throwable t) {
		super(t);
		setCode(code);
		processMessage();
		if (t != null) {
			notiManager();
		}
	}

	public JexBIZException(String code, Throwable t, String... msg) {
		super(t);
		setCode(code);
		setUserMessage(msg);
		processMessage();
		if (t != null) {
			notiManager();
		}
	}

	@SuppressWarnings("unchecked")
	public JexBIZException(Map<?, ?> data) {
		// If DomainUtil finds no attribute map, nothing is set: code, message and cause stay null
		// and the observer is not called.
		Map<String, Object> att = DomainUtil.getAttribute((Map<Object, Object>) data);
		if (att != null) {
			Throwable t = (att.get("ERROR_THROWABLE_") instanceof Throwable) ? (Throwable) att.get("ERROR_THROWABLE_")
					: null;
			// The implicit no-argument super constructor left the cause unset, so initCause can be
			// called once here.
			if (t != null)
				initCause(t);
			// An explicit _ERROR_CODE_ attribute wins over DomainUtil.getErrorCode; a non-String
			// value there throws ClassCastException.
			setCode((att.get("_ERROR_CODE_") != null) ? (String) att
					.get("_ERROR_CODE_") : DomainUtil.getErrorCode(data));
			setMessage((att.get("_ERROR_MESSAGE_") != null) ? (String) att
					.get("_ERROR_MESSAGE_") : DomainUtil.getErrorMessage(data));
			if (att.get("_ERROR_SUB_") instanceof List) {
				addSubExcepion((List<?>) att.get("_ERROR_SUB_"));
			}
			// Only a blank message falls back to ErrorManager, and user messages are null on this
			// path.
			if (StringUtil.isBlank(getMessage())) {
				processMessage();
			}
			if (t != null) {
				notiManager();
			}
		}
	}

	public JexBIZException(JexData data) {
		// Reads the same attributes as the Map constructor but through data.getAttribute, so a
		// null data throws NullPointerException before any field is set.
		this((data.getAttribute("_ERROR_CODE_") != null) ? (String) data
				.getAttribute("_ERROR_CODE_") : DomainUtil.getErrorCode(data),
				(data.getAttribute("_ERROR_MESSAGE_") != null) ? (String) data
						.getAttribute("_ERROR_MESSAGE_") : DomainUtil
						.getErrorMessage(data),
				(data.getAttribute("ERROR_THROWABLE_") instanceof Throwable) ? (Throwable) data
						.getAttribute("ERROR_THROWABLE_") : null,
				(data.getAttribute("_ERROR_SUB_") instanceof List) ? (List<?>) data
						.getAttribute("_ERROR_SUB_") : null);
	}

	public JexBIZException(JexDataList<?> data) {
		this((data.getAttribute("_ERROR_CODE_") != null) ? (String) data
				.getAttribute("_ERROR_CODE_") : DomainUtil.getErrorCode(data),
				(data.getAttribute("_ERROR_MESSAGE_") != null) ? (String) data
						.getAttribute("_ERROR_MESSAGE_") : DomainUtil
						.getErrorMessage(data),
				(data.getAttribute("ERROR_THROWABLE_") instanceof Throwable) ? (Throwable) data
						.getAttribute("ERROR_THROWABLE_") : null,
				(data.getAttribute("_ERROR_SUB_") instanceof List) ? (List<?>) data
						.getAttribute("_ERROR_SUB_") : null);
	}

	protected JexBIZException(String code, String msg, Throwable t,
			List<?> subExe) {
		super(t);
		setCode(code);
		setMessage(msg);
		if (StringUtil.isBlank(getMessage())) {
			processMessage();
		}
		// Sub-entries are added after the message is settled, and the observer is called last so
		// it sees code, message and sub-entries already set.
		addSubExcepion(subExe);
		if (t != null) {
			notiManager();
		}
	}

	/**
	 * Turns each Map element into a JexSubException from its _C_ and _M_ keys and skips other
	 * elements; String.valueOf turns a missing key into the text "null", and that code still
	 * passes through toSiteErrorCode.
	 */
	@SuppressWarnings("unchecked")
	protected void addSubExcepion(List<?> subExe) {
		if (subExe == null || subExe.size() <= 0)
			return;
		for (Object obj : subExe) {
			if (obj instanceof Map) {
				Map<String, Object> json = (Map<String, Object>) obj;
				JexSubException je = new JexSubException();
				je.setCode(String.valueOf(json.get("_C_")));
				je.setMessage(String.valueOf(json.get("_M_")));
				addSubExcepion(je);
			}
		}
	}

	public int getErrorType() {
		return ERROR_TYPE_BIZ;
	}

	/**
	 * Resolves from the current code and user messages, so setCode and setUserMessage must run
	 * before it.
	 */
	protected void processMessage() {
		setMessage(ErrorManager.getErrorMessage(getCode(), null,
				getUserMessage()));
	}

	protected void setMessage(String msg) {
		_strMessage = msg;
	}

	protected void setCode(String code) {
		_strCode = ErrorManager.toSiteErrorCode(code);
	}

	protected void setUserMessage(String... msg) {
		_straUserMsg = msg;
	}

	public void addSubExcepion(JexSubException e) {
		if (e == null)
			return;
		if (_listSubException == null)
			_listSubException = new LinkedList<JexSubException>();
		_listSubException.add(e);
	}

	public void removeSubException(JexSubException e) {
		if (_listSubException == null)
			return;
		_listSubException.remove(e);
	}

	/**
	 * An index outside 0 to size-1 is ignored rather than throwing.
	 */
	public void removeSubException(int n) {
		if (_listSubException == null || n < 0 || _listSubException.size() <= n)
			return;
		_listSubException.remove(n);
	}

	public int getSubExceptionSize() {
		return (_listSubException == null) ? 0 : _listSubException.size();
	}

	/**
	 * An index outside 0 to size-1 returns null rather than throwing.
	 */
	public JexSubException getSubException(int n) {
		if (_listSubException == null || n < 0 || _listSubException.size() <= n)
			return null;
		return _listSubException.get(n);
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

	@Override
	public String getLocalizedMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(getCode());
		if (getMessage() != null) {
			sb.append(" ").append(getMessage());
		}
		if (_listSubException != null) {
			for (JexSubException e : _listSubException) {
				sb.append("\n\tSub[").append(e.getCode()).append("][")
						.append(e.getMessage()).append("] ");
			}
		}
		return sb.toString();
	}

	public boolean isBIZException() {
		return true;
	}

	public void printStackTrace() {
		printStackTrace(System.err);
	}

	/**
	 * 디버그 모드에서만 전체 스택 메시지 출력
	 */
	public void printStackTrace(PrintStream s) {
		// Debug mode prints the full trace; otherwise one summary line from toStringStackTrace is
		// printed only when business error messages are enabled, and nothing at all when they are
		// not.
		if (JexSystem.isDebugMode()) {
			super.printStackTrace(s);
		} else if (JexSystem.isViewBizErrorMsg()) {
			s.println(toStringStackTrace());
		}
	}

	/**
	 * 디버그 모드에서만 전체 스택 메시지 출력
	 */
	public void printStackTrace(PrintWriter s) {
		// Same rule as the PrintStream overload.
		if (JexSystem.isDebugMode()) {
			super.printStackTrace(s);
		} else if (JexSystem.isViewBizErrorMsg()) {
			s.println(toStringStackTrace());
		}
	}

	protected String toStringStackTrace() {
		StringBuilder sb = new StringBuilder();
		// Picks the first frame whose class name does not contain JexExceptionManager, or the top
		// frame when every frame matches; an empty trace gives an empty first bracket. Output is
		// Business Error [frame][code][message], with code and message from ErrorManager for this
		// exception, then a tab-prefixed Sub[code][message] per entry.
		StackTraceElement[] elements = super.getStackTrace();
		StackTraceElement ele = null;
		if (elements != null && elements.length > 0) {
			for (StackTraceElement element : elements) {
				if (element.getClassName().indexOf("JexExceptionManager") == -1) {
					ele = element;
					break;
				}
			}
			if (ele == null) {
				ele = elements[0];
			}
		}

		sb.append("Business Error [");
		if (ele != null) {
			sb.append(ele.toString()).append("][");
		} else {
			sb.append("][");
		}
		sb.append(ErrorManager.getJexErrorCode(this)).append("][")
				.append(ErrorManager.getJexErrorMessage(this)).append("]");

		if (_listSubException != null) {
			for (JexSubException e : _listSubException) {
				sb.append("\t Sub[").append(e.getCode()).append("][")
						.append(e.getMessage()).append("]");
			}
		}

		return sb.toString();
	}

	public boolean isErrorTranaction() {
		return true;
	}

	/**
	 * ClassManager와 ExceptionObserver가 있는 경우에만
	 * ExceptionObserver를 동작시킴
	 */
	public void notiManager() {
		// Constructors call this, so the observer receives the exception before any subclass
		// constructor body has run.
		if (JexSystem.getClassManager() != null
				&& JexSystem.getClassManager().getExceptionObserver() != null) {
			JexSystem.getClassManager().getExceptionObserver().process(this);
		}
	}
}
