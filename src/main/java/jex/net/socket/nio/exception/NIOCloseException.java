/*
 * Signals an operation on an NIO channel that is already closed, or that closed while in use.
 */
package jex.net.socket.nio.exception;

import java.io.IOException;

public class NIOCloseException extends IOException {

	private static final long serialVersionUID = 3016280455697561611L;

	public NIOCloseException() {
		super();
	}

	public NIOCloseException(String message) {
		super(message);
	}

}
