package jex.resource.net.http;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * HTTP파라메터를 전송하기 위한 데이타 객체
 *
 */

public class HttpParameter {

	/**
	 * POST METHOD
	 */
	public static final String METHOD_POST	  = "POST";
	/**
	 * GET METHOD
	 */
	public static final String METHOD_GET	  = "GET";
	/**
	 * PUT METHOD
	 */
	public static final String METHOD_PUT	  = "PUT";
	/**
	 * DELETE METHOD
	 */
	public static final String METHOD_DELETE  = "DELETE";
	
	// ///////////////////////////////////////////////
	// HTTP Method
	// ///////////////////////////////////////////////
	private static final String[] HTTP_METHODS = new String[]{
		METHOD_POST,
		METHOD_GET,
		METHOD_PUT,
		METHOD_DELETE,
	};


	private String _strMethod = null;

	private boolean _bMultipart = false;
	private String _strURL = null;
	private String _strInputData = null;
	private InputStream _inputData = null;
	private byte[] _byteData = null;
	private Map<String, List<String>> _mapInput = null;
	private Map<String, List<File>> _mapFileInput = null;
	private Map<String, List<String>> _header = null;

	private int _nTimeOut = 0;
	private HttpCookieManager _manager = null;


	private String _strCharSet = null;
	private boolean _bLoadMemory = false;
	private boolean _bCheck302 = true;

	public HttpParameter () {
	}

	/**
	 * 수신된 Stream(응답데이타)를 메모리로 저장할지 여부를 설정한다.
	 * Default : Not Loading
	 *
	 * @param loadMemory
	 */
	public void setResultToMomory(boolean loadMemory) {
		_bLoadMemory = loadMemory;
	}

	/**
	 * 수신된 Stream(응답데이타)를 메모리로 저장여부를 조회한다.
	 *
	 * @return
	 */
	public boolean isResultToMemory() {
		return _bLoadMemory;
	}

	/**
	 * 전송과 수신시에 사용될 Character set
	 *
	 * @return
	 */
	public String getCharSet() {
		return _strCharSet;
	}

	/**
	 * 전송과 수신시에 사용될 Character Set
	 *
	 * @param charSet
	 * @throws UnsupportedEncodingException
	 */
	public void setCharSet(String charSet) throws UnsupportedEncodingException {
		_strCharSet = charSet;
		if (_strCharSet != null) {
			"".getBytes(_strCharSet);
		}
	}

	/**
	 * 할당된 자원을 해제
	 *
	 */
	public void close() {
		_strInputData = null;
		_strMethod = null;
		_inputData = null;
		_mapInput = null;
		_header = null;
		_nTimeOut = 0;
	}

	/**
	 * Http Method를 GET으로 설정함
	 */
	public void setGET() {
		_strMethod = "GET";
	}

	/**
	 * Http Method를 POST로 설정함
	 */
	public void setPOST() {
		_strMethod = "POST";
	}
	
	public void setPUT() {
		_strMethod = "PUT";
	}
	
	public void setDELETE() {
		_strMethod = "DELETE";
	}
	
	/**
	 * Http Method를 이름으로 설정한다. (대소문자 구분 없음)
	 * GET, POST, PUT, DELETE 외의 메소드는 예외가 발생한다.
	 * 
	 * @param httpMethod
	 */
	public void setHttpMethod(String httpMethod) {
		for (String method : HTTP_METHODS) {
			if (!method.equalsIgnoreCase(httpMethod)) continue;
			_strMethod = method;
			return;
		}
		throw new RuntimeException("undefined http method " + httpMethod);
	}

	/**
	 * Multi part HTTP방식으로 처리할 경우
	 */
	public void setMultipart() {
		_bMultipart = true;
	}

	/**
	 * POST 방식인지 여부를 조회
	 *
	 * @return
	 */
	public boolean isPOST() {
		return "POST".equals(getHttpMethod()) || isMultipart();
	}

	/**
	 * GET 방식인지 여부를 조회
	 *
	 * @return
	 */
	public boolean isGET() {
		return "GET".equals(getHttpMethod());
	}
	
	/**
	 * PUT 방식인지 여부를 조회
	 *
	 * @return
	 */
	public boolean isPUT() {
		return "PUT".equals(getHttpMethod());
	}
	
	/**
	 * DELETE 방식인지 여부를 조회
	 *
	 * @return
	 */
	public boolean isDELETE() {
		return "DELETE".equals(getHttpMethod());
	}


	/**
	 * GET: GET방식
	 * POST: POST방식
	 * PUT: PUT방식
	 * DELETE : DELETE 방식
	 *
	 * @return
	 */
	public String getHttpMethod() {
		return _strMethod;
	}

	/**
	 * Multi part HTTP방식인지 여부를 조회
	 *
	 * @return
	 */
	public boolean isMultipart() {
		if (_bMultipart || (_mapFileInput != null && _mapFileInput.size() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 접속 URL을 설정
	 *
	 * @param url
	 */
	public void setURL(String url) {
		_strURL = url;
	}

	/**
	 * 접속 URL을 반환
	 *
	 * @return
	 */
	public String getURL() {
		return _strURL;
	}


	/**
	 * Cookie를 관리하기 위한 Cookie Manager를 설정
	 *
	 * @param manager
	 */
	public void setCookieManager(HttpCookieManager manager) {
		_manager = manager;
	}

	/**
	 * Cookie를 관리하기 위한 Cookie Manager를 반환
	 *
	 * @return
	 */
	public HttpCookieManager getCookieManager() {
		return _manager;
	}

	/**
	 * Http Body부의 String데이타를 설정
	 *
	 * @param data
	 */
	public void setStringInput(String data) {
		_strInputData = data;
	}

	/**
	 * Http Body부의 String데이타를 반환
	 *
	 * @return
	 */
	public String getStringInput() {
		return _strInputData;
	}

	/**
	 * 302경고를 허용할지 여부를 설정한다.
	 * Default : Check
	 *
	 * @param check302
	 */
	public void setCheck302(boolean check302) {
		_bCheck302 = check302;
	}

	/**
	 * 302 경고를 검사하는지 여부를 조회한다.
	 *
	 * @return
	 */
	public boolean isCheck302() {
		return _bCheck302;
	}

	/**
	 * Http Body부의 파라메터를 데이타를 설정
	 *
	 * @param data
	 */
	public void setParameterMap(Map<String, List<String>> data) {
		_mapInput = data;
	}
	
	/**
	 * Http Body부의 파라메터를 데이타를 설정
	 *
	 * @param data
	 */
	public void setParameterFileMap(Map<String, List<File>> data) {
		_mapFileInput = data;
	}	
	
	public void setParameter(String key, File value) {
		if (_mapFileInput == null) _mapFileInput = new HashMap<String, List<File>>();
		List<File> inputList = _mapFileInput.get(key); 
		if (inputList == null) {
			inputList = new LinkedList<File>();
			_mapFileInput.put(key, inputList);
		}
		inputList.add(value);
	}
	
	public void removeParameter(String key, File value) {
		if (_mapFileInput == null) return;
		List<File> inputList = _mapFileInput.get(key); 
		if (inputList == null) return;
		inputList.remove(value);
		if (inputList.size() < 1) {
			_mapFileInput.remove(key);
		}
	}
	

	/**
	 * Http Body부의 파라메터를 데이타를 설정
	 *
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, String value) {
		if (_mapInput == null) _mapInput = new HashMap<String, List<String>>();
		List<String> inputList = _mapInput.get(key); 
		if (inputList == null) {
			inputList = new LinkedList<String>();
			_mapInput.put(key, inputList);
		}
		inputList.add(value);
	}
	
	public void removeParameter(String key, String value) {
		if (_mapInput == null) return;
		List<String> inputList = _mapInput.get(key); 
		if (inputList == null) return;
		inputList.remove(value);
	}
	
	/**
	 * Http Body부의 파라메터 데이타를 조회
	 *
	 * @return
	 */
	public Map<String, List<String>> getParameterMap() {
		return _mapInput;
	}

	/**
	 * Http Body부의 파라메터 데이타를 조회
	 *
	 * @return
	 */
	public Map<String, List<File>> getFileParameterMap() {
		return _mapFileInput;
	}	
	
	/**
	 * Http Body부의 Inputstream을 설정
	 *
	 * @param data
	 */
	public void setInputStreamData(InputStream data) {
		_inputData = data;
	}

	/**
	 * 데이타를 설정
	 *
	 * @param data
	 */
	public void setBytesData(byte[] data) {
		_byteData = data;
	}
	
	/**
	 * 설정된 파라메터 데이타를 제거
	 *
	 * @param key
	 */
	public void removeData(String key) {
		if (_mapInput != null) _mapInput.remove(key);
		if (_mapFileInput != null) _mapFileInput.remove(key);
	}

	/**
	 * 설정된 HEADER 데이타를 제거 
	 *
	 * @param key
	 */
	public void removeHeader(String key) {
		if (_header == null) return;
		_header.remove(key);
	}

	/**
	 * Http Body부의 InputStream을 반환
	 *
	 * @return
	 */
	public InputStream getInputStreamData() {
		return _inputData;
	}

	/**
	 * 데이타를 반환
	 *
	 * @return
	 */
	public byte[] getBytesData() {
		return _byteData;
	}

	/**
	 * 접속할시에 Timeout을 설정
	 *
	 * @param timeout
	 */
	public void setTimeOut(int timeout) {
		_nTimeOut = timeout;
	}

	/**
	 * 접속할시에 Timeout조회
	 *
	 * @return
	 */
	public int getTimeOut() {
		return _nTimeOut;
	}

	/**
	 * Http HEADER정보를 설정한다.
	 *
	 * @param header
	 */
	public void setHeaders(Map<String, List<String>> header) {
		if (_header == null) _header = header;
		else _header.putAll(header);
	}

	/**
	 * Http HEADER정보를 설정한다.
	 *
	 * @param key
	 * @param value
	 */
	public void setHeader(String key, String value) {
		if (_header == null) _header = new HashMap<String, List<String>>();
		List<String> list = _header.get(key);
		if (list == null) {
			list = new LinkedList<String>();
			_header.put(key, list);
		}
		list.add(value);
	}

	/**
	 * Http HEADER정보를 조회한다.
	 *
	 * @return
	 */
	public Map<String, List<String>> getHeaders() {
		return _header;
	}


}
