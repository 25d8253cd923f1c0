package jex.net.socket.nio.ssl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;

import jex.net.socket.nio.exception.NIOCloseException;
import jex.net.socket.nio.ext.NIOChannel;
import jex.net.socket.nio.listener.NIOAdapter;

public class NIOSSLChannel extends NIOChannel {
	protected ByteBuffer    _buffRequest;
	private SSLEngine       _sslEngine = null;
	private int             _nAppBuffSize;
	private int             _nNetBuffSize;
	private ByteBuffer      _buffInNet;
	private ByteBuffer      _buffOutNet;
	private static ByteBuffer _buffHs = ByteBuffer.allocate(0);
	private HandshakeStatus _initialHSStatus;
	private boolean         _bInitialHSComplete;
	private boolean         _bUnderflow;
	private boolean         _bShutdown = false;

	public static NIOSSLChannel getInstance(SocketChannel sc, SSLContext sslc, NIOAdapter adapter) throws IOException {
		NIOSSLChannel cio = new NIOSSLChannel(sc, sslc, adapter);
		cio._nAppBuffSize = cio._sslEngine.getSession().getApplicationBufferSize();
		cio._buffRequest = ByteBuffer.allocate(cio._nAppBuffSize);
		return cio;
	}

	@Override
	public SocketChannel getSocketChannel() {
		return _schannel;
	}

	private NIOSSLChannel(SocketChannel sc, SSLContext sslc, NIOAdapter adapter) throws IOException {
		super(sc, adapter);

		// Put the channel into non-blocking mode
		sc.configureBlocking(false);

		//create SSL engine
		_sslEngine = sslc.createSSLEngine();
		_sslEngine.setUseClientMode(false);
		_initialHSStatus = HandshakeStatus.NEED_UNWRAP;
		_bInitialHSComplete = false;

		//create byte buffers to use for holding network data
		_nNetBuffSize = _sslEngine.getSession().getPacketBufferSize();
		_buffInNet = ByteBuffer.allocate(_nNetBuffSize);
		_buffOutNet = ByteBuffer.allocate(_nNetBuffSize);
		_buffOutNet.position(0);
		_buffOutNet.limit(0);
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		doHandshake();
		if(!_bInitialHSComplete) return 0;
		int pos = dst.position();
		while(dst.hasRemaining() && _buffRequest.hasRemaining()) {
			dst.put(_buffRequest.get());
		}
		if(!_buffRequest.hasRemaining()) {
			_buffRequest.clear();
			if(read() > 0) {
				_buffRequest.flip();
				while(dst.hasRemaining() && _buffRequest.hasRemaining()) {
					dst.put(_buffRequest.get());
				}
			} else {
				_buffRequest.flip();
			}
		}
		return dst.position() - pos;
	}

	@Override
	public void close() throws IOException {
		try {shutdown();} catch (Exception e) {}
		super.close();
	}

	protected void resizeRequestBB() {
		resizeRequestBB(_nAppBuffSize);
	}
	private void resizeResponseBB() {
		ByteBuffer bb = ByteBuffer.allocate(_nNetBuffSize);
		_buffInNet.flip();
		bb.put(_buffInNet);
		_buffInNet = bb;
	}
	private boolean tryFlush(ByteBuffer bb) throws IOException {
		if(!_schannel.isOpen()) throw new IOException("socket close");
		_schannel.write(bb);
		return !bb.hasRemaining();
	}
	protected void resizeRequestBB(int remaining) {
		/* Double the capacity when less than the requested space remains */
		if(_buffRequest.remaining() < remaining) {
			/* Expand buffer */
			ByteBuffer bb = ByteBuffer.allocate(_buffRequest.capacity() * 2);
			_buffRequest.flip();
			bb.put(_buffRequest);
			_buffRequest = bb;
		}
	}
	/**
	 * TLS handshake call - runs the handshake until it is complete or waits for the peer's data (select, read).
	 */
	protected void doHandshake() throws IOException {
		if(_bInitialHSComplete) return;
		_bUnderflow = false;
		while(!doHandshakeImpl() && !_bUnderflow);
		/* HS complete, flip init */
		if(_bInitialHSComplete) _buffRequest.flip();
	}

	/**
	 * TLS handshake message processor.
	 *
	 * Processes one step of the handshake and returns true once the HS is complete.
	 * @return True if the handshake is complete
	 * @throws IOException
	 *             on IO Errors
	 */
	private boolean doHandshakeImpl() throws IOException {
		SSLEngineResult sslEngResult;

		if (_bInitialHSComplete) return _bInitialHSComplete;

		/* If the outbound buffer has data, an earlier call was unsuccessfull and '_initialHSStatus' tracks where to continue */
		if (_buffOutNet.hasRemaining()) {
			if (!tryFlush(_buffOutNet))
				return false;
			/* Was the wrap packet the last packet of this HS and if so then init complete */
			if (_initialHSStatus == HandshakeStatus.FINISHED)
				_bInitialHSComplete = true;
			return _bInitialHSComplete;
		}

		switch (_initialHSStatus) {
		case NEED_UNWRAP: {
			/*
			 * End of stream: close the inbound side and stop here.
			 */
			if (_schannel.read(_buffInNet) == -1) {
				_sslEngine.closeInbound();
				throw new IOException("socket close");
			}
			/*
			 * Repeat the unwrap sequence while the the session
			 * requests multiple unwrap operations
			 */
			unwrapLoop:
			while (_initialHSStatus == HandshakeStatus.NEED_UNWRAP) {
				resizeRequestBB(_nAppBuffSize);
				_buffInNet.flip();
				sslEngResult = _sslEngine.unwrap(_buffInNet, _buffRequest);
				_buffInNet.compact();
				_initialHSStatus = sslEngResult.getHandshakeStatus();
				switch(sslEngResult.getStatus()) {
					case OK:
						switch(_initialHSStatus) {
							case NEED_TASK:
								_initialHSStatus = doTasks();
								break;
							case FINISHED:
								/* Handshake was good, we are done */
								_bInitialHSComplete = true;
								break unwrapLoop;
							case NOT_HANDSHAKING:
								throw new IOException("Not handshaking during initial handshake");
						}/* inner switch */
					break;
					case BUFFER_OVERFLOW:
						/* Could attempt to drain the inBB and retry unwrap */
						_nAppBuffSize = _sslEngine.getSession().getApplicationBufferSize();
						continue;
					case BUFFER_UNDERFLOW:
						_bUnderflow = true;
						break;
					default:
						// CLOSED:
						throw new IOException("Received" + sslEngResult.getStatus() + "during initial handshaking");
				}/* outer switch */
				/* Resize buffer if needed */
				_nNetBuffSize = _sslEngine.getSession().getPacketBufferSize();
				if (_nNetBuffSize > _buffInNet.capacity())
					resizeResponseBB();
				break;
			}/* inner while loop */
			/* If we break out of the unwrap loop and the status is now not
			 * NEED_UNWRAP then we should break out the switch statement
			 * and repeat the outer while loop. If the status is
			 * NEED_UNWRAP here then we must have received an
			 * underflow. Therefore we should do another read. */
			if (_initialHSStatus != HandshakeStatus.NEED_WRAP)
				return _bInitialHSComplete;
		} /* FALLS THROUGH */
		case NEED_WRAP: {
			/*
			 * Handshake status was NEED_WRAP prior to this selection call, clear the outBB to prepare for wrapping again
			 */
			_buffOutNet.clear();
			sslEngResult = _sslEngine.wrap(_buffHs, _buffOutNet);
			/* Call flip here to prepare to flush to remote peer either
			 * here or later if it breaks out immediately */
			_buffOutNet.flip();
			/* Update to know what to select for next time */
			_initialHSStatus = sslEngResult.getHandshakeStatus();
			switch (sslEngResult.getStatus()) {
				case OK:
					if (_initialHSStatus == HandshakeStatus.NEED_TASK)
						_initialHSStatus = doTasks();
					break;
				default:
					throw new IOException("Received" + sslEngResult.getStatus() + "during initial handshaking");
			}
		}
			break;
		default:
			/* Any other state is invalid during the initial handshake */
			throw new RuntimeException("Invalid Handshaking State" + _initialHSStatus);
		}
		/* Return the status of HS complete/not complete */
		return _bInitialHSComplete;
	}

	private SSLEngineResult.HandshakeStatus doTasks() {
		/* Do all of the tasks and return when the HSS is !task */
		Runnable runnable;
		while ((runnable = _sslEngine.getDelegatedTask()) != null) {
			runnable.run();
		}
		return _sslEngine.getHandshakeStatus();
	}

	/** socket 에서 읽었으나 아직 풀지 않은 data 가 있는지 (handshake 와 함께 온 첫 data) */
	boolean hasNetData() {
		return _buffInNet.position() > 0;
	}

	int read() throws IOException{
		if(!_bInitialHSComplete) throw new IllegalStateException();
		int pos = _buffRequest.position();
		/* Read data from socket */
		if (_schannel.read(_buffInNet) == -1) {
			try {
				close();
			} catch (Throwable e) {}
			_sslEngine.closeInbound();
			return -1;
		}
		/* Repeat while we still have data to process
		 * i.e. unwrap into the appBB */
		SSLEngineResult sslEngResult;
		do {
			resizeRequestBB(_nAppBuffSize);
			_buffInNet.flip();
			sslEngResult = _sslEngine.unwrap(_buffInNet, _buffRequest);
			_buffInNet.compact();
			/* Check the unwrap status */
			switch (sslEngResult.getStatus()) {
				/* handle OK status */
				case OK:
					if (sslEngResult.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK)
						doTasks();
					break;
				case CLOSED:
					try {
						close();
					} catch (Throwable e) {}
					throw new NIOCloseException();
				case BUFFER_OVERFLOW:
					/* Update the application buffer size */
					_nAppBuffSize = _sslEngine.getSession().getApplicationBufferSize();
					break;
				case BUFFER_UNDERFLOW:
					_nNetBuffSize = _sslEngine.getSession().getPacketBufferSize();
					/* Resize buffer if needed */
					if (_nNetBuffSize > _buffInNet.capacity())
						resizeResponseBB();
					else if (sslEngResult.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK)
						doTasks();
					break;
				default:
					throw new IOException("_sslEngine error during data read: " + sslEngResult.getStatus());
			} /* End switch ssl read */
		/* handle remaining data in socket */
		} while (_buffInNet.position() != 0 && sslEngResult.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW);
		return _buffRequest.position() - pos;
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
		if(!_bInitialHSComplete) throw new IllegalStateException();
		return doWrite(src);
	}
	private int doWrite(ByteBuffer src) throws IOException {
		int retValue = 0;
		/* Check to see if there is data left over in the outBB */
		if (_buffOutNet.hasRemaining()) {
			if (!tryFlush(_buffOutNet))
				return retValue;
		}
		SSLEngineResult sslEngResult;
		_buffOutNet.clear();
		sslEngResult = _sslEngine.wrap(src, _buffOutNet);
		switch (sslEngResult.getStatus()) {
			case OK:
				/* Success, run tasks if needed, then flush the wrapped data */
				if (sslEngResult.getHandshakeStatus() == HandshakeStatus.NEED_TASK)
					doTasks();
				retValue = sslEngResult.bytesConsumed();
				_buffOutNet.flip();
				if(!_buffOutNet.hasRemaining()) return retValue;
				while(!tryFlush(_buffOutNet)) {}
				break;
			default:
				throw new IOException("_sslEngine error during data write: " + sslEngResult.getStatus());
		}
		return retValue;
	}

	boolean shutdown() throws IOException {
		/* Tell the peer that we are finished with our communications, do this before the outBB check because sometimes our BB's have data in them while the session closes.  */
		SSLEngineResult sslEngResult;
		if(!_bShutdown) {
			_sslEngine.closeOutbound();
			_bShutdown = true;
		}
		if (_buffOutNet.hasRemaining() && tryFlush(_buffOutNet)) {
			return false;
		}
			/* Construct close notification message */
			_buffOutNet.clear();
			sslEngResult = _sslEngine.wrap(_buffHs, _buffOutNet);
			if (sslEngResult.getStatus() != SSLEngineResult.Status.CLOSED) {
				throw new SSLException("Improper close state");
			}
			_buffOutNet.flip();
			/* Send close_notify message */
			if (_buffOutNet.hasRemaining()) tryFlush(_buffOutNet);

			/* Done once the close_notify is fully sent and no more wrapping is needed */
			return !_buffOutNet.hasRemaining() && sslEngResult.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NEED_WRAP;
	}

	@Override
	public String toString(){
		return "JexNIOSSLChannel ["+getSocketChannel()+"]";
	}
}
