/*
 * Runtime exception for a resource that cannot be found; it adds nothing to JexRuntimeException,
 * whose constructors resolve code and message and notify the observer.
 */
package jex.exception;

/**
 * 리소스를 찾을수 없는 경우
 * 
 */
public class JexResourceNotFoundException extends JexRuntimeException {

	private static final long serialVersionUID = 1L;

	public JexResourceNotFoundException(Throwable e) {
		super(e);
	}

	public JexResourceNotFoundException(String code, String... msg) {
		super(code, msg);
	}

	public JexResourceNotFoundException(String code, Throwable t) {
		super(code, t);
	}

	public JexResourceNotFoundException(String code, Throwable t,
			String... msg) {
		super(code, t, msg);
	}
}
