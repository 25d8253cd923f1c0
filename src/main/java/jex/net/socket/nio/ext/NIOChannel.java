/*
 * Wraps a SocketChannel with the state a selector loop and its workers need: cached local and
 * remote addresses, the current selector and key, an attached user object, and timings for last
 * access, polling and in-progress writes. Construction enters the channel in
 * JexSocketStateManager, and close removes it there. Reads and writes go straight to the socket
 * and refresh the last-access time. End of stream or an I/O error closes the channel. Closing
 * notifies the adapter at most once and then closes the socket. NIOReader uses register, cancel
 * and isPollingTime to move channels between its selector and its worker threads.
 */
package jex.net.socket.nio.ext;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.socket.ISocketState;
import jex.net.socket.JexSocketStateManager;
import jex.net.socket.nio.IJexNIOSocket;
import jex.net.socket.nio.exception.NIOCloseException;
import jex.net.socket.nio.listener.ICloseListener;
import jex.net.socket.nio.listener.IPollingListener;
import jex.net.socket.nio.listener.NIOAdapter;

public class NIOChannel implements ByteChannel, ISocketState {
	private static JexLogger LOG = JexLogFactory.getLogger(NIOChannel.class);

	/**
	 * Set to null by close, so a null value means the channel has been closed.
	 */
	protected SocketChannel _schannel;
	protected NIOAdapter _adapter = null;
	/**
	 * Counted by plusCheckCount; NIOReader closes the channel once this passes 20 connectable
	 * checks on an already connected socket.
	 */
	private AtomicInteger _checkCount = new AtomicInteger(0);
	private boolean _bClose = false;
	private boolean _bInitConnection = false;
	/**
	 * When false, a worker does not put the channel back on the selector after a read.
	 */
	private boolean _bRegister = true;
	private Object _objUser = null;
	private IJexNIOSocket _nioSocket = null;
	private Selector _selector = null;
	private SelectionKey _selectionKey = null;
	private SocketAddress _remoteAddress = null;
	private SocketAddress _localAddress = null;
	/**
	 * Starts at construction time, so a channel that has never been read still has a baseline for
	 * isPollingTime.
	 */
	private long _lLastAccess = System.currentTimeMillis();
	/**
	 * A value of zero or below turns off idle polling for this channel.
	 */
	private int _nPollingTime = -1;
	/**
	 * Nonzero only while a socket write is in progress; isValid reads it to spot a stalled write.
	 */
	private long _lSendTime = 0;

	public static NIOChannel getInstance(SocketChannel sc) throws IOException {
		NIOChannel cio = new NIOChannel(sc);
		return cio;
	}

	public static NIOChannel getInstance(SocketChannel sc, ICloseListener closeListener) throws IOException {
		NIOChannel cio = new NIOChannel(sc, closeListener);
		return cio;
	}

	public static NIOChannel getInstance(SocketChannel sc, IPollingListener timeout) throws IOException {
		NIOChannel cio = new NIOChannel(sc, timeout);
		return cio;
	}

	public static NIOChannel getInstance(SocketChannel sc, ICloseListener closeListener, IPollingListener timeout) throws IOException {
		NIOChannel cio = new NIOChannel(sc, closeListener, timeout);
		return cio;
	}

	public static NIOChannel getInstance(SocketChannel sc, NIOAdapter adapter) throws IOException {
		NIOChannel cio = new NIOChannel(sc, adapter);
		return cio;
	}

	protected NIOChannel(SocketChannel sc) throws IOException {
		this(sc, null, null);
	}

	protected NIOChannel(SocketChannel sc, ICloseListener closeListener) throws IOException {
		this(sc, closeListener, null);
	}

	protected NIOChannel(SocketChannel sc, IPollingListener timeout) throws IOException {
		this(sc, null, timeout);
	}

	/**
	 * Always creates a fresh adapter and attaches the given listeners; either listener may be
	 * null.
	 */
	protected NIOChannel(SocketChannel sc, ICloseListener closeListener, IPollingListener timeout) throws IOException {
		_schannel = sc;
		_adapter = new NIOAdapter();
		_adapter.setCloseListener(closeListener);
		_adapter.setPollingListener(timeout);
		// Address lookups are best effort: any failure leaves the field null, and toString then
		// omits it.
		try {
			this._localAddress = sc.socket().getLocalSocketAddress();
		} catch (Throwable e) {
		}
		try {
			this._remoteAddress = sc.socket().getRemoteSocketAddress();
		} catch (Throwable e) {
		}
		JexSocketStateManager.addSocketInfo(this);
	}

	/**
	 * A null adapter is replaced with an empty one, so getAdapter never returns null after
	 * construction.
	 */
	protected NIOChannel(SocketChannel sc, NIOAdapter adapter) throws IOException {
		_schannel = sc;
		_adapter = adapter;
		if (_adapter == null)
			_adapter = new NIOAdapter();
		try {
			this._localAddress = sc.socket().getLocalSocketAddress();
		} catch (Throwable e) {
		}
		try {
			this._remoteAddress = sc.socket().getRemoteSocketAddress();
		} catch (Throwable e) {
		}
		JexSocketStateManager.addSocketInfo(this);
	}

	protected Selector getSelector() {
		return _selector;
	}

	protected SelectionKey getSelectionKey() {
		return _selectionKey;
	}

	/**
	 * Synchronized so that concurrent calls see one consistent selector and key pair. A null
	 * selector only drops the current registration and returns null. Registering again with the
	 * same selector returns the existing key without re-registering. A different selector cancels
	 * the old key first.
	 */
	public synchronized SelectionKey register(Selector sel, int ops, Object att) throws ClosedChannelException {

		if (sel == null) {
			if (_selector != null)
				cancel();
			_selector = null;
			return null;
		}
		SelectionKey result = null;
		if (sel == _selector) {
			result = getSelectionKey();
			if (result != null) {
				return result;
			}
		} else {
			if (_selector != null)
				cancel();
			_selector = sel;
		}

		// The channel is switched to non-blocking before registering, because a blocking channel
		// cannot be registered with a selector. A failed switch is ignored here and then surfaces
		// from register.
		if (getSocketChannel().isBlocking()) {
			try {
				getSocketChannel().configureBlocking(false);
			} catch (IOException e) {
			}
		}

		result = getSocketChannel().register(sel, ops, att);
		if (result != null)
			_selectionKey = result;
		return result;
	}

	/**
	 * Returns true only if a key was held and has now been cancelled. Callers use this to take the
	 * channel off the selector while a worker owns it.
	 */
	public boolean cancel() {
		if (_selectionKey != null) {
			_selectionKey.cancel();
			_selectionKey = null;
			return true;
		}
		return false;
	}

	/**
	 * True whenever no key is held, either before the first register or after cancel.
	 */
	public boolean isCancle() {
		if (getSelectionKey() == null)
			return true;
		return false;
	}

	public SocketAddress getRemoteSocketAddress() {
		return _remoteAddress;
	}

	public SocketAddress getLocalSocketAddress() {
		return _localAddress;
	}

	public void setRegister(boolean register) {
		_bRegister = register;
	}

	public boolean isRegister() {
		return _bRegister;
	}

	public void setInitConnection(boolean initConnection) {
		_bInitConnection = initConnection;
	}

	public boolean isInitConnection() {
		return _bInitConnection;
	}

	/**
	 * The count is atomic so that increments from several threads are never lost.
	 */
	public int plusCheckCount() {
		return _checkCount.incrementAndGet();
	}

	public void updateLastAccessTime() {
		_lLastAccess = System.currentTimeMillis();
	}

	public long getLastAccessTime() {
		return _lLastAccess;
	}

	/**
	 * A return of -1 means end of stream: the channel closes itself and still returns -1, so the
	 * caller sees the end. On an IOException it closes first and then rethrows.
	 */
	public int read(ByteBuffer dst) throws IOException {
		if (!isOpen())
			throw new NIOCloseException();
		try {
			int nResult = _schannel.read(dst);
			updateLastAccessTime();
			if (nResult == -1) {
				try {
					close();
				} catch (Throwable ex) {
				}
			}
			return nResult;
		} catch (IOException ie) {
			try {
				close();
			} catch (Throwable ex) {
			}
			throw ie;
		}
	}

	public void close() throws IOException {
		close(true);
	}

	public void setAdapter(NIOAdapter adapter) {
		_adapter = adapter;
	}

	public NIOAdapter getAdapter() {
		return _adapter;
	}

	/**
	 * Only the first close with callListener true reaches the adapter, because _bClose is set
	 * before the check. The socket is detached before it is closed, so a second close finds
	 * nothing left to close.
	 */
	public void close(boolean callListener) throws IOException {
		JexSocketStateManager.removeSocketInfo(this);
		boolean call = callListener && !_bClose;
		_bClose = true;
		if (call) {
			try {
				getAdapter().close(this);
			} catch (Throwable e) {
			}
		}
		if (_schannel != null) {
			SocketChannel schannel = _schannel;
			_schannel = null;
			try {
				schannel.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * @see java.nio.channels.Channel#isOpen()
	 */
	public boolean isOpen() {
		try {
			if (_bClose || _schannel == null || !_schannel.isOpen())
				return false;
			return true;
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * The write timestamp brackets only the socket write. If the write throws, _lSendTime keeps
	 * its start value, so isValid can report the channel as stalled.
	 */
	public int write(ByteBuffer src) throws IOException {
		if (!isOpen()) {
			try {
				close();
			} catch (Throwable e) {
			}
			throw new NIOCloseException();
		}

		_lSendTime = System.currentTimeMillis();
		int result = _schannel.write(src);
		_lSendTime = 0;

		updateLastAccessTime();
		if (result == -1) {
			close();
			throw new NIOCloseException();
		}
		return result;
	}

	public SocketChannel getSocketChannel() {
		return _schannel;
	}

	public Object getObject() {
		return _objUser;
	}

	/**
	 * Allows a set when the current value is null, or a clear by passing null. Replacing one
	 * non-null object with another throws.
	 */
	public void setObject(Object obj) {
		if (obj != null && _objUser != null)
			throw new IllegalStateException("old object not null");
		_objUser = obj;
	}

	public IJexNIOSocket getNIOSocket() {
		return _nioSocket;
	}

	public void setNIOSocket(IJexNIOSocket socket) {
		_nioSocket = socket;
	}

	/**
	 * Set polling time
	 *
	 * @param pollingTime
	 */
	public void setPollingTime(int pollingTime) {
		_nPollingTime = pollingTime;
	}

	/**
	 * polling time
	 *
	 * @return
	 */
	public int getPollingTime() {
		return _nPollingTime;
	}

	/**
	 * True when polling is enabled and the idle time exceeds it. For example, with a polling time
	 * of 3000 ms and a last access 3500 ms ago, 3500 > 3000 gives true.
	 */
	public boolean isPollingTime() {
		return (getPollingTime() <= 0) ? false : (System.currentTimeMillis() - getLastAccessTime()) > getPollingTime();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("NIOChannel [").append(!isOpen() ? "closed" : "open").append("]");
		result.append("[cancle:").append(isCancle()).append("]");
		if (getLocalSocketAddress() != null)
			result.append(" local=").append(getLocalSocketAddress());
		if (getRemoteSocketAddress() != null)
			result.append(" remote=").append(getRemoteSocketAddress());
		result.append(" : ").append(super.toString());
		return result.toString();
	}

	/**
	 * False only when a write started at least 5000 ms ago and has not finished. Channels that are
	 * closed or not writing always count as valid.
	 */
	public boolean isValid() {
		if (_schannel == null || _lSendTime < 1 || (System.currentTimeMillis() - _lSendTime) < 5000)
			return true;
		return false;
	}
}
