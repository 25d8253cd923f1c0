/*
 * An exception type whose constructors pass an error code, plus optional message strings or a
 * cause, straight to JexRuntimeException.
 */
package jex.resource.cci.imo.parser.impl;

import jex.exception.JexRuntimeException;

/**
 * Message는 에러코드 임으로 별도 발생시키시 않아도 된다.
 * 
 */
public class RecordEndInterruptedException extends JexRuntimeException {

	private static final long serialVersionUID = 1L;
	
	public RecordEndInterruptedException(String code) {
		super(code);
	}
	
	/**
	 * A call with only a code picks the single-argument constructor, because Java tries
	 * non-varargs overloads first.
	 */
	public RecordEndInterruptedException(String code, String... msg) {
		super(code, msg);
	}
	
	public RecordEndInterruptedException(String code, Throwable t) {
		super(code, t);
	}
	
}
