package jex.net.socket.nio.listener;

import java.nio.channels.ByteChannel;

/**
 * Error Listener
 *
 */
public interface IErrorListener {
	/**
	 * NIO error
	 * @param socketChannel channel
	 * @param e Throwable
	 */
	public void error(final ByteChannel socketChannel, final Throwable e); 
}
