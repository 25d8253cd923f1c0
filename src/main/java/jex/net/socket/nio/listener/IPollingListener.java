package jex.net.socket.nio.listener;

import java.nio.channels.ByteChannel;

/**
 * session polling
 */
public interface IPollingListener {
	/**
	 * session polling
	 * @param channel ByteChannel
	 * @return session polling(true), close(false)
	 */
	public boolean checkPolling(final ByteChannel channel);
}
