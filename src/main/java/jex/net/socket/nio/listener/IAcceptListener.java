package jex.net.socket.nio.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;

/**
 * Accept Interface
 */
public interface IAcceptListener {
	/**
	 * accept
	 * @param channel socket channel
	 * @throws IOException IO error
	 */
	public void accept(final ByteChannel channel) throws IOException;
}
