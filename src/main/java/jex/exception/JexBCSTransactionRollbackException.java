/*
 * Rollback exception subtype with no state or behaviour of its own. Each constructor passes its
 * arguments unchanged to the JexTransactionRollbackException constructor of the same shape, so all
 * code, message and cause handling belongs to that superclass.
 */
package jex.exception;

import jex.data.JexData;
import jex.data.JexDataList;

public class JexBCSTransactionRollbackException extends
		JexTransactionRollbackException {

	private static final long serialVersionUID = 1L;

	public JexBCSTransactionRollbackException(JexData data) {
		super(data);
	}

	public JexBCSTransactionRollbackException(JexDataList data) {
		super(data);
	}

	public JexBCSTransactionRollbackException(Throwable e) {
		super(e);
	}

	public JexBCSTransactionRollbackException(String code, String... msg) {
		super(code, msg);
	}

	public JexBCSTransactionRollbackException(String code, Throwable t) {
		super(code, t);
	}

	public JexBCSTransactionRollbackException(String code, Throwable t,
			String... msg) {
		super(code, t, msg);
	}
}
