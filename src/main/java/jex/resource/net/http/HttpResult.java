package jex.resource.net.http;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import jex.sys.JexSystem;
import jex.util.StreamUtil;
import jex.util.StringUtil;

/**
 * HTTP프로토콜을 통해 서버로 부터 수신된 결과값을 처리한다.
 * 
 */
public class HttpResult implements Closeable {
	private HttpCookieManager _manager = null;
	private HttpURLConnection _urlconn = null;
	private InputStream _resultStream = null;
	private InputStream _resultErrorStream = null;
	private OutputStream _resultOutputStream = null;
	private String _strResultCharSet = null;
	private String _strDefaultCharset = null;
	private boolean _bLoadMemory = false;

	/**
	 * loadMemory decides whether response bodies are buffered fully in memory or streamed from the
	 * connection.
	 */
	public HttpResult(HttpURLConnection conn, boolean loadMemory) {
		_urlconn = conn;
		_bLoadMemory = loadMemory;
	}

	public void setDefaultCharset(String charset) {
		_strDefaultCharset = charset;
	}

	public String getDefaultCharset() {
		// A blank default falls back to the file.encoding property, then to UTF-8.
		if (StringUtil.isBlank(_strDefaultCharset)) {
			_strDefaultCharset = JexSystem.getProperty("file.encoding");
			// 기본값이 없으면 UTF-8
			if (_strDefaultCharset == null) _strDefaultCharset = "UTF-8";
		}
		return _strDefaultCharset;
	}

	public boolean isLoadMemory() {
		return _bLoadMemory;
	}

	/**
	 * 사용한 HttpURLConnection를 조회한다. (직접 조작을 원할경우)
	 * 
	 * @return
	 */
	public HttpURLConnection getHttpURLConnection() {
		return _urlconn;
	}

	/**
	 * HTTP HEADER 정보중 Contents-Length의 데이타를 반환한다.
	 * 
	 * @return
	 */
	public int getContentLength() {
		// Returns -1 when the length is not known.
		return _urlconn.getContentLength();
	}

	/**
	 * HTTP RESPONSE CODE를 조회한다.
	 * 
	 * @return
	 * @throws IOException
	 */
	public int getResponseCode() throws IOException {
		return getHttpURLConnection().getResponseCode();
	}

	/**
	 * Cached so that every write goes to one request stream, which disconnect closes.
	 */
	protected OutputStream getOutputStream() throws IOException {
		if (_resultOutputStream == null) {
			_resultOutputStream = getHttpURLConnection().getOutputStream();
		}
		return _resultOutputStream;
	}

	/**
	 * HTTP ERROR Data를 반환한다.
	 * 
	 * @return
	 * @throws IOException
	 */
	public InputStream getErrorStream() throws IOException {
		// Cached like the body stream; in memory mode the error body is read fully and its network
		// stream closed.
		if (_resultErrorStream == null) {
			InputStream input = getHttpURLConnection().getErrorStream();
			if (isLoadMemory()) {
				try {
					_resultErrorStream = new ByteArrayInputStream(StreamUtil.loadStream(input, -1));
				} finally {
					if (input != null) try { input.close(); } catch (Throwable tr) {}
				}
			} else {
				_resultErrorStream = input;
			}
		}
		return _resultErrorStream;
	}

	/**
	 * HTTP 수신 데이타를 Stream형태로 반환한다.
	 * 
	 * @return
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException {
		// The stream is built once and cached, so later calls return the same, possibly partly
		// read, object.
		if (_resultStream == null) {
			InputStream input = null;
			String strEncode = getHttpURLConnection().getContentEncoding();
			// Only an exact, case-sensitive "gzip" Content-Encoding is decompressed. Any other
			// encoding is passed through unchanged.
			if (strEncode != null && ("gzip".compareTo(strEncode) == 0)) {
				input = new GZIPInputStream(getHttpURLConnection().getInputStream());
			} else {
				input = getHttpURLConnection().getInputStream();
			}

			// In memory mode the whole body is read at once and the network stream is closed right
			// away. Reads then come from the byte array.
			if (isLoadMemory()) {
				try {
					_resultStream = new ByteArrayInputStream(StreamUtil.loadStream(input, -1));
				} finally {
					if (input != null) try { input.close(); } catch (Throwable tr) {}
				}
			} else {
				_resultStream = input;
			}
		}
		return _resultStream;
	}

	/**
	 * 할당된 자원을 해제한다.
	 */
	public void disconnect() {
		// Streams are closed before the connection and each field is set to null, so a second call
		// does nothing. After this, any method that reaches the connection fails because it is
		// null.
		if (_resultOutputStream != null) {
			try { _resultOutputStream.close(); } catch (Exception e) { /* ignore */ }
		}
		_resultOutputStream = null;

		if (_resultStream != null) {
			try { _resultStream.close(); } catch (Exception e) { /* ignore */ }
		}
		_resultStream = null;

		if (_resultErrorStream != null) {
			try { _resultErrorStream.close(); } catch (Exception e) { /* ignore */ }
		}
		_resultErrorStream = null;

		if (_urlconn != null) {
			try { _urlconn.disconnect(); } catch (Exception e) { /* ignore */ }
		}
		_urlconn = null;
	}

	/**
	 * 할당된 자원을 해제한다.
	 */
	public void close() {
		disconnect();
	}

	protected void setCookieManager(HttpCookieManager manager) {
		_manager = manager;
	}

	/**
	 * 사용중이던 쿠키매니저를 반환한다.
	 * 
	 * @return
	 */
	public HttpCookieManager getCookieManager() {
		return _manager;
	}

	/**
	 * 수신된 결과를 String형식으로 반환 (only Http Body)
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getResultString() throws IOException {
		return getResultString(getCharSet());
	}

	/**
	 * 수신된 Error 결과를 String형식으로 반환 (only Http Body)
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getResultErrorString() throws IOException {
		return getResultErrorString(getCharSet());
	}

	/**
	 * 수신된 Error 결과를 지정된 Charset으로 String형식으로 반환 (only Http Body)
	 * 
	 * @param encoding
	 * @return
	 * @throws IOException
	 */
	public String getResultErrorString(String encoding) throws IOException {
		// An explicit encoding wins over the Content-Type charset.
		byte[] buff = StreamUtil.loadStream(getHttpURLConnection().getErrorStream(), -1);
		if (encoding != null) return new String(buff, encoding);
		String strResultCharSet = getCharSet();
		if (strResultCharSet != null) return new String(buff, strResultCharSet);
		return new String(buff);
	}

	/**
	 * 수신된 결과를 지정된 Charset으로 String형식으로 반환 (only Http Body)
	 * 
	 * @param encoding
	 * @return
	 * @throws IOException
	 */
	public String getResultString(String encoding) throws IOException {
		String strEncode = getHttpURLConnection().getContentEncoding();
		InputStream input = null;
		if (strEncode != null && ("gzip".compareTo(strEncode) == 0)) {
			input = new GZIPInputStream(getHttpURLConnection().getInputStream());
		} else {
			input = getHttpURLConnection().getInputStream();
		}

		byte[] buff = null;
		// Content-Length counts the bytes on the wire, so it is used as the read size only for
		// uncompressed bodies. A gzip body decompresses to a different size, so it is read to end
		// of stream instead.
		if (!(input instanceof GZIPInputStream) && getHttpURLConnection().getContentLength() != -1) {
			buff = StreamUtil.loadStream(input, getHttpURLConnection().getContentLength());
		} else {
			buff = StreamUtil.loadStream(input, -1);
		}

		if (encoding != null) return new String(buff, encoding);
		String strResultCharSet = getCharSet();
		if (strResultCharSet != null) return new String(buff, strResultCharSet);
		return new String(buff);
	}

	/**
	 * 응답데이타를 파일에 저장한다. (only Http Body)
	 * 
	 * @param f
	 * @throws IOException
	 */
	public void saveResultStream(File f) throws IOException {
		String strEncode = getHttpURLConnection().getContentEncoding();
		InputStream input = null;
		if (strEncode != null && ("gzip".compareTo(strEncode) == 0)) {
			input = new GZIPInputStream(getHttpURLConnection().getInputStream());
		} else {
			input = getHttpURLConnection().getInputStream();
		}

		OutputStream output = null;
		try {
			output = new FileOutputStream(f);
			StreamUtil.copyStream(output, input, -1);
		} finally {
			if (output != null) try { output.close(); } catch (Exception e) { /* ignore */ }
		}
	}

	public String getCharSet() {
		// The charset is resolved once and cached. Because it falls back to getDefaultCharset, the
		// result is never null.
		if (_strResultCharSet == null) {
			String strContentType = getHttpURLConnection().getContentType();
			if (strContentType != null && strContentType.indexOf("charset=") != -1) {
				String strKey = null;
				StringTokenizer st = new StringTokenizer(strContentType, ";");
				while(st.hasMoreTokens()) {
					strKey = st.nextToken().trim();
					if (strKey.startsWith("charset")) {
						// Takes everything after the first '='. For example, "text/html;
						// charset=UTF-8" gives "UTF-8", with no trimming of quotes.
						_strResultCharSet = strKey.substring(strKey.indexOf("=") + 1);
						break;
					}
				}
			}

			if (_strResultCharSet == null) {
				_strResultCharSet = getDefaultCharset();
			}
		}
		return _strResultCharSet;
	}

	/**
	 * 수신된 HTTP HEADER정보를 조회한다.
	 * 
	 * @return
	 */
	public Map<String, List<String>> getHeaders() {
		return getHttpURLConnection().getHeaderFields();
	}

	/**
	 * 수신된 HTTP HEADER 정보가 있는지 검사한다.
	 * 
	 * @return
	 */
	public boolean hasKeys() {
		// True whenever the connection gives a header map, even an empty one.
		if (getHttpURLConnection().getHeaderFields() != null) return true;
		return false;
	}

	/**
	 * 수신된 HTTP HEADER 정보의 Key List를 반환한다.
	 * 
	 * @return
	 */
	public Set<String> getHeaderKeys() {
		if (getHeaders() != null) return getHeaders().keySet();
		return null;
	}

	/**
	 * 수신된 HTTP HEADER 정보를 조회한다
	 * 
	 * @param key
	 * @return
	 */
	public String getHeader(String key) {
		return getHttpURLConnection().getHeaderField(key);
	}
}
