/*
 * Sends and receives length-framed messages over a socket, with the framing taken from a
 * JexSocketConfig set through initSocket. Outgoing payloads go through makeSendData, which formats
 * the length with a cached DecimalFormat mask and either prepends it or writes it into the buffer
 * at a configured offset. The framed bytes are then optionally logged and written. Incoming
 * messages are read by receiveDataImpl as header-framed, fixed-length or read-to-end data, and
 * receiveTransaction can repeat that read until a continuation packet ends. initSocket must run
 * with a config before sending or receiving, because those paths call methods on the config
 * directly.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import jex.data.JexData;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.socket.JexSocket;
import jex.util.ByteUtil;
import jex.util.DomainUtil;
import jex.util.JexTRUtil;
import jex.util.StreamUtil;
import jex.util.StringUtil;

/**
 * JEX socket implementation class.
 * 
 * @see JexSocket
 */
public class JexResourceSocket extends JexSocketWrapper
{
	public final static String KEY_LOG_IMO_DATA = "imo";

	protected static JexLogger LOG = JexLogFactory.getLogger(JexSocket.class);
	protected static JexLogger LOG_IMO = JexLogFactory.getLogger(KEY_LOG_IMO_DATA, JexSocket.class);

	/**
	 * Shared by all instances; Hashtable synchronizes each get and put, and getDecimalFormat hands
	 * out clones, so callers never format with the pooled instance, which DecimalFormat does not
	 * make thread-safe.
	 */
	private static Map<String, DecimalFormat> _formatPool = new Hashtable<String, DecimalFormat>();
	private boolean _bPushTransaction = false;

	private JexSocketConfig _config = null;

	public void initSocket(JexSocketConfig config) throws SocketException
	{
		_config = config;
		// A negative timeout leaves the socket's current timeout as it is; zero is passed on,
		// which Socket treats as no timeout.
		if (_config != null && _config.getTimeout() > -1)
		{
			setSoTimeout(_config.getTimeout());
		}
	}

	public JexSocketConfig getSocketConfig()
	{
		return _config;
	}

	public void init(JexData data) throws JexException
	{
		// Records the push flag from the request data; it is only read back through
		// isPushTransaction.
		_bPushTransaction = DomainUtil.isPushTransaction(data);
	}


	public JexResourceSocket() throws IOException
	{
		super();
	}

	public JexResourceSocket(Proxy proxy) throws IOException
	{
		super(proxy);
	}

	public JexResourceSocket(String host, int port) throws UnknownHostException, IOException
	{
		super(host, port);
	}

	public JexResourceSocket(InetAddress address, int port) throws IOException
	{
		super(address, port);
	}

	public JexResourceSocket(String host, int port, InetAddress localAddr, int localPort)
			throws IOException
	{
		super(host, port, localAddr, localPort);
	}

	public JexResourceSocket(InetAddress address, int port, InetAddress localAddr, int localPort)
			throws IOException
	{
		super(address, port, localAddr, localPort);
	}

	public JexResourceSocket(Socket socket) throws IOException
	{
		super(socket);
	}

	public JexResourceSocket(Socket socket, InputStream in, OutputStream out) throws IOException
	{
		super(socket, in, out);
	}


	public boolean isPushTransaction()
	{
		return _bPushTransaction;
	}

	public void sendTransaction(byte[] buff) throws IOException
	{
		// 1. make data
		byte[] buffSend = makeSendData(buff);
		// 2.logging
		if (LOG_IMO.isDebug())
		{
			if (getSocketConfig().isHexaDump())
			{
				LOG_IMO.debug(
						StringUtil.setMessageDump("Send to " + this, buffSend, new Date(), false));
			}
			if (getSocketConfig().isDataLog())
			{
				LOG_IMO.debug(new StringBuilder().append("[").append(new String(buffSend))
						.append("]").toString());
			}
		}
		// 3. Real to send socket
		sendTransactionImpl(buffSend);
	}


	protected void sendTransactionImpl(byte[] buff) throws IOException
	{
		getOutputStream().write(buff);
		// Flushing pushes the framed message out at once instead of leaving it in a buffering
		// stream.
		getOutputStream().flush();
	}


	public byte[] receiveTransaction() throws IOException
	{
		byte[] result = null;
		// In continuation mode, each framed read is appended to one packet until the packet's end
		// check passes; the do-while guarantees at least one read.
		if (_config.isContSocket())
		{
			JexSocketContPacket packet = new JexSocketContPacket(
					_config.getContinueCheckValue(), _config.getContinueCheckStart(),
					_config.getCutOffSet(), _config.getContinueCheckEnd());
			do
			{
				packet.appendByte(receiveDataImpl());
			}
			while (!packet.isEndPacket());
			result = packet.getBuffer();
		}
		else
		{
			result = receiveDataImpl();
		}
		return result;
	}


	protected DecimalFormat getDecimalFormat(String mask)
	{
		DecimalFormat format = _formatPool.get(mask);
		if (format == null)
		{
			format = new DecimalFormat(mask);
			_formatPool.put(mask, format);
		}
		// The first call for a mask builds and caches the format, and later calls clone it, so two
		// threads asking for "0000" share the cached pattern but not its state.
		return (DecimalFormat) format.clone();
	}



	public byte[] makeSendData(byte[] buff) throws IOException
	{
		// 3. Make send message to byte array.
		byte[] sendData;
		if (getSocketConfig().getLengthMask() != null)
		{
			String strLength = null;

			int nLength = 0;
			// Example with mask size 4: with lengthPlus and a prepended header, a 100-byte body
			// gives 104, counting the header itself. Without lengthPlus it gives 100. With an
			// in-place field at offset 10 in a 120-byte buffer, it gives 120-4-10 = 106, the bytes
			// after the field.
			if (getSocketConfig().isLengthPlus())
			{
				if (getSocketConfig().getLengthPosition() < 0)
				{
					nLength = (buff.length + getSocketConfig().getLengthMaskSize());
				}
				else
				{
					nLength = buff.length;
				}
			}
			else
			{
				// header length
				if (getSocketConfig().getLengthPosition() < 0)
				{
					nLength = buff.length;
				}
				else
				{
					nLength = (buff.length - getSocketConfig().getLengthMaskSize()
							- getSocketConfig().getLengthPosition());
				}
			}
			// header parserer length;
			nLength = nLength + getSocketConfig().getLengthSendCount();

			// For example, mask "0000" and length 104 give "0104".
			strLength = getDecimalFormat(getSocketConfig().getLengthMask()).format(nLength);

			byte[] buffLength = null;
			if (getSocketConfig().getCharset() != null)
			{
				buffLength = strLength.getBytes(getSocketConfig().getCharset());
			}
			else
			{
				buffLength = strLength.getBytes();
			}

			// An in-place length overwrites the caller's array at the configured offset, so the
			// buffer must already reserve those bytes; arraycopy throws if they run past its end.
			if (getSocketConfig().getLengthPosition() < 0)
			{
				sendData = ByteUtil.mergeByte(buffLength, buff);
			}
			else
			{
				System.arraycopy(buffLength, 0, buff, getSocketConfig().getLengthPosition(),
						buffLength.length);
				sendData = buff;
			}
		}
		else
		{
			// With no mask the payload goes out unframed, and only this error log shows it.
			LOG.error("LengthMask Null !! > " + getSocketConfig().getConfig());
			sendData = buff;
		}
		return sendData;
	}

	protected byte[] receiveDataImpl()
			throws UnknownHostException, ConnectException, InterruptedIOException, IOException
	{
		byte[] receiveByte = null;
		// 1. received message
		if (getSocketConfig().getLengthMaskSize() > 0)
		{
			receiveByte = loadStreamHeader(getSocketConfig().getLengthMaskSize(),
					getSocketConfig().getLengthPosition(),
					getSocketConfig().getLengthReceiveCount(), getSocketConfig().isLengthPlus());
		}
		// Fix length data
		else if (getSocketConfig().isFixLength())
		{
			receiveByte = loadStream(getSocketConfig().getFixLength());
		}
		else
		{
			receiveByte = loadStream(-1); // end of stream
		}
		// 2 Being logging
		if (LOG_IMO.isDebug())
		{
			if (getSocketConfig().isHexaDump())
			{
				// Failures while dumping are swallowed so logging can never lose bytes already
				// received.
				try
				{
					LOG_IMO.debug("\n" + StringUtil.setMessageDump("Receive From " + this,
							receiveByte, new Date(), false));
				}
				catch (Throwable t)
				{

				}
			}
			if (getSocketConfig().isDataLog())
			{
				try
				{
					LOG_IMO.debug("[", new String(receiveByte), "]");
				}
				catch (Throwable t)
				{

				}
			}
		}
		return receiveByte;
	}

	/**
	 * Reads the given number of bytes from the socket input stream.
	 */
	public byte[] loadStream(int size) throws IOException
	{
		return StreamUtil.loadStream(getInputStream(), size);
	}


	protected byte[] loadStreamHeader(int headerSize, int headerPosition, int lengthCount,
			boolean lengthPlus) throws IOException
	{
		// Reads the header and body through JexTRUtil using the config's length settings and this
		// socket's input stream.
		return JexTRUtil.loadStreamHeader(getSocketConfig().getLengthMaskSize(),
				getSocketConfig().getLengthPosition(), getSocketConfig().getLengthReceiveCount(),
				getSocketConfig().isLengthPlus(), getInputStream());
	}

}
