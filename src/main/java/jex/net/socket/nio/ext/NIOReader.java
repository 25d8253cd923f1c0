/*
 * Runs one selector loop on a JexExecuter thread and hands readable channels to NIOReaderWorker
 * instances on the same executer. Before a read is dispatched, the channel's key is cancelled, so
 * only one worker handles a channel at a time. After reading, the worker queues the channel
 * through registration. Registration happens back on the selector thread in registrationImpl,
 * which runs after every select pass. On each select-timeout interval, checkPolling moves idle
 * channels to a worker wrapped in NIOTimeoutChannel. close terminates the loop, closes every
 * registered and queued channel, and shuts down the executer.
 */
package jex.net.socket.nio.ext;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.socket.nio.exception.NIOCloseException;
import jex.sys.JexSystem;
import jex.util.JexUtil;
import jex.util.executer.JexExecuter;

public class NIOReader implements Runnable {

	public static final int DEFAULT_EXECUTE_SIZE = 20;

	private static JexLogger LOG = JexLogFactory.getLogger(NIOReader.class);

	private Selector _selector = null;
	private boolean _bCheckConnectable = true;
	/**
	 * Bounded to 1000 entries; add throws IllegalStateException when it is full.
	 */
	private BlockingQueue<NIOChannel> _queueReg2 = new LinkedBlockingQueue<NIOChannel>(1000);
	private boolean _bRegistration = false;
	private boolean _bASyncListener = false;
	private JexExecuter _executer = null;
	private JexState _state = JexState.INIT;
	private int _nSelectTimeout = 0;
	private boolean _bFirstRead = false;

	public NIOReader(int maxExecuteSize) throws IOException {
		this(maxExecuteSize, 10000);
	}

	public NIOReader(int maxExecuteSize, boolean firstRead) throws IOException {
		this(maxExecuteSize, 10000, firstRead);
	}

	public NIOReader(int maxExecuteSize, int threadTimeout) throws IOException {
		this(maxExecuteSize, threadTimeout, false);
	}

	/**
	 * The constructor submits this reader to its own executer, so the select loop starts at once
	 * and holds one executer thread. Pool size is at least DEFAULT_EXECUTE_SIZE, and the thread
	 * timeout is at least 1000 ms.
	 */
	public NIOReader(int maxExecuteSize, int threadTimeout, boolean firstRead) throws IOException {
		_selector = Selector.open();
		_executer = new JexExecuter(new NIOReaderWorkerCreater(this), 1, 1, Math.max(maxExecuteSize, DEFAULT_EXECUTE_SIZE), Math.max(threadTimeout, 1000));
		_bCheckConnectable = JexUtil.toBoolean(JexSystem.getProperty("JEX.SSL.CCHECK"), true);
		if (LOG.isDebug())
			LOG.debug(new StringBuilder("SSL CheckConnectable :: ").append(_bCheckConnectable).append("::").append(JexSystem.getProperty("JEX.SSL.CCHECK")).append("::")
					.append("ASYNC Reader::").append(_bASyncListener).toString());
		_bFirstRead = firstRead;
		// The select timeout is half of the executer's timeout, but never below 1000 ms.
		_nSelectTimeout = Math.max(_executer.getTimeout() / 2, 1000);
		_executer.execute(this);
	}

	public boolean isFirstRead() {
		return _bFirstRead;
	}

	public boolean isCheckConnectable() {
		return _bCheckConnectable;
	}

	public int getExecuteSize() {
		return _executer.getMaxSize();
	}

	public void setExecuteSize(int size) {
		_executer.setMaxSize(Math.max(size, 1));
	}

	public JexState getState() {
		return _state;
	}

	protected void setState(JexState state) {
		_state = state;
	}

	protected boolean checkState() {
		if (_state == JexState.TERMINATED)
			throw new IllegalStateException("Terminated");
		return true;
	}

	public void registration(NIOChannel channel) {
		registration(channel, false);
	}

	/**
	 * With firstRead enabled, a first registration sends the channel straight to a worker, so data
	 * already waiting is read without a select pass. Otherwise the channel is queued, and the
	 * selector is woken so the loop registers it on its own thread, since register may block while
	 * a select is running.
	 */
	public void registration(NIOChannel channel, boolean firstReg) {

		if (firstReg && isFirstRead()) {
			execute(channel);
		} else {
			checkState();
			_bRegistration = true;
			getRegistrationQueue().add(channel);
			getSelector().wakeup();
		}

	}

	protected BlockingQueue<NIOChannel> getRegistrationQueue() {
		return _queueReg2;
	}

	/**
	 * Channels that are closed, or that fail three register attempts, are closed rather than kept.
	 * After any new registration, selectNow flushes cancelled keys and picks up events that are
	 * already ready.
	 */
	protected void registrationImpl() {

		NIOChannel channel = null;
		while ((channel = (NIOChannel) getRegistrationQueue().poll()) != null) {
			if (!channel.isOpen()) {
				try {
					close(channel);
				} catch (Exception ex) {

				}
				continue;
			}
			// up to three attempts before giving up on the channel
			if (registerChannel(channel)) {
				continue;
			}
			if (registerChannel(channel)) {
				continue;
			}
			if (registerChannel(channel)) {
				continue;
			}
			try {
				close(channel);
			} catch (Exception ex) {
			}

		}
		if (_bRegistration) {
			_bRegistration = false;
			try {
				getSelector().selectNow();
			} catch (Throwable t) {
			}
		}
	}

	protected boolean registerChannel(NIOChannel channel) {
		try {
			channel.register(getSelector(), SelectionKey.OP_READ, channel);
			return true;
		} catch (CancelledKeyException ce) {
			try {
				getSelector().select(1);
			} catch (Throwable t) {
				LOG.error(t);
			}
		} catch (Exception ex) {
			if (LOG.isError())
				LOG.error(ex);
		}

		return false;
	}

	public void run() {
		Set<SelectionKey> keys = null;
		long lTimeOut = System.currentTimeMillis();
		int nCount = 0;
		long lTimeCheck = 0;
		// Half the select timeout is the cut-off for an early wakeup.
		long lSelectTime = getSelectTimeout() / 2;
		Thread currentThread = Thread.currentThread();

		while (getState() != JexState.TERMINATED && getSelector() != null && getSelector().isOpen() && !currentThread.isInterrupted()) {
			try {

				lTimeCheck = System.currentTimeMillis();
				nCount = getSelector().select(getSelectTimeout());

				// Keys are also checked when select returns 0 but woke early. For example, with a
				// 5000 ms timeout, a return after 100 ms is below 2500, so selectedKeys is still
				// inspected.
				if (nCount > 0 || (System.currentTimeMillis() - lTimeCheck) < lSelectTime) {
					keys = getSelector().selectedKeys();
					if (keys.size() > 0)
						processReader(keys);
				}

			} catch (Throwable t) {
				if (getState() != JexState.TERMINATED && getSelector() != null && LOG.isError())
					LOG.error(t);
			}

			if (getState() == JexState.TERMINATED)
				return;

			// Idle checks run at most once per select-timeout interval, not on every pass.
			if ((System.currentTimeMillis() - lTimeOut) > getSelectTimeout()) {
				checkPolling();
				lTimeOut = System.currentTimeMillis();
			}

			// Pending registrations are applied after every pass, so channels handed back by
			// workers or by registration rejoin the selector.
			try {
				registrationImpl();
			} catch (Throwable al) {
				if (LOG.isError())
					LOG.error(al);
			}
		}
	}

	protected void processReader(Set<SelectionKey> keys) {
		// At most twice the initial key count is handled in one call, which bounds the loop even
		// if the set changes while it runs.
		int nMax = keys.size() * 2;
		SelectionKey selected = null;
		NIOChannel nioChannel = null;
		SocketChannel socketChannel = null;

		Iterator<SelectionKey> ite = keys.iterator();

		while (ite.hasNext() && checkState() && nMax > 0) {
			try {
				selected = ite.next();
				ite.remove();

				if (selected == null || !selected.isValid()) {
					continue;
				}

				socketChannel = null;
				nioChannel = null;

				nioChannel = (NIOChannel) selected.attachment();

				if (!nioChannel.isOpen()) {
					close(nioChannel);
					continue;
				}

				// The first event on a channel finishes a pending connect, under the socket's lock
				// so that other threads do not finish it at the same time.
				if (!nioChannel.isInitConnection()) {
					nioChannel.setInitConnection(true);
					socketChannel = (SocketChannel) selected.channel();
					synchronized (socketChannel) {
						if (socketChannel.isConnectionPending()) {
							socketChannel.finishConnect();
						}
					}
				}

				// When connectable checking is on, a connectable key only finishes a pending
				// connect. Closed sockets, and sockets that stay connectable for more than 20
				// checks, are closed.
				if (isCheckConnectable() && selected.isConnectable()) {
					socketChannel = (SocketChannel) selected.channel();
					if (socketChannel.isConnectionPending()) {
						socketChannel.finishConnect();
					} else if (!socketChannel.isConnected()) {
						close(nioChannel);
						continue;
					} else if (nioChannel.plusCheckCount() > 20) {
						close(nioChannel);
						continue;
					}
				} else if (selected.isReadable() && !nioChannel.isCancle()) {
					nioChannel.cancel();
					try {
						selected.cancel();
					} catch (Throwable t4) {
					}
					execute(nioChannel);
				}

			} catch (NIOCloseException ne) {
				try {
					close(nioChannel);
				} catch (Exception ex) {
				}
			} catch (ConcurrentModificationException ce) {
				// The selected-key set changed under the iterator; the rest of the batch is left
				// for the next pass.
				return;
			} catch (Throwable t) {
				if (LOG.isError())
					LOG.error(t);
				if (nioChannel != null)
					nioChannel.getAdapter().error(nioChannel, t);
				try {
					close(nioChannel);
				} catch (Exception ex) {
				}
			} finally {
				nMax--;
			}
		}
	}

	protected int getSelectTimeout() {
		return _nSelectTimeout;
	}

	/**
	 * method name : close
	 *
	 * @param channel
	 * @throws IOException
	 */
	protected void close(ByteChannel channel) throws IOException {
		if (LOG.isDebug()) {
			LOG.debug(new StringBuilder("close channel :: ").append(channel).toString());
		}
		try {
			channel.close();
		} catch (Exception ex) {

		}
	}

	protected Selector getSelector() {
		return _selector;
	}

	/**
	 * method name : close
	 */
	public synchronized void close() {
		setState(JexState.TERMINATED);

		if (_selector != null) {
			Selector selector = _selector;
			Set<SelectionKey> keys = selector.keys();
			if (keys != null) {
				Iterator<SelectionKey> ite = keys.iterator();
				SelectionKey selected = null;
				SocketChannel channel = null;
				while (ite != null && ite.hasNext()) {
					try {
						selected = ite.next();
						if (selected == null)
							continue;
						channel = (SocketChannel) selected.channel();
						if (channel.isOpen())
							channel.close();
						channel = null;
						selected = null;
					} catch (ConcurrentModificationException ce) {
						keys = selector.keys();
						if (keys != null)
							ite = keys.iterator();
					} catch (Throwable tt) {
						if (LOG.isError())
							LOG.error(tt);
					}
				}
			}

			try {
				selector.close();
			} catch (Throwable t) {
			}

			_selector = null;
			selector = null;
		}

		if (getRegistrationQueue() != null && getRegistrationQueue().size() > 0) {
			// Failures are limited to twice the queue size. For example, 3 queued channels allow 6
			// failed closes before draining stops.
			int nMaxError = getRegistrationQueue().size() * 2;
			while (getRegistrationQueue().size() > 0 && nMaxError > 0)
				try {
					((NIOChannel) getRegistrationQueue().poll()).close();
				} catch (Throwable t) {
					nMaxError--;
				}
		}

		if (_executer != null) {
			try {
				_executer.shutdownNow();
			} catch (Throwable tt) {
			} finally {
				_executer = null;
			}
		}
	}

	/**
	 * Runs on the selector thread. Only channels still holding a key are checked, and each idle
	 * one loses its key before going to a worker, so no read can run at the same time as the
	 * timeout check.
	 */
	protected void checkPolling() {
		Set<SelectionKey> keys = getSelector().keys();
		if (keys != null) {
			SelectionKey selected = null;
			NIOChannel nioChannel = null;
			Iterator<SelectionKey> ite = keys.iterator();
			while (ite != null && ite.hasNext()) {
				try {
					selected = ite.next();
					if (selected == null)
						continue;
					nioChannel = (NIOChannel) selected.attachment();
					if (nioChannel.isCancle())
						continue;

					if (nioChannel.isPollingTime()) {
						nioChannel.cancel();
						try {
							selected.cancel();
						} catch (Throwable t) {
						}
						execute(new NIOTimeoutChannel(nioChannel));
					}

				} catch (Throwable e) {

				}
			}
		}
	}

	/**
	 * Null objects are ignored; anything else is queued on the executer.
	 */
	private void execute(Object obj) {
		if (obj == null)
			return;
		_executer.execute(obj);
	}
}
