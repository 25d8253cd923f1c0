/*
 * Accepts connections on a TLS server socket by wrapping each accepted socket channel in a TLS
 * channel built from the given SSL context, finishing its handshake, then registering it with a
 * reader.
 */
package jex.net.socket.nio.ssl;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Map;

import javax.net.ssl.SSLContext;

import jex.net.socket.nio.JexSSLServerSocket;
import jex.net.socket.nio.ext.NIOChannel;
import jex.net.socket.nio.ext.NIOReader;
import jex.net.socket.nio.ext.NIOServerAccepter;

public class NIOSSLSocketAccepter extends NIOServerAccepter {
	private SSLContext _sslcontext = null;
	public NIOSSLSocketAccepter(JexSSLServerSocket serversocket, SSLContext sslcontext,
			Map<String, Object> attribute) throws IOException {
		super(serversocket, attribute);
		_sslcontext = sslcontext;
	}

	@Override
	protected NIOChannel doHandshake(SocketChannel channel) throws IOException {
		// The base handshake runs first, but its returned channel is discarded; the caller
		// receives the TLS wrapper built on the same socket channel.
		super.doHandshake(channel);
		NIOSSLChannel sslchannel = NIOSSLChannel.getInstance(channel, _sslcontext, getServerSocket());
		sslchannel.doHandshake();
		return sslchannel;
	}

	@Override
	protected void register(NIOChannel nioChannel, NIOReader reader) throws IOException {
		// TLS 1.3 : client 의 첫 data 가 handshake 와 함께 읽혔으면 select 가 다시 알리지 않으므로 먼저 읽는다
		if (((NIOSSLChannel) nioChannel).hasNetData()) {
			nioChannel.getAdapter().read(nioChannel);
		}
		super.register(nioChannel, reader);
	}
}
