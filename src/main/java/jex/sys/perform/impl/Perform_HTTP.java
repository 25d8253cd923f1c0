/*
 * Sends each service call as a POST whose body is the service JSON, to the action URL of the HTTP
 * client registered under the adapter ID, and returns the response body as a string. The
 * connection check does not send a request; it only tries to open a TCP socket to the action URL's
 * host and port. Both send and check look up the adapter on every call.
 */
package jex.sys.perform.impl;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import jex.resource.net.http.HttpClientAdapter;
import jex.resource.net.http.HttpClientManager;
import jex.resource.net.http.HttpParameter;
import jex.resource.net.http.HttpResult;
import jex.sys.excepiton.ExceptionManager;

/**
 * 서비스 호출을 adapter ID 의 HTTP Client(resource/net/http/&lt;id&gt;)로 원격 JEX 에 보낸다. (POST, 서비스 JSON)
 */
public class Perform_HTTP extends AbstractRemotePerform {

	/**
	 * An unknown adapter ID fails with JEXR0000001 and the "http/" + ID path instead of returning
	 * null, so send and check never receive a null adapter.
	 */
	private HttpClientAdapter getHttpClientAdapter() {
		HttpClientAdapter adapter = HttpClientManager.getHttpClientAdapter(getAdapter());
		if (adapter == null) {
			throw ExceptionManager.toJexRuntimeException("JEXR0000001", "http/" + getAdapter());
		}
		return adapter;
	}

	@Override
	protected String send(String json) throws Exception {
		HttpClientAdapter adapter = getHttpClientAdapter();
		HttpParameter param = new HttpParameter();
		param.setURL(adapter.getAction());
		param.setPOST();
		param.setStringInput(json);
		// The per-call timeout is applied only when it is positive; with the default -1, the
		// parameter's timeout is left unset.
		if (getSoTimeout() > 0) {
			param.setTimeOut(getSoTimeout());
		}
		HttpResult result = adapter.execute(param);
		// The result is closed in finally, so it is released even if reading the body string
		// throws.
		try {
			return result.getResultString();
		} finally {
			result.close();
		}
	}

	/**
	 * action URL 의 host:port 에 접속되는지 확인한다.
	 */
	@Override
	protected boolean check() {
		Socket socket = new Socket();
		try {
			HttpClientAdapter adapter = getHttpClientAdapter();
			URL url = new URL(adapter.getAction());
			int nPort = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
			int nTimeout = adapter.getConnectTimeout();
			// A connect timeout of zero or less falls back to 5000 ms, so the check cannot block
			// indefinitely on an unreachable host.
			socket.connect(new InetSocketAddress(url.getHost(), nPort), nTimeout > 0 ? nTimeout : 5000);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
