package jex.exception;

/**
 * Batch 작업에서 강제로 프로세스 종료 처리를 하고자 할때 사용됨 <br/>
 */
public class JexBatchStopException extends Error {

	private static final long serialVersionUID = 1L;

	public JexBatchStopException(String code) {
		super(code);
	}

	public JexBatchStopException(String code, Throwable t) {
		super(code, t);
	}
}
