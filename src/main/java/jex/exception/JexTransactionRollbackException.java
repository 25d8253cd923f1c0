package jex.exception;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;

/**
 * 비지니스 예외 처리용 클래스(트랜잭션 롤백) <br/>
 * Error 코드 및 다국어 처리를 위한 메시지 처리<br/>
 * 
 * 예외 객체(e)만 전달되고 그 예외가 IJexExceptionInfo인 경우는
 * 전달된 예외(e)의 코드 및 메시지를 사용함
 */
public class JexTransactionRollbackException extends JexBIZException {

	private static final long serialVersionUID = 1L;

	public JexTransactionRollbackException(JexData data) {
		super(data);
	}

	public JexTransactionRollbackException(JexDataList data) {
		super(data);
	}

	public JexTransactionRollbackException(Throwable e) {
		super(e);
	}

	public JexTransactionRollbackException(String code, String... msg) {
		super(code, msg);
	}

	public JexTransactionRollbackException(String code, Throwable t) {
		super(code, t);
	}

	public JexTransactionRollbackException(String code, Throwable t,
			String... msg) {
		super(code, t, msg);
	}

	public JexTransactionRollbackException(Map<?, ?> data) {
		super(data);
	}

	public int getErrorType() {
		return super.getErrorType() | ERROR_TYPE_TRANSACTION_ROLLBACK;
	}
}
