/*
 * A JexSocket that either connects itself through the superclass constructors or wraps an already
 * connected Socket. Once a socket is wrapped, stream lookups, timeouts and close are routed to it.
 * Streams taken from the wrapped socket are cached in the inherited _input and _output fields
 * before the superclass getters return them.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import jex.net.socket.JexOutputStream;
import jex.net.socket.JexSocket;

/**
 * {@link JexSocket} 에 이미 연결된 Socket 을 감싸는 기능을 더한 Socket Wrapping
 */
public abstract class JexSocketWrapper extends JexSocket
{
	/** 감싼 Socket (없으면 자신을 사용) */
	private Socket _socket = null;

	public JexSocketWrapper()
	{
	}

	public JexSocketWrapper(Proxy proxy)
	{
		super(proxy);
	}

	public JexSocketWrapper(String host, int port) throws UnknownHostException, IOException
	{
		super(host, port);
	}

	public JexSocketWrapper(InetAddress address, int port) throws IOException
	{
		super(address, port);
	}

	public JexSocketWrapper(String host, int port, InetAddress localAddr, int localPort) throws IOException
	{
		super(host, port, localAddr, localPort);
	}

	public JexSocketWrapper(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException
	{
		super(address, port, localAddr, localPort);
	}

	public JexSocketWrapper(Socket socket)
	{
		// Uses the superclass no-argument constructor, so this object opens no connection of its
		// own.
		_socket = socket;
	}

	public JexSocketWrapper(Socket socket, InputStream in, OutputStream out)
	{
		_socket = socket;
		// Streams given here are kept, because the getters fill the fields only when they are
		// null.
		_input = in;
		_output = out;
	}

	@Override
	protected Socket getSocket()
	{
		// Returns this object itself when nothing is wrapped.
		return _socket != null ? _socket : this;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		// Fetched only on first use; a stream passed to the constructor is never replaced.
		if (_input == null && _socket != null)
			_input = _socket.getInputStream();
		return super.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		if (_output == null && _socket != null)
			_output = new JexOutputStream(_socket.getOutputStream());
		return super.getOutputStream();
	}

	@Override
	public void setSoTimeout(int timeout) throws SocketException
	{
		if (_socket != null)
			_socket.setSoTimeout(timeout);
		else
			super.setSoTimeout(timeout);
	}

	@Override
	public void close()
	{
		// The superclass closes first, then the wrapped socket; an IOException from the wrapped
		// close is ignored.
		super.close();
		if (_socket != null)
		{
			try
			{
				_socket.close();
			} catch (IOException e)
			{
				;
			}
		}
	}
}
