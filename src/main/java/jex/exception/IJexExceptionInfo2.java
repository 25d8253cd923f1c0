/*
 * Extends the exception contract with an indexed list of nested JexSubException entries.
 */
package jex.exception;

public interface IJexExceptionInfo2 extends IJexExceptionInfo {
	public void addSubExcepion(JexSubException e);

	public JexSubException getSubException(int n);

	public int getSubExceptionSize();
}
