/*
 * Starts two loopback peers in the static block: a socket server that reads a four-digit length
 * and body and replies with the body upper-cased in the same framing, and a JDK HttpServer whose
 * /imo context replies with the upper-cased request body. Their ports go into imo.socket.port and
 * imo.http.port before the configuration is chosen. Each test builds one IMO message with fields,
 * a two-entry REC list and a SUB record, sends it through an IMO connection and checks the
 * upper-cased fields that come back.
 */
package jex.resource.cci.imo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataRecordList;
import jex.data.impl.imo.JexDataInIMO;
import jex.data.loader.JexDataCreator;
import jex.exception.JexResourceNotFoundException;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexConnectionManager;
import jex.resource.net.socket.JexSocketFactory;
import jex.util.DomainUtil;
import jex.util.StreamUtil;

/** IMO 전문을 loopback 의 socket / http 상대에게 보내고 응답(받은 전문의 대문자)을 읽는다 */
class IMOConnectionTest {
	static ServerSocket _peer;
	static HttpServer _http;

	static {
		try {
			// Port 0 picks a free loopback port, read back into the properties below; the backlog
			// is 5.
			_peer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
			_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("imo.socket.port", String.valueOf(_peer.getLocalPort()));
		System.setProperty("imo.http.port", String.valueOf(_http.getAddress().getPort()));
		System.setProperty("JEX.config.file", "imo.xml,jex.xml");
		// socket 상대 : 길이부(4) + 본문을 읽고 본문을 대문자로 바꿔 같은 형식으로 답한다
		Thread t = new Thread(() -> {
			// The loop handles one connection at a time until stop closes the server socket;
			// accept then throws, the empty catch swallows it and isClosed ends the loop.
			while (!_peer.isClosed()) {
				try (Socket s = _peer.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] len = new byte[4];
					in.readFully(len);
					// The four length bytes are ASCII digits, e.g. "0042" for a 42-byte body.
					byte[] body = new byte[Integer.parseInt(new String(len))];
					in.readFully(body);
					// Locale.ROOT keeps the upper-casing the same under any default locale.
					byte[] answer = new String(body, "UTF-8").toUpperCase(Locale.ROOT).getBytes("UTF-8");
					OutputStream out = s.getOutputStream();
					out.write(String.format("%04d", answer.length).getBytes());
					out.write(answer);
					out.flush();
				} catch (Exception e) {
				}
			}
		});
		// Daemon, so the accept loop does not keep the JVM running after the tests.
		t.setDaemon(true);
		t.start();
		// http 상대 : 요청 본문을 대문자로 바꿔 답한다
		_http.createContext("/imo", ex -> {
			byte[] answer;
			try (InputStream in = ex.getRequestBody()) {
				answer = new String(StreamUtil.loadStream(in, -1), "UTF-8").toUpperCase(Locale.ROOT).getBytes("UTF-8");
			}
			// The response length is given up front, so exactly answer.length bytes must follow.
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		_http.start();
	}

	@AfterAll
	static void stop() throws Exception {
		_peer.close();
		_http.stop(0);
	}

	static JexData input(String id) {
		JexData data = JexDataCreator.createIMOData(id, false);
		data.put("NAME", "hong");
		data.put("AMT", "1500");
		data.put("CNT", "2");
		JexDataRecordList<JexData> list = new JexDataRecordList<JexData>();
		// Two REC entries, so check expects exactly two, with NO A01 and B02.
		for (String no : new String[] { "a01", "b02" }) {
			JexData rec = data.createSubData("REC");
			rec.put("NO", no);
			rec.put("MEMO", "m" + no);
			list.add(rec);
		}
		data.put("REC", list);
		JexData sub = data.createSubData("SUB");
		sub.put("CODE", "ok");
		data.put("SUB", sub);
		return data;
	}

	static void check(JexData out) {
		assertFalse(DomainUtil.isError(out), DomainUtil.toJSONString(out));
		// Upper-case letters show the reply came from the peer; digits such as AMT 1500 come back
		// unchanged.
		assertEquals("HONG", out.get("NAME"));
		assertEquals("1500", out.get("AMT"));
		JexDataList<?> recs = (JexDataList<?>) out.get("REC");
		assertTrue(recs.next());
		assertEquals("A01", recs.get().get("NO"));
		assertEquals("MA01", recs.get().get("MEMO"));
		assertTrue(recs.next());
		assertEquals("B02", recs.get().get("NO"));
		assertFalse(recs.next());
		assertEquals("OK", ((JexData) out.get("SUB")).get("CODE"));
	}

	@Test
	void overSocket() throws Exception {
		JexConnection con = JexConnectionManager.createIMOConnection();
		try {
			check(con.execute(input("IMOSOCK")));
		} finally {
			con.close();
		}
	}

	@Test
	void overHttp() throws Exception {
		JexConnection con = JexConnectionManager.createIMOConnection();
		try {
			check(con.execute(input("IMOHTTP")));
		} finally {
			con.close();
		}
	}

	@Test
	void pushOverHttpHasNoAnswer() throws Exception {
		JexDataInIMO data = (JexDataInIMO) input("IMOHTTP");
		// A push transaction is expected to return no reply data, so NAME stays null although the
		// peer answers.
		data.setPushTransaction(true);
		JexConnection con = JexConnectionManager.createIMOConnection();
		try {
			JexData out = con.execute(data);
			assertFalse(DomainUtil.isError(out), DomainUtil.toJSONString(out));
			assertNull(out.get("NAME"));
		} finally {
			con.close();
		}
	}

	@Test
	void blankHostRegistersNoCreator() {
		// getCreator finds a creator for id imo and throws JexResourceNotFoundException for
		// noHost.
		assertEquals("imo", JexSocketFactory.getCreator("imo").getId());
		assertThrows(JexResourceNotFoundException.class, () -> JexSocketFactory.getCreator("noHost"));
	}
}
