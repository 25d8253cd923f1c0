package jex.net.socket.nio.listener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.util.HashMap;
import java.util.Map;

import jex.net.socket.nio.ext.NIOChannel;

/**
 * NIO Adapter
 */
public class NIOAdapter implements IAcceptListener, IErrorListener, IReadListener, IPollingListener, ICloseListener {
	/* <<멤버 변수>> ---------------------------------------------------------------- */
	/** attribute */
	private Map<String,Object> _attribute = new HashMap<String,Object>();
	/** jex accept listener */
	private IAcceptListener _acceptListener = null;
	/** jex error listener */
	private IErrorListener _errorListener = null;
	/** jex read listener */
	private IReadListener _readListener = null;
	/** jex polling listener */
	private IPollingListener _pollingListener = null;
	/** jex close listener */
	private ICloseListener _closeListener = null;
	/* ---------------------------------------------------------------- <<멤버 변수>> */

	/**
	 * set_attribute
	 * @param att attribute
	 */
	public void setAttribute(Map<String, Object> att) {
		if ( att != null ) {
			this._attribute.putAll(att);
		}
	}
	
	/**
	 * getAttribute
	 * @return attribute
	 */
	public Map<String, Object> getAttribute() {
		return this._attribute;
	}

	/**
	 * set handler
	 * @param adapter NIO adapter
	 */
	public void setNIOSocketAdapter(NIOAdapter adapter) {
		setAcceptListener(adapter);
		setCloseListener(adapter);
		setErrorListener(adapter);
		setReadListener(adapter);
		setPollingListener(adapter);
	}

	/**
	 * set JexAcceptListener
	 * @param listener jex accept listener
	 */
	public void setAcceptListener(IAcceptListener listener) {
		this._acceptListener = listener;
	}

	/**
	 * get JexAcceptListener
	 * @return jex accept listener
	 */
	public IAcceptListener getAcceptListener() {
		return this._acceptListener;
	}

	/**
	 * set JexErrorListener
	 * @param listener jex error listener
	 */
	public void setErrorListener(IErrorListener listener) {
		this._errorListener = listener;
	}

	/**
	 * get JexErrorListener
	 * @return jex error listener
	 */
	public IErrorListener getErrorListener() {
		return this._errorListener;
	}

	/**
	 * set JexReadListener
	 * @param listener jex read listener
	 */
	public void setReadListener(IReadListener listener) {
		this._readListener = listener;
	}

	/**
	 * get JexReadListener
	 * @return jex read listener
	 */
	public IReadListener getReadListener() {
		return this._readListener;
	}

	/**
	 * set JexPollingListener
	 * @param listener jex polling listener
	 */
	public void setPollingListener(IPollingListener listener) {
		this._pollingListener = listener;
	}

	/**
	 * get JexPollingListener
	 * @return jex polling listener
	 */
	public IPollingListener getPollingListener() {
		return this._pollingListener;
	}
	
	/**
	 * set JexCloseListener
	 * @param listener jex close listener
	 */
	public void setCloseListener(ICloseListener listener) {
		this._closeListener = listener;
	}

	/**
	 * get JexCloseListener
	 * @return jex close listener
	 */
	public ICloseListener getCloseListener() {
		return this._closeListener;
	}


	/**
	 * accept
	 * @param channel ByteChannel
	 * @throws IOException IO exception
	 */
	public void accept(ByteChannel channel) throws IOException {
		if ( _acceptListener != null ) {
			_acceptListener.accept(channel);
		}
	}
	
	/**
	 * error
	 * @param sc ByteChannel
	 * @param t java.lang.Throwable
	 */
	public void error(ByteChannel sc, Throwable t) {
		if (_errorListener != null ) {
			_errorListener.error(sc, t);
		}
	}
	
	/**
	 * read
	 * @param sc ByteChannel
	 * @throws IOException IO exception
	 */
	public void read(ByteChannel sc) throws IOException {
		if ( _readListener != null ) {
			_readListener.read(sc);
		} else {
			sc.read(ByteBuffer.allocate(10));
		}
	}

	/**
	 * session polling
	 * @param chnnel ByteChannel
	 * @return session polling(true), close(false)
	 */
	public boolean checkPolling(ByteChannel chnnel) {
		boolean result = true;
		if ( this._pollingListener != null ) {
			result = this._pollingListener.checkPolling(chnnel);
		}

		if ( chnnel instanceof NIOChannel ) {
			((NIOChannel)chnnel).updateLastAccessTime();
		}
		return result;
	}

	/**
	 * close
	 * @param channel ByteChannel
	 */
	public void close(ByteChannel channel) {
		if ( _closeListener != null ) {
			_closeListener.close(channel);
		}
	}
}
