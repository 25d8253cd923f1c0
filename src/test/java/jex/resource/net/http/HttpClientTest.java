/*
 * Runs a JDK HttpServer on a loopback port and drives the "page" HTTP client from net.xml against
 * four handlers. /page echoes the query, Cookie and X-Test headers and issues a new SID cookie
 * each call; /moved answers 302; /echo returns the request Content-Type and body; /gzip returns
 * compressed text. The port goes into net.http.port before any adapter is looked up, and both
 * tests share the one server and SID counter.
 */
package jex.resource.net.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jex.util.StreamUtil;

/** config/net.xml 의 HTTP client(page) 로 loopback 서버에 GET/POST, 302, Cookie */
class HttpClientTest {
	static HttpServer _http;
	/**
	 * Shared by both tests, but only /page increments it, and postFormAndMultipart never calls
	 * /page, so the SID values asserted below do not depend on test order.
	 */
	static AtomicInteger _nSid = new AtomicInteger();
	/**
	 * Fifty copies of "jex gzip ", 450 characters.
	 */
	static final String GZIP_TEXT = String.join("", Collections.nCopies(50, "jex gzip "));

	static {
		try {
			_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("net.http.port", String.valueOf(_http.getAddress().getPort()));
		System.setProperty("JEX.config.file", "net.xml,jex.xml");
		// 받은 query, Cookie, 설정 header 를 답하고 Cookie SID 를 매번 새로 준다
		_http.createContext("/page", ex -> {
			ex.getResponseHeaders().add("Set-Cookie", "SID=" + _nSid.incrementAndGet() + "; Path=/");
			// getRawQuery and getFirst return null when absent, which is why "null" appears in
			// answers for requests without a query.
			answer(ex, ex.getRequestURI().getRawQuery() + "|" + ex.getRequestHeaders().getFirst("Cookie") + "|"
					+ ex.getRequestHeaders().getFirst("X-Test"));
		});
		_http.createContext("/moved", ex -> {
			// A relative, still-encoded Location: the client must resolve it against the current
			// URL and keep "%2F" raw.
			ex.getResponseHeaders().add("Location", "/page?from=moved%2F1");
			// A length of -1 means no response body.
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		// Content-Type 과 본문을 그대로 답한다
		_http.createContext("/echo", ex -> {
			try (InputStream in = ex.getRequestBody()) {
				answer(ex, ex.getRequestHeaders().getFirst("Content-Type") + "|" + new String(StreamUtil.loadStream(in, -1), "UTF-8"));
			}
		});
		// 같은 글을 gzip 으로 답한다 (Content-Length 는 압축된 크기)
		_http.createContext("/gzip", ex -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
				gzip.write(GZIP_TEXT.getBytes("UTF-8"));
			}
			ex.getResponseHeaders().add("Content-Encoding", "gzip");
			// The length is the compressed size, so the client has to decode the body by
			// Content-Encoding to get GZIP_TEXT back.
			ex.sendResponseHeaders(200, out.size());
			ex.getResponseBody().write(out.toByteArray());
			ex.close();
		});
		_http.start();
	}

	static void answer(HttpExchange ex, String text) throws java.io.IOException {
		// The length sent is in UTF-8 bytes, not characters, which matters for the Korean text the
		// server echoes.
		byte[] buff = text.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, buff.length);
		ex.getResponseBody().write(buff);
		ex.close();
	}

	@AfterAll
	static void stop() {
		_http.stop(0);
	}

	@Test
	void getWithCookiesAndRedirect() throws Exception {
		HttpClientAdapter adapter = HttpClientManager.getHttpClientAdapter("page");
		HttpCookieManager cookies = HttpCookieManager.createCookieManager();
		HttpParameter param = new HttpParameter();
		param.setCookieManager(cookies);
		param.setHeader("Cookie", "LANG=ko");
		param.setParameter("q", "kim");
		HttpResult result = adapter.execute(param);
		assertEquals(200, result.getResponseCode());
		assertEquals("SID=1; Path=/", result.getHeader("Set-Cookie"));
		// "jex" for X-Test is not set here; it comes from the adapter's configuration.
		assertEquals("q=kim|LANG=ko|jex", result.getResultString());

		// 302 를 따라가고, 받은 Cookie 를 돌려 보낸다
		param = new HttpParameter();
		param.setCookieManager(cookies);
		param.setURL(adapter.getAction().replace("/page", "/moved"));
		// The redirect is followed and the SID=1 cookie is sent; later requests that set no Cookie
		// header still carry LANG=ko.
		assertEquals("from=moved%2F1|LANG=ko; SID=1|jex", adapter.execute(param).getResultString());

		// 새로 받은 SID 가 앞의 값을 바꾼다
		param = new HttpParameter();
		param.setCookieManager(cookies);
		// Trace: first call sets SID=1; the followed redirect hits /page again and sets SID=2;
		// this call therefore sends SID=2, which shows the cookie from the redirected response
		// replaced the old one.
		assertEquals("null|LANG=ko; SID=2|jex", adapter.execute(param).getResultString());

		param = new HttpParameter();
		param.setURL(adapter.getAction().replace("/page", "/gzip"));
		assertEquals(GZIP_TEXT, adapter.execute(param).getResultString());
	}

	@Test
	void postFormAndMultipart() throws Exception {
		HttpClientAdapter adapter = HttpClientManager.getHttpClientAdapter("page");
		String strURL = adapter.getAction().replace("/page", "/echo");
		HttpParameter param = new HttpParameter();
		param.setURL(strURL);
		param.setPOST();
		param.setParameter("NAME", "홍 길동");
		// Form encoding turns the space into '+' and percent-encodes the Korean name as UTF-8
		// bytes.
		assertEquals("application/x-www-form-urlencoded|NAME=%ED%99%8D+%EA%B8%B8%EB%8F%99", adapter.execute(param).getResultString());

		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "file body".getBytes("UTF-8"));
		param = new HttpParameter();
		param.setURL(strURL);
		param.setParameter("NAME", "kim");
		// A File parameter makes the client send multipart/form-data even though setPOST is not
		// called.
		param.setParameter("FILE", file);
		String[] answer = adapter.execute(param).getResultString().split("\\|", 2);
		// The 9 skips the length of "boundary=" to leave only the boundary value.
		String strBound = answer[0].substring(answer[0].indexOf("boundary=") + 9);
		assertTrue(answer[0].startsWith("multipart/form-data; boundary="), answer[0]);
		// Each part ends with CRLF, the file part gets application/octet-stream, and an extra CRLF
		// precedes the closing boundary.
		assertEquals("--" + strBound + "\r\nContent-Disposition: form-data; name=\"NAME\"\r\n\r\nkim\r\n"
				+ "--" + strBound + "\r\nContent-Disposition: form-data; name=\"FILE\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\nfile body\r\n\r\n--" + strBound + "--\r\n", answer[1]);
	}
}
