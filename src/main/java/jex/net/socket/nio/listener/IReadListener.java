package jex.net.socket.nio.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;

/**
 * Read Listener
 *
 */
public interface IReadListener {
	/**
	 * NIO Read
	 * @param channel socket channel
	 * @throws IOException IO error
	 */
	public void read(final ByteChannel channel) throws IOException;
}
