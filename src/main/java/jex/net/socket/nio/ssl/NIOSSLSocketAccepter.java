package jex.net.socket.nio.ssl;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Map;

import javax.net.ssl.SSLContext;

import jex.net.socket.nio.JexSSLServerSocket;
import jex.net.socket.nio.ext.NIOChannel;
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
		super.doHandshake(channel);
		NIOSSLChannel sslchannel = NIOSSLChannel.getInstance(channel, _sslcontext, getServerSocket());
		sslchannel.doHandshake();
		return sslchannel;
	}
}
