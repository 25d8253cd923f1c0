/*
 * Tests NIO server sockets built from the serversocket resources in the loaded configuration,
 * along with the outbound NIO connector. Each server test opens a socket by resource id through
 * open(), which puts every chunk it reads into a BlockingQueue. The test then connects a plain JDK
 * client and waits up to 10 seconds on that queue for the sent text. The SSL test first generates
 * a throwaway keystore at KEYSTORE, the path also given through the nio.keystore property. The
 * connector test watches listener callbacks through its own queue, first while nothing listens on
 * the port and then after a peer binds it.
 */
package jex.net.socket.nio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;

import jex.net.socket.JexHostInfo;
import jex.net.socket.nio.connector.INIOSocketConnectListener;
import jex.net.socket.nio.connector.NIOSocketConnectData;
import jex.net.socket.nio.connector.NIOSocketConnectorManager;

/** imo.xml 의 resource/net/serversocket 으로 만든 NIO server socket 이 client 의 byte 를 읽는다 */
class JexServerSocketTest {
	/**
	 * Resolved once from the JEX_WORK property; if that property is unset, the concatenation
	 * yields a path that starts with null.
	 */
	static final String KEYSTORE = System.getProperty("JEX_WORK") + File.separator + "jex-nio-test.p12";

	static {
		// Set in a static initializer so the properties exist before any test method reaches the
		// framework.
		System.setProperty("JEX.config.file", "imo.xml,idoremote.xml,jex.xml"); // ido/remote socketId 가 있는 설정
		System.setProperty("ido.socket.port", "0");
		System.setProperty("nio.keystore", KEYSTORE);
	}

	/**
	 * bind 한 server socket : 읽은 문자열을 queue 에 넣는다.
	 * 닫지 않는다 : 관리자가 같이 쓰는 NIOReader 를 close() 가 종료시켜 다음 socket 이 읽지 못한다.
	 */
	static JexServerSocket open(String id, BlockingQueue<String> got) throws Exception {
		JexServerSocket ss = JexServerSocketManager.createJexServerSocket(id);
		ss.setReadListener(ch -> {
			// A fresh 64-byte buffer is used for each read event, so a message longer than 64
			// bytes reaches the queue as several pieces.
			ByteBuffer b = ByteBuffer.allocate(64);
			int n = ch.read(b);
			if (n > 0) {
				got.add(new String(b.array(), 0, n));
			} else if (n < 0) {
				ch.close();
			}
		});
		ss.bind();
		return ss;
	}

	static void send(Socket s, String msg) throws Exception {
		s.getOutputStream().write(msg.getBytes());
		s.getOutputStream().flush();
	}

	@Test
	void plainReadsClientBytes() throws Exception {
		BlockingQueue<String> got = new LinkedBlockingQueue<String>();
		JexServerSocket ss = open("plain", got);
		try (Socket s = new Socket("127.0.0.1", ss.getLocalPort())) {
			send(s, "hello");
			assertEquals("hello", got.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void sslReadsClientBytes() throws Exception {
		new File(KEYSTORE).getParentFile().mkdirs();
		// Removes a keystore left by an earlier run, because keytool -genkeypair fails when the
		// alias already exists.
		new File(KEYSTORE).delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", KEYSTORE, "-storepass", "changeit", "-keypass",
				"changeit", "-validity", "1").inheritIO().start();
		// A non-zero keytool exit stops the test before the ssl server socket is opened.
		assertEquals(0, p.waitFor());
		BlockingQueue<String> got = new LinkedBlockingQueue<String>();
		JexServerSocket ss = open("ssl", got);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Accepts any server certificate without checks, so the self-signed pair generated above
		// passes the client handshake.
		ctx.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		// The SSL client must still get its bytes through while this other connection stays
		// silent.
		try (Socket idle = new Socket("127.0.0.1", ss.getLocalPort()); // handshake 를 보내지 않는 client
				SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket("127.0.0.1", ss.getLocalPort())) {
			// Bounds the blocking handshake to 10 seconds instead of letting the test hang.
			s.setSoTimeout(10000);
			s.startHandshake();
			send(s, "secret");
			assertEquals("secret", got.poll(10, TimeUnit.SECONDS));
		} finally {
			new File(KEYSTORE).delete();
		}
	}

	@Test
	void acceptListLetsListedAddressInOnly() throws Exception {
		BlockingQueue<String> got = new LinkedBlockingQueue<String>();
		JexServerSocket ss = open("listed", got);
		try (Socket other = new Socket("127.0.0.1", ss.getLocalPort(), InetAddress.getByName("127.0.0.2"), 0);
				Socket listed = new Socket("127.0.0.1", ss.getLocalPort())) {
			other.setSoTimeout(10000);
			// A read of -1 means the server closed the unlisted connection without sending
			// anything.
			assertEquals(-1, other.getInputStream().read());
			send(listed, "in");
			assertEquals("in", got.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void connectorRetriesUntilPeerIsUp() throws Exception {
		int nPort;
		// Binds and at once releases an ephemeral port, so the connector starts against a port
		// with no listener.
		try (ServerSocket tmp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			nPort = tmp.getLocalPort();
		}
		BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		NIOSocketConnectorManager.connect(new NIOSocketConnectData(new JexHostInfo("127.0.0.1", nPort), null, 5,
				new INIOSocketConnectListener() {
					public void success(JexNIOSocket nioSocket, NIOSocketConnectData data) {
						events.add("success");
						nioSocket.close();
					}

					public void error(Throwable th, NIOSocketConnectData data) {
						events.add("error");
					}

					public void faild(NIOSocketConnectData data) {
						events.add("faild");
					}
				}));
		// The first attempt must report error, because nothing listens on the port yet.
		assertEquals("error", events.poll(10, TimeUnit.SECONDS));
		try (ServerSocket peer = new ServerSocket(nPort, 1, InetAddress.getByName("127.0.0.1"))) {
			// Once the peer binds the port, a later attempt must report success within 20 seconds.
			assertEquals("success", events.poll(20, TimeUnit.SECONDS));
		}
	}
}
