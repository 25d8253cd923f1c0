/*
 * Common contract for the framework's exceptions: an error type constant, a site error code, a
 * message, business and transaction flags, and stack trace printing.
 */
package jex.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

public interface IJexExceptionInfo {
	/**
	 * Shown implementations return only ERROR_TYPE_SYSTEM or ERROR_TYPE_BIZ from getErrorType.
	 */
	public static final int ERROR_TYPE_SYSTEM = 0x00;
	public static final int ERROR_TYPE_BIZ = 0x01;
	public static final int ERROR_TYPE_TRANSACTION_ROLLBACK = 0x02;
	public static final int ERROR_TYPE_ETC = 0x04;

	public int getErrorType();

	public String getCode();

	public String getMessage();

	public boolean isBIZException();

	public boolean isErrorTranaction();

	public void printStackTrace();

	public void printStackTrace(PrintStream s);

	public void printStackTrace(PrintWriter s);
}
