/*
 * Starts a Jetty server with two IDORemoteServlet mappings and the JEX context, whose
 * configuration binds a socket server, and checks that both remote paths run IDOs against the H2
 * table and reply in JSON with _RESULT or the _ER, _ER_M and _ER_C error fields. The port numbers
 * are put into system properties before JexContextManager.main runs, and the helpers read them
 * back. The client tests compare the REMOTEHTTP and REMOTESOCKET targets of a JexConnection with a
 * local run, for rows, lists and errors.
 */
package jex.resource.cci.ido.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.JexContextManager;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataLinkedList;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.loader.JexDataCreator;
import jex.exception.JexBIZException;
import jex.json.JSONObject;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexConnectionManager;
import jex.util.DomainUtil;

/** IDO 원격 : servlet (Jetty) 과 ido/remote socketId 의 NIO server socket 이 H2 의 IDO 를 수행하고, IDOConnectionClient 가 받는다 */
class IDORemoteTest {
	/**
	 * _ID names the IDO, _TP the call type and _INPUT the inputs; E is used for single calls here,
	 * and B with an array input in errorsCarryTheirCode.
	 */
	static final String SELECT = "{\"_ID\":\"TITEM_R01\",\"_TP\":\"E\",\"_INPUT\":{\"ITEM_ID\":\"A\"}}";
	static final String UNKNOWN = "{\"_ID\":\"NO_SUCH\",\"_TP\":\"E\",\"_INPUT\":{}}";

	static Server _server;

	static {
		System.setProperty("JEX.config.file", "idoremote.xml,ido.xml,jex.xml");
	}

	@BeforeAll
	static void setUp() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:jexido;DB_CLOSE_DELAY=-1;MODE=Oracle", "sa", "sa"); Statement st = con.createStatement()) {
			st.execute("CREATE TABLE JEX_TEST_ITEM (ITEM_ID VARCHAR(10) PRIMARY KEY, ITEM_NM VARCHAR(50), QTY INT, REG_DT DATE)");
			st.execute("INSERT INTO JEX_TEST_ITEM VALUES ('A', '사과', 3, DATE '2024-01-02'), ('B', '배', 5, NULL), ('C', '감', 9, NULL)");
		}
		_server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.addServlet(IDORemoteServlet.class, "/IDOServlet").setInitParameter("acceptIp", "127.0.0.1");
		ctx.addServlet(IDORemoteServlet.class, "/Other").setInitParameter("acceptIp", "10.1.1.1");
		_server.setHandler(ctx);
		_server.start();
		// The server was given port 0, so the port it actually bound is read back from its
		// connector after start.
		System.setProperty("ido.http.port", String.valueOf(((ServerConnector) _server.getConnectors()[0]).getLocalPort()));
		// Opens and closes a server socket to find a free port, then leaves that port for the JEX
		// socket server to bind.
		try (ServerSocket tmp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("ido.socket.port", String.valueOf(tmp.getLocalPort()));
		}
		JexContextManager.main(new String[0]); // 시작 : ido/remote socketId 의 server socket 을 bind 한다
	}

	@AfterAll
	static void tearDown() throws Exception {
		_server.stop();
	}

	/** servlet 에 _JSON_ 을 POST : 응답 코드와 본문 */
	static Object[] post(String path, String json) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("ido.http.port") + path).openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(("_JSON_=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
		}
		int nCode = con.getResponseCode();
		// The body is parsed only for code 200; any other code gives null, as with the 400 from
		// the unlisted mapping.
		return new Object[] { nCode, nCode == 200 ? Util.toJSON(con.getInputStream()) : null };
	}

	/** server socket 에 길이부(8, 자신 포함) + JSON 을 보내고 응답을 읽는다 */
	static JSONObject socket(String json) throws Exception {
		try (Socket s = new Socket("127.0.0.1", Integer.parseInt(System.getProperty("ido.socket.port")))) {
			s.setSoTimeout(10000);
			byte[] b = json.getBytes("UTF-8");
			// The prefix is eight zero-padded digits and counts itself: a 61-byte JSON goes out as
			// "00000069" followed by the JSON.
			s.getOutputStream().write((String.format("%08d", b.length + 8) + json).getBytes("UTF-8"));
			InputStream in = s.getInputStream();
			byte[] len = new byte[8];
			new DataInputStream(in).readFully(len);
			// The reply uses the same framing, so the body length is the stated number less the
			// eight prefix bytes.
			byte[] body = new byte[Integer.parseInt(new String(len)) - 8];
			new DataInputStream(in).readFully(body);
			return JSONObject.fromObject(new String(body, "UTF-8"));
		}
	}

	static void assertSelected(JSONObject result) {
		// _ER must be false; if it is not, the _ER_M message is shown with the failure.
		assertFalse(result.getBoolean("_ER"), result.getString("_ER_M"));
		assertEquals("사과", result.getJSONObject("_RESULT").get("ITEM_NM"));
	}

	@Test
	void servletAnswersSelectAndChecksAcceptIp() throws Exception {
		Object[] r = post("/IDOServlet", SELECT);
		assertEquals(200, r[0]);
		assertSelected((JSONObject) r[1]);
		assertEquals(400, post("/Other", SELECT)[0]); // acceptIp 에 없는 주소
	}

	@Test
	void socketServerAnswersSelect() throws Exception {
		assertSelected(socket(SELECT));
	}

	@Test
	void unknownIdoReturnsErrorFields() throws Exception {
		// The socket path and the servlet path must each report an error whose message names the
		// unknown id.
		for (JSONObject result : new JSONObject[] { socket(UNKNOWN), (JSONObject) post("/IDOServlet", UNKNOWN)[1] }) {
			assertTrue(result.getBoolean("_ER"));
			assertTrue(result.getString("_ER_M").contains("NO_SUCH"), result.getString("_ER_M"));
		}
	}

	@Test
	void errorsCarryTheirCode() throws Exception {
		String dup = "{\"_ID\":\"TITEM_C01\",\"_TP\":\"E\",\"_INPUT\":{\"ITEM_ID\":\"A\",\"QTY\":1}}"; // 이미 있는 키
		// A primary-key clash reports JEXD3000000 in _ER_C, and an unknown id sent with _TP B and
		// an array input reports JEXS3000001.
		assertEquals("JEXD3000000", socket(dup).getString("_ER_C"));
		assertEquals("JEXS3000001", socket("{\"_ID\":\"NO_SUCH\",\"_TP\":\"B\",\"_INPUT\":[{}]}").getString("_ER_C"));
	}

	static JexDataInIDO ido(String id, String target, Object... kv) {
		JexDataInIDO in = JexDataCreator.createIDOData(id);
		if (target != null) {
			in._setTarget(target);
		}
		// kv holds key, value pairs in order; ("ITEM_ID", "A") puts ITEM_ID = A.
		for (int i = 0; i < kv.length; i += 2) {
			in.put((String) kv[i], kv[i + 1]);
		}
		return in;
	}

	@Test
	void clientGetsRowsThroughEach() throws Exception {
		JexConnection con = JexConnectionManager.createIDOConnection();
		// The local run supplies the expected values for each remote target.
		JexData local = con.execute(ido("TITEM_R01", null, "ITEM_ID", "A"));
		for (String target : new String[] { "REMOTEHTTP", "REMOTESOCKET" }) {
			JexData out = con.execute(ido("TITEM_R01", target, "ITEM_ID", "A"));
			assertFalse(DomainUtil.isError(out), target + " : " + DomainUtil.getErrorTrace(out));
			for (String key : new String[] { "ITEM_ID", "ITEM_NM", "QTY", "REG_DT" }) {
				assertEquals(String.valueOf(local.get(key)), String.valueOf(out.get(key)), target + " " + key); // JSON 을 거쳐 Long, 문자열 일자
			}
			// QTY is passed as the number 5 here; both targets must still list B5C9.
			JexDataList<JexData> list = con.executeList(ido("TITEM_L01", target, "ITEM_ID", "C", "QTY", 5));
			StringBuilder sb = new StringBuilder();
			while (list.next()) {
				sb.append(list.get().get("ITEM_ID")).append(list.get().get("QTY"));
			}
			assertEquals("B5C9", sb.toString(), target);
		}
	}

	@Test
	void clientGetsServerError() throws Exception {
		JexConnection con = JexConnectionManager.createIDOConnection();
		for (String target : new String[] { "REMOTEHTTP", "REMOTESOCKET" }) {
			// 이미 있는 키 : 서버의 DB 오류
			JexData out = con.execute(ido("TITEM_C01", target, "ITEM_ID", "A", "QTY", 1));
			assertTrue(DomainUtil.isError(out), target);
			// With the second argument true, the server error is thrown as JexBIZException instead
			// of being returned in the data, for both execute and executeList.
			assertThrows(JexBIZException.class, () -> con.execute(ido("TITEM_C01", target, "ITEM_ID", "A", "QTY", 1), true), target);
			assertThrows(JexBIZException.class, () -> con.executeList(ido("TITEM_C01", target, "ITEM_ID", "A", "QTY", 1), true), target);
			JexDataLinkedList<JexData> list = new JexDataLinkedList<JexData>();
			list.add(ido("TITEM_C01", target, "ITEM_ID", "A", "QTY", 1));
			// A batch returns the server's error code on its result list rather than throwing.
			assertEquals("JEXD3000000", DomainUtil.getErrorCode(con.executeBatch(list)), target);
		}
	}
}
