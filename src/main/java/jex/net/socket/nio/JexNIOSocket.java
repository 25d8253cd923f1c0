/*
 * Opens a blocking SocketChannel to a fixed address, wraps it in an NIOChannel, and passes that
 * wrapper to the inherited accept callback. If asked, it then switches the channel to non-blocking
 * mode and hands it to an NIOReader. Callers construct the object with an address and optionally a
 * reader, then call connect; getSocket and the polling-time accessors need a prior successful
 * connect. The reader can be set only once, and callers can attach a user object.
 */
package jex.net.socket.nio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

import jex.net.socket.JexHostInfo;
import jex.net.socket.nio.ext.NIOChannel;
import jex.net.socket.nio.ext.NIOReader;
import jex.net.socket.nio.listener.NIOAdapter;

/**
 * {@link SocketChannel} 연결을 간편하게 해주기 위한 Wrapping
 */
public class JexNIOSocket extends NIOAdapter implements IJexNIOSocket
{

	/**
	 * Created anew by each connect. close does not clear it, so it keeps returning the last
	 * wrapper.
	 */
	private NIOChannel _jexChannel = null;
	/**
	 * Null until connect and again after close.
	 */
	private SocketChannel _channel = null;
	private SocketAddress _address = null;
	private Object _objUser = null;
	private NIOReader _reader = null;

	public JexNIOSocket(JexHostInfo info)
	{
		this(info.getHostIP(), info.getHostPort());
	}

	public JexNIOSocket(String host, int port)
	{
		// InetSocketAddress(String, int) tries to resolve the host name here, at construction
		// time, not at connect.
		this(null, new InetSocketAddress(host, port));
	}

	public JexNIOSocket(NIOReader reader, JexHostInfo info)
	{
		this(reader, info.getHostIP(), info.getHostPort());
	}

	public JexNIOSocket(NIOReader reader, String host, int port)
	{
		this(reader, new InetSocketAddress(host, port));
	}

	public JexNIOSocket(NIOReader reader, SocketAddress address)
	{
		_address = address;
		// A null reader leaves the field unset, so setNIOReader can still be called once later.
		if (reader != null)
			setNIOReader(reader);
	}

	public SocketAddress getSocketAddress()
	{
		return _address;
	}

	public void connect() throws IOException
	{
		connect(true);
	}

	public void connect(boolean reg) throws IOException
	{
		// A reconnect first closes the previous raw channel.
		if (_channel != null)
			close();
		_channel = SocketChannel.open();
		try
		{
			// A newly opened channel is in blocking mode, so this call either finishes connecting
			// or throws.
			_channel.connect(_address);
		} catch (IOException ie)
		{
			// Rethrown with the target address text as the message and the original exception kept
			// as the cause.
			IOException ie2 = new IOException(String.valueOf(_address));
			ie2.initCause(ie);
			throw ie2;
		}
		// createJexChannel
		_jexChannel = doHandshake(_channel);
		if (_jexChannel == null)
			_channel.close();
		// accept 호출
		accept(_jexChannel);
		if (!_jexChannel.isOpen())
		{
			// The close callback is notified before the wrapper is closed and the IOException is
			// raised.
			close(_jexChannel);
			try
			{
				_jexChannel.close();
			} catch (Exception e)
			{
			}
			throw new IOException("Accept check error");
		}
		// Reading is registered only when reg is true, a reader is set and the channel reports
		// isRegister.
		if (reg && getNIOReader() != null && _jexChannel.isRegister())
			registration();
	}

	/**
	 * SocketChannel 기반 Data Reading 등록
	 * 
	 * @return
	 * @throws IOException
	 */
	public boolean registration() throws IOException
	{
		if (getNIOReader() != null)
		{
			// A selector can register only non-blocking channels; registering a blocking channel
			// throws IllegalBlockingModeException.
			if (_channel.isBlocking())
				_channel.configureBlocking(false);
			// NIOReader에 채널 등록
			getNIOReader().registration(_jexChannel);
			return true;
		}
		return false;
	}

	/**
	 * NIOChannel생성
	 * @param channel
	 * @return
	 * @throws IOException
	 */
	protected NIOChannel doHandshake(SocketChannel channel) throws IOException
	{
		NIOChannel nioChannel = NIOChannel.getInstance(channel, this);
		nioChannel.setNIOSocket(this);
		// After the blocking connect above, no connection is normally pending, so this only
		// completes a connect that is still in progress.
		if (channel.isConnectionPending())
			channel.finishConnect();
		return nioChannel;
	}

	/**
	 * SocketReader 얻기
	 * 
	 * @return
	 */
	public NIOReader getNIOReader()
	{
		return _reader;
	}

	/**
	 * Polling time Setting
	 * 
	 * @param n
	 */
	public void setPollingTime(int n)
	{
		getJexChannel().setPollingTime(n);
	}

	/**
	 * Polling time get
	 * 
	 * @return
	 */
	public int getPollingTime()
	{
		return getJexChannel().getPollingTime();
	}

	/**
	 * SocketReader 설정
	 * 
	 * @param reader
	 */
	public synchronized void setNIOReader(NIOReader reader)
	{
		// The reader can be set once only, and synchronized keeps two concurrent callers from both
		// succeeding.
		if (_reader != null)
			throw new java.lang.IllegalStateException(
					"Can't overwrite SocketReader");
		_reader = reader;
	}

	/**
	 * SocketChannel 상태 체크
	 * 
	 * @return
	 */
	public boolean isOpen()
	{
		if (_channel != null && _channel.isOpen())
			return true;
		return false;
	}

	/**
	 * Socket Close
	 */
	public void close()
	{
		if (_channel != null)
		{
			try
			{
				// Close errors are ignored, and the field is cleared either way, so isOpen returns
				// false afterwards.
				_channel.close();
			} catch (Throwable t)
			{
			}
			_channel = null;
		}
	}

	/**
	 * {@link NIOChannel} 얻기
	 * 
	 * @return
	 */
	public NIOChannel getJexChannel()
	{
		return _jexChannel;
	}

	/**
	 * {@link SocketChannel} 얻기
	 * 
	 * @return
	 */
	public SocketChannel getSocketChannel()
	{
		return _channel;
	}

	/**
	 * Socket 객체 얻기
	 * 
	 * @return
	 */
	public Socket getSocket()
	{
		// Before connect or after close, the channel is null and this throws NullPointerException.
		return getSocketChannel().socket();
	}

	/**
	 * 사용자 등록 Object 얻기
	 * 
	 * @return
	 */
	public Object getObject()
	{
		return _objUser;
	}

	/**
	 * 사용자 Object 지정
	 * 
	 * @param obj
	 */
	public void setObject(Object obj)
	{
		_objUser = obj;
	}

}
