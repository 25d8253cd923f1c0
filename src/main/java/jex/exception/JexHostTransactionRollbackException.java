package jex.exception;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;

/**
 * 외부 시스템 연동 예외 처리용 클래스(트랜잭션 롤백) <br/>
 * Error 코드 및 다국어 처리를 위한 메시지 처리<br/>
 * 
 * 예외 객체(e)만 전달되고 그 예외가 IJexExceptionInfo인 경우는
 * 전달된 예외(e)의 코드 및 메시지를 사용함
 */
public class JexHostTransactionRollbackException extends
		JexTransactionRollbackException {

	private static final long serialVersionUID = -117932180637310527L;

	public JexHostTransactionRollbackException(JexData data) {
		super(data);
	}

	public JexHostTransactionRollbackException(JexDataList data) {
		super(data);
	}

	public JexHostTransactionRollbackException(Throwable e) {
		super(e);
	}

	public JexHostTransactionRollbackException(String code, String... msg) {
		super(code, msg);
	}

	public JexHostTransactionRollbackException(String code, Throwable t) {
		super(code, t);
	}

	public JexHostTransactionRollbackException(String code, Throwable t,
			String... msg) {
		super(code, t, msg);
	}

	public JexHostTransactionRollbackException(Map<?, ?> data) {
		super(data);
	}

	public boolean isErrorTranaction() {
		return false;
	}
}
