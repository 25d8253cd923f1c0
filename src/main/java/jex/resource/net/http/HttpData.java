package jex.resource.net.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import jex.util.StreamUtil;

/**
 * <pre>
 * HTTP 프로토콜을 사용하여 자료 전송/수신을 할때	이 클레스를 매개로 하여 쉽게 사용할수 있다.
 * </pre>
 */
@Deprecated
public class HttpData {
	private boolean					_bPost			= true;
	private boolean					_bMultipart		= false;
	private String					_strURL			= null;
	private String					_strInputData	= null;
	private InputStream				_input			= null;
	private Map<String, List<String>>	_mapInput		= null;
	private Map<String, List<File>>	_mapFileInput	= null;
	private Map<String, String>		_header			= null;
	private int						_nTimeOut		= 0;
	private HttpCookieManager		_manager		= null;
	private HttpURLConnection		_urlconn		= null;

	private InputStream				_resultStream	= null;
	private OutputStream			_output			= null;

	public String					_strCharSet		= null;

	public String getCharSet() {
		return _strCharSet;
	}

	/**
	 * The name is stored before it is checked, so it stays set even when the check throws.
	 */
	public void setCharSet(String charSet) throws UnsupportedEncodingException {
		_strCharSet = charSet;

		// 지원하지 않는 문자셋이면 예외가 발생한다.
		if (_strCharSet != null) {
			"".getBytes(_strCharSet);
		}
	}

	protected void setHttpURLConnection(HttpURLConnection conn) {
		_urlconn = conn;
	}

	protected HttpURLConnection getHttpURLConnection() {
		return _urlconn;
	}

	public int getResponseCode() throws IOException {
		return getHttpURLConnection().getResponseCode();
	}

	public OutputStream getURLOutputStream() throws IOException {
		// The wrapper is created once and reused until disconnect() clears it.
		if (_output == null) {
			_output = new DataOutputStream(_urlconn.getOutputStream());
		}
		return _output;
	}

	public InputStream getURLInputStream() throws IOException {
		// Repeated calls return the same stream, so bytes already read are not delivered again.
		if (_resultStream == null) {
			_resultStream = _urlconn.getInputStream();
		}
		return _resultStream;
	}

	/**
	 * Each close is attempted separately and its failure ignored, so a failing stream does not
	 * stop the connection from being released.
	 */
	public void disconnect() {
		if (_resultStream != null) {
			try {
				_resultStream.close();
			} catch (Exception e) {
			}
		}
		_resultStream = null;

		if (_output != null) {
			try {
				_output.close();
			} catch (Exception e) {
			}
		}
		_output = null;

		if (_urlconn != null) {
			try {
				_urlconn.disconnect();
			} catch (Exception e) {
			}
		}
		// With every handle nulled, the next getURLInputStream() or getURLOutputStream() needs a
		// newly set connection.
		_urlconn = null;
	}

	/**
	 * 사용한 자원을 해지 한다.
	 */
	public void close() {
		// The URL, multipart flag, file inputs, cookie manager and charset are not reset here and
		// carry over to reuse.
		disconnect();

		_strInputData = null;
		_bPost = true;
		_input = null;
		_mapInput = null;
		_header = null;
		_nTimeOut = 0;
	}

	/**
	 * HTTP GET 전송을 설정
	 */
	public void setGET() {
		_bPost = false;
	}

	/**
	 * HTTP POST 전송을 설정
	 */
	public void setPOST() {
		_bPost = true;
	}

	/**
	 * HTTP POST 전송으로 변경하고, multipart mode로 설정을 한다.
	 */
	public void setMultipart() {
		_bMultipart = true;
	}

	/**
	 * HTTP POST인지를 확인한다.
	 *
	 * @return 상태를 가져온다. true- 이면 POST 전송이고 아니면 GET전송이다.
	 */
	public boolean isPOST() {
		// A multipart request always counts as POST, even after setGET(), because isMultipart()
		// overrides _bPost.
		if (_bPost || isMultipart()) {
			return true;
		}
		return false;
	}

	public boolean isMultipart() {
		// Adding any file switches the request to multipart, even if setMultipart() was never
		// called.
		if (_bMultipart || (_mapFileInput != null && _mapFileInput.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * HTTP request 시 접속 URL을 설정한다.
	 *
	 * @param url
	 *            접속 URL.
	 */
	public void setURL(String url) {
		_strURL = url;
	}

	/**
	 * 설정된 접속 URL을 가져온다.
	 *
	 * @return 접속 URL
	 */
	public String getURL() {
		return _strURL;
	}

	public void setCookieManager(HttpCookieManager manager) {
		_manager = manager;
	}

	public HttpCookieManager getCookieManager() {
		return _manager;
	}

	/**
	 * 문자열 형태의 전송할 데이터를 설정
	 *
	 * @param data
	 *            전송할 데이터
	 */
	public void setStringInput(String data) {
		_strInputData = data;
	}

	/**
	 * 전송할 문자열 형태의 데이터 정보를 가져온다.
	 *
	 * @return 전송할 문자열 데이터
	 */
	public String getStringInput() {
		return _strInputData;
	}

	/**
	 * MAP 형태의 전송할 데이터를 설정할때 사용
	 *
	 */
	public void setMapData(Map<String, List<String>> data) {
		_mapInput = data;
	}

	public void setData(String key, File value) {
		if (_mapFileInput == null) {
			_mapFileInput = new HashMap<String, List<File>>();
		}

		List<File> inputList = _mapFileInput.get(key);
		if (inputList == null) {
			inputList = new LinkedList<File>();
			_mapFileInput.put(key, inputList);
		}

		inputList.add(value);
	}

	public void removeData(String key, File value) {
		if (_mapFileInput == null) {
			return;
		}

		List<File> inputList = _mapFileInput.get(key);
		if (inputList == null) {
			return;
		}

		inputList.remove(value);
		// Dropping the emptied key lets isMultipart() turn false again once the last file is
		// removed.
		if (inputList.size() < 1) {
			_mapFileInput.remove(key);
		}
	}

	public void setData(String key, String value) {
		if (_mapInput == null) {
			_mapInput = new HashMap<String, List<String>>();
		}

		List<String> inputList = _mapInput.get(key);
		if (inputList == null) {
			inputList = new LinkedList<String>();
			_mapInput.put(key, inputList);
		}

		inputList.add(value);
	}

	public void removeData(String key, String value) {
		if (_mapInput == null) {
			return;
		}

		List<String> inputList = _mapInput.get(key);
		if (inputList == null) {
			return;
		}

		// Unlike the file variant, an emptied list stays under its key here.
		inputList.remove(value);
	}

	/**
	 * MAP형태의 전송할 데이터의 정보를 가져온다.
	 *
	 * @return 데이터 MAP
	 */
	public Map<String, List<String>> getMapData() {
		return _mapInput;
	}

	public Map<String, List<File>> getFileMapData() {
		return _mapFileInput;
	}

	/**
	 * InputStream 형태의 전송할 데이타를 설정한다.
	 *
	 * @param data
	 *            설정할 데이타의 inputstream
	 */
	public void setInputStreamData(InputStream data) {
		_input = data;
	}

	public void removeData(String key) {
		if (_mapInput != null) {
			_mapInput.remove(key);
		}

		if (_mapFileInput != null) {
			_mapFileInput.remove(key);
		}
	}

	public void removeHeader(String key) {
		if (_header == null) {
			return;
		}

		_header.remove(key);
	}

	/**
	 * 전송할 InputStream 데이터 정보를 가져온다.
	 *
	 * @return InputStream 형태의 전송할 데이터.
	 */
	public InputStream getInputStreamData() {
		return _input;
	}

	/**
	 * 연결 대기 시간을 설정한다.
	 *
	 * @param timeout
	 *            대기 시간
	 */
	public void setTimeOut(int timeout) {
		_nTimeOut = timeout;
	}

	/**
	 * 설정된 연결 대기 시간을 가져온다.
	 *
	 * @return 연결대기 시간 정보
	 */
	public int getTimeOut() {
		return _nTimeOut;
	}

	/**
	 * 추가할 HTTP 헤더 정보를 설정한다.
	 *
	 * @param header
	 *            설정할 헤더 정보 MAP
	 */
	public void setInputHeader(Map<String, String> header) {
		// The first call keeps the caller's map itself, so later headers are merged into that same
		// map.
		if (_header == null) {
			_header = header;
		} else {
			_header.putAll(header);
		}
	}

	/**
	 * 추가할 HTTP 헤더 정보를 설정한다.
	 *
	 * @param key
	 *            설정할 헤더의 키 정보
	 * @param value
	 *            설정할 헤더의 값 정보
	 */
	public void setInputHeader(String key, String value) {
		if (_header == null) {
			_header = new HashMap<String, String>();
		}

		_header.put(key, value);
	}

	/**
	 * 설정된 HTTP 헤더 정보를 가져온다.
	 *
	 * @return 설정할 헤더 정보 MAP
	 */
	public Map<String, String> getInputHeader() {
		return _header;
	}

	/**
	 * (문자열 형태로) 요청 결과를 가져온다.
	 *
	 * @return 요청 결과 문자열
	 */
	public String getResultString() throws IOException {
		byte[] buff = StreamUtil.loadStream(getURLInputStream(), -1);
		String strResultCharSet = getResultCharSet();
		if (strResultCharSet != null) {
			return new String(buff, strResultCharSet);
		}
		// With no charset from the response or setCharSet(), the platform default charset decodes
		// the bytes.
		return new String(buff);
	}

	public String getResultErrorString() throws IOException {
		byte[] buff = StreamUtil.loadStream(getHttpURLConnection().getErrorStream(), -1);
		String strResultCharSet = getResultCharSet();
		if (strResultCharSet != null) {
			return new String(buff, strResultCharSet);
		}
		return new String(buff);
	}

	/**
	 * (문자열 형태로) 요청 결과를 가져온다.
	 *
	 * @return 요청 결과 문자열
	 */
	public String getResultString(String encoding) throws IOException {
		// Only an exact lowercase "gzip" content encoding is decompressed. Any other encoding is
		// read as raw bytes.
		String strEncode = getHttpURLConnection().getContentEncoding();
		if (strEncode == null) {
			strEncode = "";
		}

		InputStream input = null;
		if ("gzip".compareTo(strEncode) == 0) {
			// This path wraps the connection's stream directly and does not store it in
			// _resultStream.
			input = new GZIPInputStream(getHttpURLConnection().getInputStream());
		} else {
			input = getURLInputStream();
		}

		byte[] buff = StreamUtil.loadStream(input, -1);
		// The caller's encoding is always used here, and the response charset is ignored.
		return new String(buff, encoding);
	}

	public String getResultCharSet() {
		String strContentType = getHttpURLConnection().getContentType();
		// For "text/html; charset=UTF-8" the tokens are "text/html" and "charset=UTF-8", giving
		// "UTF-8". Without a charset in the response, the value from setCharSet() is used.
		if (strContentType != null && strContentType.indexOf("charset=") != -1) {
			StringTokenizer st = new StringTokenizer(strContentType, ";");
			String strKey = null;
			while (st.hasMoreTokens()) {
				strKey = st.nextToken().trim();
				if (strKey.startsWith("charset")) {
					return strKey.substring(strKey.indexOf("=") + 1);
				}
			}
		}
		return getCharSet();
	}

	public Map<String, List<String>> getResultHeaders() {
		return getHttpURLConnection().getHeaderFields();
	}

	public String getResultHeader(String name) {
		return getHttpURLConnection().getHeaderField(name);
	}

}
