package jex.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 호출된 메소드의 추적형태출력.
 * 시스템에 문제가 있지 않는 로그성 메시지를 좀더 세부적으로 표시해 준다. (Level : info)
 * 서비스가 문제 없이 동작하고 있어 에러가 아니지만 좀더 상세한 정보가 필요할 때
 * 로그메시지를 기록함으로써 좀더 상세한 참조정보가 가능하다.
 * 
 * 사용방법 : AppLogger.getLog().info(new CallTrace("추적정보메시지"));
 */

public class CallTrace extends Throwable {

	private static final long serialVersionUID = 6620336663501117972L;

	/** 추가된 메시지 */
	private String _strMessage = null;

	public CallTrace() {
		this(new Object[] { null });
	}

	/**
	 * 로그메시지를 기록
	 * 
	 * @param obj
	 *            - 메시지
	 */
	public CallTrace(Object... obj) {
		super("");
		_strMessage = StringUtil.append(obj).insert(0, "CallTrace not error :: ").toString();
	}


	/**
	 * 표준출력
	 */
	public void printStackTrace() {
		printStackTrace(System.out);
	}

	/**
	 * 추가된 메시지 출력
	 */
	@Override
	public String getMessage() {
		return _strMessage;
	}

	/**
	 * 호출된 메소드의 정보출력.
	 */
	public void printStackTrace(PrintStream s) {
		s.println(this.getMessage());
		StackTraceElement[] trace = getStackTrace();

		for (int i = 0; i < trace.length; i++) {
			s.println("    -> " + trace[i]);
		}

	}

	/**
	 * 호출된 메소드의 정보출력.
	 */
	public void printStackTrace(PrintWriter s) {
		s.println(this.getMessage());
		StackTraceElement[] trace = getStackTrace();

		for (int i = 0; i < trace.length; i++) {
			s.println("    -> " + trace[i]);
		}

	}

}
