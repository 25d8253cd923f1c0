/*
 * SQLException wrapper that keeps the original SQLException and the input JexData. SQL state,
 * vendor error code and the next-exception chain are read from the wrapped exception, and the
 * message is built from a fixed framework code.
 */
package jex.exception;

import java.sql.SQLException;

import jex.data.JexData;
import jex.sys.ErrorManager;
import jex.sys.JexSystem;

/**
 * SQL 예외 처리용 클래스 <br/>
 * 원래의 SQLException과 입력 데이터를 보관하고
 * 에러 코드에 해당하는 메시지를 제공함
 */
public class JexSQLException extends SQLException implements
		IJexExceptionInfo {

	private JexData _input = null;
	private SQLException _sqlException = null;

	private static final long serialVersionUID = -7190190607443852599L;

	public JexSQLException(SQLException e, JexData input) {
		// The implicit no-argument super constructor leaves the cause unset, so initCause records
		// the wrapped exception here.
		initCause(e);
		_sqlException = e;
		_input = input;
		notiManager();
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

	public JexData getInputData() {
		return _input;
	}

	public String getMessage() {
		// The wrapped exception's own text is left out: the result is an optional ID prefix from
		// the input's _getId followed by ErrorManager's message for the fixed code.
		StringBuilder sbMessage = new StringBuilder();
		if (getInputData() != null)
			sbMessage.append("ID[").append(getInputData()._getId())
					.append("] ");

		sbMessage.append(ErrorManager.getErrorMessage(getCode()));

		return sbMessage.toString();
	}

	public String getSQLState() {
		if (_sqlException != null)
			return _sqlException.getSQLState();
		else
			return super.getSQLState();
	}

	public int getErrorCode() {
		if (_sqlException != null)
			return _sqlException.getErrorCode();
		else
			return super.getErrorCode();
	}

	public SQLException getNextException() {
		if (_sqlException != null)
			return _sqlException.getNextException();
		else
			return super.getNextException();
	}

	public synchronized void setNextException(SQLException ex) {
		// The link is stored on both the wrapped exception and this one; getNextException reads
		// only the wrapped one when it exists.
		if (_sqlException != null)
			_sqlException.setNextException(ex);

		super.setNextException(ex);
	}

	public int getErrorType() {
		return ERROR_TYPE_SYSTEM;
	}

	public String getCode() {
		return "JEXD3000000";
	}

	public boolean isBIZException() {
		return false;
	}

	public boolean isErrorTranaction() {
		return true;
	}
}
