/*
 * Abstract Socket base that caches its streams: the output stream is wrapped once in
 * JexOutputStream so the state manager watches it, and the input stream is cached unwrapped. close
 * clears both cached fields, closes each stream, then closes the socket, and it swallows every
 * exception, so close and destroy never throw. After close, getOutputStream finds the field null
 * and asks the closed socket again, which throws.
 */
package jex.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Socket 기본 Wrapping
 */
public abstract class JexSocket extends Socket
{
	public static final String KEY_LOG_IMO_DATA = "imo";

	protected InputStream _input;

	protected OutputStream _output;

	public JexSocket()
	{

	}

	public JexSocket(Proxy proxy)
	{
		super(proxy);
	}

	public JexSocket(String host, int port) throws UnknownHostException,
			IOException
	{
		super(host, port);
	}

	public JexSocket(InetAddress address, int port) throws IOException
	{
		super(address, port);
	}

	public JexSocket(String host, int port, InetAddress localAddr, int localPort)
			throws IOException
	{
		super(host, port, localAddr, localPort);
	}

	public JexSocket(InetAddress address, int port, InetAddress localAddr, int localPort)
			throws IOException
	{
		super(address, port, localAddr, localPort);
	}

	/**
	 * The socket itself is the connection, so this returns this rather than a separate Socket.
	 */
	protected Socket getSocket() throws UnknownHostException, ConnectException
	{
		return this;
	}

	public OutputStream getOutputStream() throws UnknownHostException,
			ConnectException, IOException
	{
		// The wrapper is made on first use only, so every caller shares one JexOutputStream and
		// one state-manager registration.
		if (_output == null)
			_output = new JexOutputStream(super.getOutputStream());
		return _output;
	}

	public InputStream getInputStream() throws UnknownHostException,
			ConnectException, IOException
	{
		if (_input == null)
			_input = super.getInputStream();
		return _input;
	}

	public void destroy()
	{
		close();
	}

	/**
	 * Closing the JexOutputStream also removes it from the state manager's list.
	 */
	public void close()
	{
		// JDK 13+ 의 socket stream close 는 socket close 를 다시 부르므로 먼저 비운다
		OutputStream out = _output;
		InputStream in = _input;
		_output = null;
		_input = null;
		if (out != null)
		{
			try
			{
				out.close();
			} catch (Exception e)
			{
				;
			}
		}
		if (in != null)
		{
			try
			{
				in.close();
			} catch (Exception e)
			{
				;
			}
		}
		try
		{
			// The socket is closed last, after both streams have been closed.
			super.close();
		} catch (Exception e)
		{
			;
		}
	}

}
