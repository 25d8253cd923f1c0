package jex.net.socket.nio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.Vector;

import jex.IContextListener;
import jex.JexContextManager;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.socket.nio.ext.NIOChannel;
import jex.net.socket.nio.ext.NIOReader;
import jex.net.socket.nio.ext.NIOServerAccepter;
import jex.net.socket.nio.listener.NIOAdapter;
import jex.util.executer.JexRunnableExecuter;

/**
 * <b>ServerSocket</b> Channel 관련 Wrapping<br>
 * {@link NIOServerAccepter}를 활용하여 신규 접속 accept 후 client Channel을 관리함
 */
public class JexServerSocket extends NIOAdapter implements IContextListener
{

	private static JexLogger LOG = JexLogFactory
			.getLogger(JexServerSocket.class);
	/**
	 * <table>
	 * <td>{@code KEY_ACCEPT_TYPE}</td>
	 * <td>{@code VALUE_ACCEPT_APPROVAL}</td>
	 * <td>{@code KEY_ACCEPT_LIST}</td>
	 * </table>
	 * {@link SocketChannel}으로 부터 접속요청이 들어온 후 accept 제어를 위해
	 * 생성자의 <code>attribute</code> 에 추가 가능함<br>
	 * 이때 원하는 accept 제어 타입을 {@code KEY_ACCEPT_TYPE}에 값을 추가하면 되고 현재는
	 * {@code VALUE_ACCEPT_APPROVAL} 만 사용 가능함<br>
	 * 여기서 적용되는 approval 기능은 {@code KEY_ACCEPT_LIST} 에 값으로 설정된 <b>IP
	 * List</b>에서만 연결을 허용함<br>
	 * 만일 해당 접속이 <b>IP List</b>에 등록되어 있으면 해당 클라이언트 {@link SocketChannel}은 접속이
	 * 연결된 상태를 유지하게 되고 그렇지 않다면 자동으로 연결이 종료됨<br>
	 * <p>
	 * 예제)<br>
	 * Accept IP List를 포함
	 * 
	 * <pre>
	 * StringBuilder builder = new StringBuilder();
	 * for (String strAliveIP : iplist)
	 * {
	 * 	builder.append(&quot;+&quot;).append(strAliveIP);
	 * }
	 * // accept list 설정
	 * attribute.put(JexServerSocket.KEY_ACCEPT_LIST, builder.toString());
	 * // accept process 설정
	 * attribute.put(JexServerSocket.KEY_ACCEPT_TYPE,
	 * 		JexServerSocket.VALUE_ACCEPT_APPROVAL);
	 * ...
	 * </pre>
	 * 
	 * </p>
	 */
	public final static String KEY_ACCEPT_TYPE = "accept_type";
	/**
	 * <b>IP List</b>에서만 연결을 허용하는 타입 값
	 */
	public final static int VALUE_ACCEPT_APPROVAL = 0;
	/**
	 * Accept <b>IP List</b>목록 set Key
	 */
	public final static String KEY_ACCEPT_LIST = "accept_list";

	/**
	 * {@link JexServerSocket} 생성
	 * 
	 * @param hostname
	 *            bind할 IP
	 * @param port
	 *            bind할 Port
	 * @param attribute
	 *            ServerSocket 설정 정보
	 * @return
	 * @throws IOException
	 */
	public static JexServerSocket createServerSocket(String hostname,
			int port, Map<String, Object> attribute) throws IOException
	{
		return createServerSocket(hostname, port, null, attribute);
	}

	/**
	 * {@link JexServerSocket} 생성
	 * 
	 * @param address
	 *            bind할 address
	 * @param attribute
	 *            ServerSocket 설정 정보
	 * @return
	 * @throws IOException
	 */
	public static JexServerSocket createServerSocket(InetSocketAddress address,
			Map<String, Object> attribute) throws IOException
	{
		return createServerSocket(address, null, attribute);
	}

	/**
	 * {@link JexServerSocket} 생성
	 * 
	 * @param hostname
	 *            bind할 IP
	 * @param port
	 *            bind할 Port
	 * @param reader
	 *            Data Read를 위한 {@link NIOReader}<br>
	 *            null 값이면 기본 {@link NIOReader} 생성
	 * @param attribute
	 *            ServerSocket 설정 정보
	 * @return
	 * @throws IOException
	 */
	public static JexServerSocket createServerSocket(String hostname,
			int port, NIOReader reader, Map<String, Object> attribute)
			throws IOException
	{
		return new JexServerSocket(hostname, port, reader, attribute);
	}

	/**
	 * 
	 * @param address
	 *            bind할 address
	 * @param reader
	 *            Data Read를 위한 {@link NIOReader}<br>
	 *            null 값이면 기본 {@link NIOReader} 생성
	 * @param attribute
	 *            ServerSocket 설정 정보
	 * @return
	 * @throws IOException
	 */
	public static JexServerSocket createServerSocket(InetSocketAddress address,
			NIOReader reader, Map<String, Object> attribute) throws IOException
	{
		return new JexServerSocket(address, reader, attribute);
	}



	public static JexServerSocket createSSLServerSocket(String hostname,
			int port, String cert, String certPassword,
			Map<String, Object> attribute) throws IOException
	{
		return createSSLServerSocket(hostname, port, cert, certPassword, null,
				attribute);
	}

	public static JexServerSocket createSSLServerSocket(InetSocketAddress address,
			String cert, String certPassword, Map<String, Object> attribute)
			throws IOException
	{
		return createSSLServerSocket(address, cert, certPassword, null, attribute);
	}

	public static JexSSLServerSocket createSSLServerSocket(String hostname,
			int port, String cert, String certPassword, NIOReader reader,
			Map<String, Object> attribute) throws IOException
	{
		return new JexSSLServerSocket(hostname, port, cert, certPassword,
				reader, attribute);
	}

	public static JexSSLServerSocket createSSLServerSocket(InetSocketAddress address,
			String cert, String certPassword, NIOReader reader, Map<String, Object> attribute)
			throws IOException
	{
		return new JexSSLServerSocket(address, cert, certPassword, reader, attribute);
	}

	private InetSocketAddress _address = null;

	protected NIOServerAccepter _accepter = null;

	protected NIOReader _readers = null;

	private boolean _ownReader = false;

	protected ServerSocketChannel _sschannel = null;

	private JexRunnableExecuter _executer = null;

	private Vector<ByteChannel> _acceptList = new Vector<ByteChannel>();

	private int _nPollingTime = 0;

	protected JexServerSocket(String hostname, int port, NIOReader reader, Map<String, Object> attribute)
			throws IOException
	{
		InetSocketAddress address = null;
		// Loopback names and null all bind the wildcard address, so "localhost" listens on every
		// interface, not only loopback.
		if (hostname == null || "localhost".equals(hostname) || "127.0.0.1".equals(hostname) || "::1".equals(hostname))
			address = new InetSocketAddress(port);
		else
			address = new InetSocketAddress(hostname, port);
		_address = address;
		_readers = reader;
		super.setAttribute(attribute);
		JexContextManager.addContextListener(this);
	}

	protected JexServerSocket(InetSocketAddress address, NIOReader reader, Map<String, Object> attribute) 
		throws IOException
	{
		_address = address;
		_readers = reader;
		super.setAttribute(attribute);
		JexContextManager.addContextListener(this);
	}

	public SocketAddress getLocalAddress()
	{
		// _sschannel is set only by bind(), so this and getLocalPort() throw NullPointerException
		// before bind() or after close().
		return _sschannel.socket().getLocalSocketAddress();
	}

	public int getLocalPort()
	{
		return _sschannel.socket().getLocalPort();
	}

	/**
	 * 생성자 attribute map의 값을 얻음
	 * 
	 * @param key
	 * @param def
	 *            값이 없을 때 반환할 기본값
	 * @return
	 */
	public String getAttribute(String key, String def)
	{
		String result = null;
		if (getAttribute() != null)
			result = (String) getAttribute().get(key);
		// Returns def when there is no map or no entry for the key; a value that is not a String
		// throws ClassCastException.
		return result == null ? def : result;
	}

	protected InetSocketAddress getInetSocketAddress()
	{
		return _address;
	}

	public void bind() throws IOException
	{
		bind(false);
	}

	public void bind(boolean sync) throws IOException
	{
		_sschannel = ServerSocketChannel.open();
		_sschannel.configureBlocking(false);
		boolean bBind = false;
		// Retries the bind every second with no limit, so a port already in use blocks this call
		// until it frees up.
		do
		{
			try
			{
				_sschannel.socket().bind(_address);
				if (LOG.isInfo())
					LOG.info(new StringBuilder("ServerSocket bind :: ")
							.append(_address).toString());
				bBind = true;
			} catch (IOException ie)
			{
				if (LOG.isError())
					LOG.error(new StringBuilder("ServerSocket bind error :: ")
							.append(_address).append("::").append(ie)
							.toString());
				synchronized (this)
				{
					try
					{
						// Waits on this object's monitor, so a notify on this instance cuts the
						// one-second pause short.
						wait(1000);
					} catch (InterruptedException e)
					{
						// the interrupt flag is cleared when InterruptedException is thrown
						Thread.currentThread().interrupt();
						// An interrupt ends the retry loop by rethrowing the last bind error, with
						// the interrupt flag restored.
						throw ie;
					}
				}
			}
		} while (!bBind);
		if (!_sschannel.isOpen())
			throw new IOException("Channel is not open.");
		try
		{
			// An already registered channel only has its interest reset to OP_ACCEPT; otherwise it
			// is registered with this object as the key attachment.
			if (_sschannel.isRegistered())
			{
				SelectionKey sk = _sschannel.keyFor(getSocketAccepter()
						.getAcceptSelector());
				sk.interestOps(SelectionKey.OP_ACCEPT);
			}
			else
				_sschannel.register(getSocketAccepter().getAcceptSelector(),
						SelectionKey.OP_ACCEPT, this);
		} catch (Exception e)
		{
			IOException ioe = new IOException("Error registering channel.");
			ioe.initCause(e);
			throw ioe;
		}
		// With sync true the accepter runs on the calling thread and bind() does not return while
		// it runs; otherwise it runs on its own executer, which close() shuts down.
		if (!sync)
		{
			_executer = new JexRunnableExecuter(1, 1, 2, 1);
			_executer.execute(getSocketAccepter());
		} else
			getSocketAccepter().run(true);
	}

	public void close() throws IOException
	{
		close(true);
	}

	/**
	 * With b true (explicit close) the reader is closed only if getSocketReader() created it, and
	 * the context listener is removed. With b false (context shutdown) the reader is always closed
	 * and the listener stays registered.
	 */
	private void close(boolean b) throws IOException
	{
		// The accept loop is stopped first, so no new client is added while the reader, server
		// channel and client list are torn down.
		if (_executer != null)
		{
			_executer.shutdownNow();
			_executer = null;
		}
		if (_readers != null)
		{
			try
			{
				if (_ownReader || !b)
					_readers.close();
			} catch (Throwable t)
			{
			}
			_readers = null;
			_ownReader = false;
		}
		if (_sschannel != null)
		{
			LOG.info("_sschannel.socket().close()", _sschannel);
			try
			{
				_sschannel.socket().close();
			} catch (Throwable t)
			{
			}
			try
			{
				_sschannel.close();
			} catch (Throwable t)
			{
			}
			_sschannel = null;
		}
		closeAllClient();
		if (b)
			JexContextManager.removeContextListener(this);
	}

	public void closeAllClient()
	{
		if (_acceptList != null && _acceptList.size() > 0)
		{
			if (LOG.isDebug())
				LOG.debug(new StringBuilder("========== closeAllClient :")
						.append(_address).append(" : START==========")
						.toString());
			// Copies and clears the list first, so the loop closes a fixed array and the list is
			// already empty when closing starts.
			ByteChannel[] channels = _acceptList.toArray(new ByteChannel[_acceptList
					.size()]);
			_acceptList.clear();
			if (channels != null)
			{
				for (ByteChannel channel : channels)
				{
					try
					{
						channel.close();
					} catch (Throwable t)
					{
					}
				}
			}
			if (LOG.isDebug())
				LOG.debug(new StringBuilder("========== closeAllClient :")
						.append(_address).append(" : END ==========")
						.toString());
		}
	}

	public boolean isOpen()
	{
		if (_sschannel != null && _sschannel.isOpen())
			return true;
		return false;
	}

	protected NIOServerAccepter getSocketAccepter() throws IOException
	{
		if (_accepter == null)
			_accepter = new NIOServerAccepter(this, getAttribute());
		return _accepter;
	}

	public NIOReader getSocketReader()
	{
		if (_readers == null)
		{
			try
			{
				_readers = new NIOReader(6);
				// Marks the reader as created here, so close() also closes it.
				_ownReader = true;
			} catch (IOException ie)
			{
				throw new RuntimeException(ie);
			}
		}
		return _readers;
	}

	public void registration(SocketChannel channel) throws IOException
	{
		getSocketAccepter().accept(channel, false);
	}

	public void accept(ByteChannel channel) throws IOException
	{
		if (channel == null)
			return;
		super.accept(channel);
		if (!channel.isOpen())
			return;
		// Every accepted channel must be an NIOChannel; any other type throws ClassCastException
		// here.
		NIOChannel jexChnnel = (NIOChannel)channel;
		SocketChannel socketChannel = jexChnnel.getSocketChannel();
		if (jexChnnel.isOpen())
		{
			// Only open, non-blocking, registered channels are tracked, and each at most once, so
			// getAcceptCount() counts distinct live clients.
			if (!socketChannel.isBlocking() && jexChnnel.isRegister()
					&& _acceptList.indexOf(jexChnnel) == -1)
				_acceptList.add(jexChnnel);
		}
		// A negative polling time means unset, and the channel inherits this server's value, which
		// defaults to 0.
		if (jexChnnel.getPollingTime() < 0)
			jexChnnel.setPollingTime(getPollingTime());
	}

	public boolean checkPolling(ByteChannel channel)
	{
		try
		{
			// A channel that is closed or has lost its SocketChannel is closed and removed here.
			// Errors from that are ignored, so polling always gets an answer.
			if (!channel.isOpen())
			{
				if (LOG.isDebug())
					LOG.debug(new StringBuilder("JexServerSocket::")
							.append(_sschannel).append(":").append(channel)
							.toString());
				close(channel);
			} else if (channel instanceof NIOChannel
					&& ((NIOChannel) channel).getSocketChannel() == null)
				close(channel);
		} catch (Throwable t)
		{
		}
		// Only open channels reach the superclass check; closed ones always report false.
		if (channel.isOpen())
			return super.checkPolling(channel);
		return false;
	}

	public void close(ByteChannel channel)
	{
		if (channel == null)
			return;
		// The channel leaves the accept list before it is closed, so getAcceptCount() drops even
		// if the close throws.
		if (_acceptList.indexOf(channel) != -1)
			_acceptList.remove(channel);
		super.close(channel);
		if (channel instanceof NIOChannel)
		{
			try
			{
				((NIOChannel) channel).close(false);
			} catch (Throwable t)
			{
			}
		} else
		{
			try
			{
				channel.close();
			} catch (Throwable t)
			{
			}
		}
	}

	public String toString()
	{
		return new StringBuilder().append(JexServerSocket.class)
				.append("::").append(getInetSocketAddress()).toString();
	}

	public void contextInitialized()
	{
	}

	public void contextDestroyed()
	{
		try
		{
			// Uses close(false), so the reader is always closed and the listener is not removed
			// while the context manager is notifying.
			close(false);
		} catch (Throwable t)
		{
		}
	}

	public int getAcceptCount()
	{
		return _acceptList.size();
	}

	public void setPollingTime(int n)
	{
		_nPollingTime = n;
	}

	public int getPollingTime()
	{
		return _nPollingTime;
	}
}
