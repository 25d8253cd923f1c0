package jex.net.socket.nio.ext;

import java.io.IOException;

/**
 * NIO Timeout Channel
 */
public class NIOTimeoutChannel {
	/** NIO channel */
	NIOChannel _channel = null;

	/**
	 * constructor
	 * @param channel NIO channel
	 */
	NIOTimeoutChannel(NIOChannel channel ) {
		this._channel = channel;
	}

	/**
	 * NIO channel
	 * @return NIO channel
	 */
	protected NIOChannel getChannel() {
		return this._channel;
	}
	
	/**
	 * check timeout
	 * @return check polling 
	 * @throws IOException IO error
	 */
	protected boolean checkTimeout() throws IOException {
		return _channel.getAdapter().checkPolling(_channel);
	}
	
	/**
	 * this status to string
	 */
	@Override
	public String toString() {
		return super.toString() + "@" + getChannel();
	}
}
