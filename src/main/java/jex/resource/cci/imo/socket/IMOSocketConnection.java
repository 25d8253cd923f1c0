/*
 * Runs one IMO request over a socket resource. The socket is obtained from the socket factory for
 * the spec's resource id and initialized with the request. The request is encoded by a parser and
 * a read timeout is applied before the bytes are sent. Unless the request is a push transaction, a
 * reply is read and decoded. The single and list variants share these steps and move the input's
 * state through INIT, RUNNABLE, SHUTDOWN and TERMINATED, calling close() in a finally block once
 * the send has started.
 */
package jex.resource.cci.imo.socket;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Set;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataRecordList;
import jex.data.impl.imo.JexDataIMO;
import jex.data.impl.imo.JexDataInIMO;
import jex.data.impl.imo.JexDataOutIMO;
import jex.enums.JexRunType;
import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.ResourceSpec;
import jex.resource.cci.imo.IMOConnection;
import jex.resource.cci.imo.parser.IJexParser;
import jex.resource.net.socket.JexResourceSocket;
import jex.resource.net.socket.JexSocketFactory;
import jex.util.DomainUtil;
import jex.util.StringUtil;

public class IMOSocketConnection extends IMOConnection {

	/**
	 * The logger is created under the parent IMOConnection class, so this class's messages are
	 * filed under that name.
	 */
	private static JexLogger LOG = JexLogFactory.getLogger(IMOConnection.class);

	/**
	 * Set on the first getSocket() call and reused by later calls; _close() sets it back to null
	 * so the next getSocket() fetches a new one.
	 */
	private JexResourceSocket _socket;

	public IMOSocketConnection(ResourceSpec spec) {
		super(spec);
	}

	@Override
	protected JexData executeImpl(JexData data) throws Throwable {
		return executeImpl((JexDataInIMO) data);
	}

	protected JexDataOutIMO executeImpl(JexDataInIMO data) throws Throwable {
		data._setState(JexState.INIT);
		getSocket().init(data);

		// The result object is created from the input before anything is sent, so even a push
		// transaction returns a non-null result with no reply data.
		JexDataOutIMO result = (JexDataOutIMO) data.createReverseData();

		IJexParser parser = null;
		byte[] inputBuffer = null;
		byte[] outputBuffer = null;
		parser = createParser(data);
		// Unlike the list path, this path passes the request to createParser.
		inputBuffer = parser.makeBytes(data);
		setSocketTimout(data);

		try {
			data._setState(JexState.RUNNABLE);

			// The encoded request bytes are kept on the input only when the parser produced some.
			if (inputBuffer != null) {
				data._setData(inputBuffer);
			}

			send(inputBuffer);

			// A push transaction is one-way: nothing is read, outputBuffer stays null, and the
			// decoding step below is skipped.
			if (!data.isPushTransaction()) {
				outputBuffer = receive();
			}

			data._setState(JexState.SHUTDOWN);

			// Raw reply bytes and parsed fields are set on the result only when a reply arrived.
			if (outputBuffer != null) {
				result._setData(outputBuffer);
				parser.makeJexData(result, outputBuffer);
			}

			data._setState(JexState.TERMINATED);

		} finally {
			// close() runs whether send, receive or parsing succeeded or threw.
			close();
		}

		if (LOG.isDebug())
			LOG.debug("Receive JSon : " + DomainUtil.toJSONString(result)); 

		return result;
	}

	protected void send(byte[] buff) throws IOException {
		getSocket().sendTransaction(buff);
	}

	protected byte[] receive() throws IOException {
		return getSocket().receiveTransaction();
	}

	/**
	 * The generic entry casts to JexDataIMO and converts the typed record list with
	 * DomainUtil.toJexDataList.
	 */
	@Override
	protected JexDataList<JexData> executeListImpl(JexData data) throws Throwable {
		return DomainUtil.toJexDataList(executeListImpl((JexDataIMO) data));
	}

	/**
	 * Any JexDataIMO is accepted here, but only a JexDataInIMO can ask for a reply; any other
	 * subtype is sent, nothing is read, and an empty list is returned.
	 */
	protected JexDataList<JexDataIMO> executeListImpl(JexDataIMO data) throws Throwable {

		data._setState(JexState.INIT);
		getSocket().init(data);

		JexDataIMO input = (JexDataIMO) data;
		JexDataList<JexDataIMO> result = new JexDataRecordList();

		IJexParser parser = null;
		byte[] outputBuffer = null;
		byte[] inputBuffer = null;

		parser = createParser();
		inputBuffer = parser.makeBytes(input);

		if (LOG.isDebug())
			LOG.debug(StringUtil.setMessageDump("Send : " + data._getId(), inputBuffer, new Date()));

		setSocketTimout(data);

		try {
			data._setState(JexState.RUNNABLE);

			send(inputBuffer);

			if ((data instanceof JexDataInIMO)) {
				JexDataInIMO imoData = (JexDataInIMO) data;

				if (!imoData.isPushTransaction()) {
					outputBuffer = receive();
				}
			}

			data._setState(JexState.SHUTDOWN);

			if (LOG.isDebug()) {
				LOG.debug(StringUtil.setMessageDump("Receive : " + data._getId(), outputBuffer, new Date()));
				// The reply is also logged as text only when there is a reply and the parser
				// config names a server charset.
				if (outputBuffer != null && (parser.getJexParserConfig() != null)
						&& (parser.getJexParserConfig().getServerCharset() != null))
					LOG.debug("Receive : " + new String(outputBuffer, parser.getJexParserConfig().getServerCharset()));
			}
			if (outputBuffer != null) {
				// The decoded records take the request's id and the reverse of its IO type.
				parser.makeJexDataList(result, data._getId(), data._getIOType().getReverseIOType(), outputBuffer);
			}

			data._setState(JexState.TERMINATED);

		} finally {
			close();
		}

		return result;

	}

	/**
	 * The connection's own timeout wins when it is zero or more; otherwise a JexDataInIMO's
	 * timeout is used unless it is -1; otherwise the socket is left unchanged. For example, a
	 * connection value of -1 and an input value of 5000 sets 5000.
	 */
	protected void setSocketTimout(JexData data) throws Exception {
		if (this.getSoTimeout() > -1) {
			this.getSocket().setSoTimeout(this.getSoTimeout());
		} else if (data instanceof JexDataInIMO) {
			int nTimeout = ((JexDataInIMO) data).getSoTimeout();
			if (nTimeout != -1)
				this.getSocket().setSoTimeout(nTimeout);
		}
	}

	public Object getAttribute(String key) {
		return getSpec().getAttribute(key);
	}

	public Set<String> getAttributeKeys() {
		return getSpec().getAttributeKeys();
	}

	/**
	 * Interceptor start and end calls wrap the factory lookup whenever a context with a chain
	 * exists. Any failure is logged, passed to the chain's end call, and rethrown as a
	 * ConnectException with the original as its cause.
	 */
	protected JexResourceSocket getSocket() throws UnknownHostException, ConnectException {
		if (_socket == null) {
			try {

				if (JexContext.hasContext() && JexContext.getContext().getInterceptorChain() != null)
					JexContext.getContext().getInterceptorChain().start(JexRunType.IMO, this.getSpec().getResourceId());

				JexSocketFactory.getCreator(this.getSpec().getResourceId());
				_socket = JexSocketFactory.getCreator(this.getSpec().getResourceId()).getSocket();

				if (JexContext.hasContext() && JexContext.getContext().getInterceptorChain() != null)
					JexContext.getContext().getInterceptorChain().end(JexRunType.IMO, this.getSpec().getResourceId(),
							_socket);
				
				return _socket;
			} catch (Throwable e) {
				if (LOG.isError())
					LOG.error(e);
				
				if (JexContext.hasContext() && JexContext.getContext().getInterceptorChain() != null)
					JexContext.getContext().getInterceptorChain().end(JexRunType.IMO, this.getSpec().getResourceId(), e);
				
				ConnectException ce = new ConnectException("Host ConnectError");
				ce.initCause(e);
				throw ce;
				
			}
		}
		return _socket;
	}

	/**
	 * Errors while closing are swallowed, and the field is cleared either way.
	 */
	@Override
	public void _close() {
		if (_socket != null) {
			try {
				_socket.close();				
			} catch (Exception e) {
			}
		}
		_socket = null;
	}
}
