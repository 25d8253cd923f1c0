package jex.net.socket.nio.ext;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.socket.nio.JexServerSocket;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * NIO Server Accepter
 * <pre>
 *   -  accept type
 *     0:approval list,1:suspended list
 *   - accept_list
 *     approval or suspended accept ip list
 * </pre>
 */
public class NIOServerAccepter implements Runnable {
	private static JexLogger LOG = JexLogFactory.getLogger(NIOServerAccepter.class);
	/* <<속성>> -------------------------------------------------------------------- */
	/**
	 * socket accept type
	 * @see jex.net.socket.nio.ext.NIOServerAccepter#VALUE_ACCEPT_APPROVAL
	 */
	public final static String KEY_ACCEPT_TYPE = "accept_type";
	/** 0 : approval list */
	public final static int VALUE_ACCEPT_APPROVAL = 0;
	
	/**
	 * key: accept_list
	 * <pre>
	 * key 가 accept_type 0 : approval list 이면 approval list
	 *            accept_type 1 : suspended list 이면 suspended list
	 * </pre>
	 */
	public final static String KEY_ACCEPT_LIST = "accept_list";
	/* -------------------------------------------------- <<속성>> */

	/* <<멤버 변수>> ---------------------------------------------------------------- */
	/** Selector for ServerSocketChannel accept registration */
	private Selector _acceptSelector = null;
	/** NIO server socket */
	private JexServerSocket _ssocket = null;
	/** accept parameter */
	private Map<String,Object> _attribute = null;
	
	/** socket accept type */
	int _nAccetpType = VALUE_ACCEPT_APPROVAL;
	/** suspended & approval list */
	List<String> _listIPs = null;
	/* ---------------------------------------------------------------- <<멤버 변수>> */

	/**
	 * constructor
	 * @param ssocket NIO server socket
	 * @param attribute accept parameters
	 * @throws IOException the IOException
	 */
	public NIOServerAccepter(final JexServerSocket ssocket, final Map<String,Object> attribute) throws IOException {
		this._acceptSelector = Selector.open();
		this._ssocket = ssocket;
		this._attribute = attribute;

		initiation();
	}

	/**
	 * accept parameter
	 * @param key key
	 * @param def default
	 * @return value if value null returns to default
	 */
	public String getAttribute(final String key, final String def) {
		String result = null;
		if ( this._attribute != null) {
			result = (String) this._attribute.get(key);
		}
		return result == null ? def : result;
	}
	
	/** initiation: KEY_ACCEPT_TYPE ,KEY_ACCEPT_LIST parameter settings */
	private void initiation() {
		String strList = getAttribute(KEY_ACCEPT_LIST, null);
		if ( StringUtil.isBlank(strList) ) {
			return;
		}

		this._nAccetpType = StringUtil.toInt(getAttribute(KEY_ACCEPT_TYPE, "1"), 1);
		
		String[] straTmp = strList.split(",");
		_listIPs = new ArrayList<String>(straTmp.length);
		for ( String s : straTmp ) {
			if ( StringUtil.isBlank(s) ) {
				continue;
			}
			_listIPs.add(s.trim());
		}

		if ( LOG.isInfo() ) {
			LOG.info("접속 허용 타입 :         " + this._nAccetpType);
			LOG.info("접속 허용(불가) 리스트 : " + this._listIPs);
		}
	}
	
	/**
	 * socket accept type
	 * @see jex.net.socket.nio.ext.NIOServerAccepter#VALUE_ACCEPT_APPROVAL
	 * @return accept type
	 */
	public int getAcceptType() {
		return this._nAccetpType;
	}
	
	/**
	 * accept Selector
	 * @return Selector for ServerSocketChannel accept registration
	 */
	public Selector getAcceptSelector() {
		return this._acceptSelector;
	}
	
	/**
	 * NIO reader of the server socket
	 * @return NIOReader
	 */
	public NIOReader getDataReader() {
		return this._ssocket != null ? this._ssocket.getSocketReader() : null;
	}

	/**
	 * runnable
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		run(false);
	}

	/**
	 * NIO server socket
	 * @return NIO server socket
	 */
	protected JexServerSocket getServerSocket() {
		return this._ssocket;
	}

	/**
	 * 서버 엑셉터 실행
	 * @param sync the sync or not
	 */
	public void run(boolean sync) {
		Set<SelectionKey> keys = null;
		Iterator<SelectionKey> ite = null;
		SelectionKey selected = null;

		ServerSocketChannel serverChannel = null;
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// 채널에 이벤트가 발생하는 것을 대기한다. 이벤트가 발생하면 이벤트가 발생한 SelectionKey 의 개수를 리턴한다.
				// channel select 
				if ( getAcceptSelector().select(30 * 1000L) < 1  ) {
					continue;
				}
								
				// connect it
				keys = getAcceptSelector().selectedKeys();
				if (keys == null ) {
					continue;
				}
				ite = keys.iterator();
				if (ite == null || !ite.hasNext() ) {
					continue;
				}

				// accept
				while (ite.hasNext()) {
					selected = ite.next();
					ite.remove();
					try {
						// ServerSocketChannel 을 얻어 accept 수행
						serverChannel = (ServerSocketChannel)selected.channel();
						accept(serverChannel.accept(), sync);
					} catch(Throwable ie ) {
						if ( LOG.isError()) {
							LOG.error(ie);
						}
					}
				}
			} catch(Throwable t) {
				if ( LOG.isDebug()) {
					LOG.error(t);
				}
			}
		}
	}

	/**
	 * accept SocketChannel
	 * @param channel socket channel
	 * @param sync keeps the channel blocking if true, otherwise non blocking
	 */
	public void accept(SocketChannel channel, boolean sync) {
		try {
			// socket only this IP address will allow
			if ( getAcceptType() != -1 && _listIPs != null ) {
				// 0 : approval list
				// 1 : suspended list

				int nType = isAcceptListIP(getSocketChannel(channel));
				if ( nType == -1  || 
						(getAcceptType() == VALUE_ACCEPT_APPROVAL  && nType != VALUE_ACCEPT_APPROVAL) ||
						(getAcceptType() != VALUE_ACCEPT_APPROVAL && nType == VALUE_ACCEPT_APPROVAL)
						) {
					if ( LOG.isDebug()) {
						LOG.debug("접속 가능한 서버 정보가 아닙니다.: " + channel);
					}
					channel.close();
					return;
				}
			}

			if ( LOG.isDebug()) {
				LOG.debug("ServerSocketChannel accept : " + channel + " sync :: " + sync);
			}
			if ( channel == null) {
				return;
			}
			if (!sync ) {
				channel.configureBlocking(false);
			}

			// do handshake
			NIOChannel nioChannel = doHandshake(channel);
			if ( nioChannel == null ){
				channel.close();
				return;
			}

			// connect event success
			if ( getServerSocket() != null ) {
				getServerSocket().accept(nioChannel);
			}
			if ( !nioChannel.isOpen() ) {
				try {
					nioChannel.close();
				} catch(Exception ie) {
				}
				return;
			}

			/*
			 * 보통의 경우는 OS가 제공하는 NIO지원기능을 사용하므로 같은 블로킹 모드를 따르게 되지만
			 * 아닌 경우는 별도의 Reader Thread에 등록하여 비동기 Reading이 가능하도록 한다
			 * 			 
			 */
			if ( channel.isBlocking() || !nioChannel.isRegister() ) {
				return;
			}
			if (getDataReader() == null ) {
				throw new IllegalStateException("JexNIOReader null");				
			}
			register(nioChannel, getDataReader());
		} catch(Throwable ie ) {
			if ( LOG.isError()) {
				LOG.error(ie);
			}
			if ( getServerSocket() != null ) {
				getServerSocket().error(channel, ie);
			}
			if ( channel != null ) {
				try {
					channel.close();
				} catch(IOException ie2) {
				}
			}
		}
	}
	
	/**
	 * SocketChannel get AcceptType
	 * @param socketChannel socketChannel
	 * @return -1 error
	 *          0 : IP is in the list
	 *          1 : IP is not in the list
	 */
	protected int isAcceptListIP(SocketChannel socketChannel) {
		// -----------------------
		// socket only this IP address will allow
		// -----------------------
		if ( socketChannel == null ) {
			return -1;
		}

		// addresses with both '.' and ':' (IPv4 mapped IPv6) are not analyzed
		String strIP = socketChannel.socket().getInetAddress().getHostAddress();
		if ( strIP.indexOf(".") != -1 && strIP.indexOf(":") != -1 ) {
			if (LOG.isError() ) {
				LOG.error("접속한 IP 정보를 분석 할수 없습니다. " + socketChannel);
			}
			return -1;
		}
		
		//------------------------
		// Socket Connection Accept
		//------------------------
		for (String licenseIP: _listIPs ) {
			if (JexUtil.checkIP(licenseIP, strIP)) {
				//approval list: 접속 허용 리스트: 0
				//suspended list: 접속 불가 리스트:  1
				return 0;
			}
		}

		return 1;		
	}
	
	/**
	 * returns the underlying socketChannel
	 * @param channel ByteChannel
	 * @return SocketChannel
	 */
	protected SocketChannel getSocketChannel(final ByteChannel channel) {
		if (channel instanceof SocketChannel ) {
			return (SocketChannel) channel;
		}
		if ( channel instanceof NIOChannel ) {
			return ((NIOChannel)channel).getSocketChannel();
		}
		return null;
	}

	/**
	 * NIOChannel getInstance
	 * @param channel SocketChannel
	 * @return nio channel
	 * @throws IOException IO error 
	 */
	protected NIOChannel doHandshake(SocketChannel channel) throws IOException {
		NIOChannel nioChannel = NIOChannel.getInstance(channel, getServerSocket());
		if ( channel.isConnectionPending() ) {
			channel.finishConnect();
		}
		return nioChannel;
	}

	/**
	 * Register NIOChannel 
	 * @param nioChannel NIOChannel
	 * @param reader NIOReader
	 * @throws IOException IO error
	 */
	protected void register(NIOChannel nioChannel, NIOReader reader) throws IOException {
		reader.registration(nioChannel,true);
	}
}
