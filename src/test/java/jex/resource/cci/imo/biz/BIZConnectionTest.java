/*
 * Runs SVC.HELLO through BIZ connections whose targets come from the configuration chosen in the
 * static block: a local call, HTTP, an EJB looked up in a JNDI context, a fail-over pair and a
 * pair used in turns. A JDK HttpServer on /jex, /a and /b records each request path in _hits and
 * answers by running the posted service JSON with TaskUtil.performServiceJSON, so tests can check
 * which path each call took. call opens a fresh connection per request and closes it in a finally
 * block.
 */
package jex.resource.cci.imo.biz;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import jex.data.JexData;
import jex.data.impl.imo.JexDataInIMO;
import jex.data.loader.JexDataCreator;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexConnectionManager;
import jex.resource.net.ejb.EJBContextManager;
import jex.sys.TaskUtil;
import jex.sys.perform.IEJB;
import jex.util.DomainUtil;
import jex.util.StreamUtil;

/** config/net.xml 의 BIZ spec 으로 SVC.HELLO 를 local / http / ejb 에서 수행한다 (+ fail over, 번갈아 보내기) */
class BIZConnectionTest {
	static HttpServer _http;
	/**
	 * Synchronized because HttpServer handler threads add to it while tests read it.
	 */
	static List<String> _hits = Collections.synchronizedList(new ArrayList<String>());

	static {
		// Opens and closes a free loopback port, so net.down.port names a port with nothing
		// listening on it.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("net.down.port", String.valueOf(closed.getLocalPort()));
			_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("net.http.port", String.valueOf(_http.getAddress().getPort()));
		System.setProperty("JEX.config.file", "net.xml,svc.xml,jex.xml");
		// 원격 JEX 대신 : 받은 서비스 JSON 을 TaskUtil.performServiceJSON 으로 수행해 답한다
		HttpHandler remote = ex -> {
			_hits.add(ex.getRequestURI().getPath());
			byte[] answer;
			try (InputStream in = ex.getRequestBody()) {
				answer = TaskUtil.performServiceJSON(new String(StreamUtil.loadStream(in, -1), "UTF-8")).getBytes("UTF-8");
			}
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		};
		for (String path : new String[] { "/jex", "/a", "/b" }) {
			_http.createContext(path, remote);
		}
		_http.start();
	}

	@AfterAll
	static void stop() {
		_http.stop(0);
	}

	static JexData call(String target, String name) throws Exception {
		JexDataInIMO data = JexDataCreator.createIMOData("HELLO", false);
		data._setTarget(target);
		data.put("NAME", name);
		JexConnection con = JexConnectionManager.createBIZConnection();
		try {
			return con.execute(data);
		} finally {
			con.close();
		}
	}

	@Test
	void local() throws Exception {
		assertEquals("Hello 김", call("bizLocal", "김").get("MSG"));
	}

	@Test
	void http() throws Exception {
		_hits.clear();
		assertEquals("Hello 이", call("bizHttp", "이").get("MSG"));
		// task/remote (type=http) : TaskUtil -> PerformManager -> Perform_HTTP
		assertEquals("Hello 최", TaskUtil.performService("remote", "HELLO", new HashMap<String, Object>(Collections.singletonMap("NAME", "최"))).get("MSG"));
		// The BIZ call and the remote task each sent one request to /jex.
		assertEquals(Arrays.asList("/jex", "/jex"), _hits);
	}

	@Test
	void ejb() throws Exception {
		// 원격 EJB 대신 : stub JNDI 에 IEJB 를 올려 둔다
		IEJB ejb = json -> TaskUtil.performServiceJSON(json);
		// Binds the lambda as jex/Hello in the context built from the hello EJB info, where the
		// bizEjb call looks it up.
		EJBContextManager.getJexEJBInfo("hello").createContext().bind("jex/Hello", ejb);
		assertEquals("Hello 박", call("bizEjb", "박").get("MSG"));
	}

	@Test
	void failOverAndTakeTurns() throws Exception {
		// sendType 0 : 첫 상대(down)가 실패하면 다음 호출부터 둘째로 보낸다
		assertEquals("JEXN0000001", DomainUtil.getErrorCode(call("bizFailOver", "a")));
		assertEquals("Hello b", call("bizFailOver", "b").get("MSG"));
		// sendType 1 : 번갈아 보낸다
		_hits.clear();
		for (String name : new String[] { "x", "y", "z" }) {
			assertEquals("Hello " + name, call("bizTurn", name).get("MSG"));
		}
		// The three calls alternate between the two paths, starting with /a.
		assertEquals(Arrays.asList("/a", "/b", "/a"), _hits);
	}
}
