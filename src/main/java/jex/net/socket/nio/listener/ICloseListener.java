package jex.net.socket.nio.listener;

import java.nio.channels.ByteChannel;

/**
 * Close Listener
 *
 */
public interface ICloseListener {
	/**
	 * close
	 * @param channel socket channel
	 */
	public void close(final ByteChannel channel);
}
