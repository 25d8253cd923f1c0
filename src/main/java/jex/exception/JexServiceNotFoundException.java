/*
 * Runtime exception for a service or method that is not registered; it adds nothing to
 * JexRuntimeException, so construction still resolves code and message and calls the observer.
 */
package jex.exception;

/**
 * 등록된 서비스/메소드를 찾을수 없는 경우
 * 
 */
public class JexServiceNotFoundException extends JexRuntimeException {

	private static final long serialVersionUID = 2778035680359329612L;

	public JexServiceNotFoundException(Throwable e) {
		super(e);
	}

	public JexServiceNotFoundException(String code, String... msg) {
		super(code, msg);
	}

	public JexServiceNotFoundException(String code, Throwable t) {
		super(code, t);
	}

	public JexServiceNotFoundException(String code, Throwable t,
			String... msg) {
		super(code, t, msg);
	}
}
