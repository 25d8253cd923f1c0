/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and hands back the connection wrapped in
 * an HttpResult. Each call works out the method and URL, applies SSL settings, timeouts,
 * adapter-wide request properties, per-call headers and cookies, then writes a form, raw, stream
 * or multipart body before reading the status. A 302 is followed by rebuilding the Location and
 * calling execute again, up to the redirect limit. Any status other than 200 either raises
 * JexRuntimeException or is returned, as the caller chooses. Settings are fixed at construction,
 * while the charset and SSL context are filled in on first use and kept for later calls.
 */
package jex.resource.net.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StreamUtil;
import jex.util.StringUtil;

/**
 * HTTP client adapter. Also acts as the host name verifier for connections
 * that use its own SSL context.
 */
public class HttpClientAdapter implements HostnameVerifier  {
	/**
	 * Header name read back only to log the Cookie value the cookie manager wrote onto the
	 * connection.
	 */
	private final static String COOKIE = "Cookie"; 
	private static JexLogger     LOG = JexLogFactory.getLogger(HttpClientAdapter.class);
	private String              _strId         = null;
	private String              _strCharSet    = null;
	private int                 _nConnectTimeout = 0;
	private int                 _nReadTimeout    = 0;
	private String              _strAction     = null;
	private String              _strMethod     = null;
	/**
	 * Request properties added to every connection this adapter opens; its key set is captured
	 * once in the constructor and iterated on each call.
	 */
	private Map<String,String>  _property      = null;
	private Set<String>         _proKeySet     = null;
	/**
	 * Upper bound on 302 responses followed within one top-level execute call, always held in the
	 * range 0 to 1000.
	 */
	private int                 _nMaxredirect  = 0;
	/**
	 * Either passed to the constructor or built lazily by getSSLContext; once set, it is reused
	 * for every later HTTPS connection from this adapter.
	 */
	private SSLContext          _sslContext    = null;
	/**
	 * When false, HTTPS connections get the context from getSSLContext, and verify accepts every
	 * host name.
	 */
	private boolean             _bCheckSSL     = true;
	
	public HttpClientAdapter () {
		// No id, action or properties, no timeouts, SSL checking on and at most 10 redirects.
		this(null, null, 0,0,true,10);
	}
	public HttpClientAdapter (String id, Map<String,String> property, int connectTimeOut, int readTimeout,boolean checkSSL,int maxRedirect) {
		this(id,null,null,null,property,connectTimeOut,readTimeout,checkSSL,maxRedirect);
	}
	
	public HttpClientAdapter (String id
			                 ,String action
			                 ,String method
			                 ,String charSet
			                 ,Map<String,String> property
			                 ,int connectTimeOut, int readTimeout,boolean checkSSL) {
		this(id,action,method,charSet,property,connectTimeOut,readTimeout,checkSSL,10);
	}
	
	public HttpClientAdapter (String id
			                 ,String action
			                 ,String method
			                 ,String charSet
			                 ,Map<String,String> property
			                 ,int connectTimeOut, int readTimeout,boolean checkSSL,int maxRedirect) {
		// Delegates with a null SSLContext, then sets _bCheckSSL afterwards, because the delegated
		// constructor leaves it at its default of true.
		this(id,action,method,charSet,property,connectTimeOut,readTimeout,maxRedirect,null);
		_bCheckSSL = checkSSL;
	}
	
	public HttpClientAdapter (String id
            ,String action
            ,String method
            ,String charSet
            ,Map<String,String> property
            ,int connectTimeOut, int readTimeout,int maxRedirect,SSLContext context) {
		// With an explicitly supplied context _bCheckSSL stays true, so the context is installed
		// but host names still go through the default verifier in verify.
		_strId            = id;
		_strAction        = action;
		_strMethod        = method;
		_property         = property;
		_nConnectTimeout  = connectTimeOut;
		_nReadTimeout     = readTimeout;
		_strCharSet       = charSet;
		
		if (_property != null) _proKeySet = _property.keySet();
		// Clamps the limit: -5 becomes 0 and 5000 becomes 1000; with 0, the first 302 already
		// raises TOO_MANY_REDIRECTS.
		_nMaxredirect = Math.min(Math.max(maxRedirect, 0),1000);
		_sslContext   = context;
	}
	
	private SSLContext getSSLContext() throws NoSuchAlgorithmException, KeyManagementException {
		// Builds a context only when checking is off and none was supplied; with checking on and
		// no supplied context this returns null and HTTPS connections keep their default factory
		// and verifier.
		if (isCheckSSLTrust()==false && _sslContext == null) {
			// The trust decision for certificates is delegated to HttpsX509TrustManager, given
			// this adapter's id and action.
			TrustManager[] trustAllCerts = new TrustManager[] { new HttpsX509TrustManager(getId(),getAction())};
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			// Cached so later calls reuse the same context instead of initialising a new one.
			_sslContext = sc;
		}
		return _sslContext;
	}
	
	public int getMaxRedirectRect() {
		return _nMaxredirect;
	}
	
	public String getId(){
		return _strId;
	}
	
	public String getCharSet(){
		// Falls back to the system charset once and stores it, so later calls see the same value
		// even if the system setting changes.
		if (_strCharSet == null) {
			_strCharSet = JexSystem.getCharSet();
		}
		return _strCharSet;
	}
	
	public int getConnectTimeout(){
		return _nConnectTimeout;
	}
	
	public int getReadTimeout(){
		return _nReadTimeout;
	}
	
	public String getAction(){
		return _strAction;
	}
	
	public String getMethod(){
		return _strMethod;
	}

	
	public String getProperty (String key) {
		// Returns null for every key when the adapter was built without a property map.
		return hasProperty() ? _property.get(key) : null;
	}
	
	public boolean hasProperty () {
		if (_property != null) return true;
		return false;
	}
	
	
	public Iterator<String> getPropertyKeys () {
		// Null when there is no property map; callers check hasProperty before iterating.
		return _proKeySet != null ? _proKeySet.iterator() : null;
	}
	
	
	/**
	 * Sends the data as JSON to the action URL as a task call.
	 * @deprecated
	 * @param input JexData data
	 * @return data filled from the JSON response
	 */
	@Deprecated
	public JexData executeTask(JexData input) {
		return execute(input,"task");
	}
	
	/**
	 * Sends the data as JSON to the action URL as a service call.
	 * @deprecated
	 * @param input JexData data
	 * @return data filled from the JSON response
	 */
	@Deprecated
	public JexData executeService(JexData input) {
		return execute(input,"service");
	}
	
	/**
	 * Sends the string as the body to the action URL using the resolved method, and returns the
	 * whole response as text; an IOException from reading it is wrapped as JexRuntimeException.
	 */
	public String execute (String param) {
		HttpParameter data = new HttpParameter ();
		data.setURL(getAction());
		data.setStringInput(param);
		try {
		  return execute(data).getResultString();
		} catch (IOException ie) {
			throw new JexRuntimeException("JEXN0000001",ie);
		}
	}
	
	public boolean isCheckSSLTrust () {
		return _bCheckSSL;
	}
	
	private void checkSSLTrust (HttpsURLConnection conn) throws Throwable {
		// Installs the socket factory and this object as host name verifier only when a context
		// exists, so verify is reached only on connections using that context.
		if (getSSLContext() != null) {
			conn.setSSLSocketFactory(getSSLContext().getSocketFactory());
			conn.setHostnameVerifier(this);
		}
	}
	
	public HttpResult execute (HttpParameter param) {
		// Non-200 responses throw by default.
		return execute(param,true);
	}
	
	public HttpResult execute (HttpParameter param,boolean throwException) {
		return execute(param,throwException,0);
	}
	
	/**
	 * redirectCnt counts redirects already followed in this chain; callers start at 0 and each 302
	 * recurses with one more.
	 */
	public HttpResult execute (HttpParameter param,boolean throwException,int redirectCnt) {
		URL url = null;
		HttpURLConnection conn = null;
		try {
            // The method comes from the parameter, then the adapter, and finally defaults to POST.
            String strHttpMethod = getHttpMethod(param);
            // For any method except POST the parameters are appended to the query string here
            // instead of being written as a body.
            url = toURL(param,strHttpMethod);
            			
            if (LOG.isDebug()) LOG.debug(new StringBuilder("OPEN URL :: ")
            		                            .append(url)
            		                            .append("::SSL check :: ").append(isCheckSSLTrust()).toString());       
            conn = (HttpURLConnection)url.openConnection();     
            if (conn instanceof HttpsURLConnection) {
            	HttpsURLConnection conns = (HttpsURLConnection)conn;
            	checkSSLTrust(conns);
            	if (LOG.isDebug()) {
            		LOG.debug(new StringBuilder("SSLSocketFactory  :: ").append(conns.getSSLSocketFactory()).toString());
            	}
            }
			// A positive per-call timeout overrides both adapter timeouts; otherwise each adapter
			// timeout is applied only when positive, leaving the connection default for zero.
			if (param.getTimeOut() > 0) {
				conn.setConnectTimeout(param.getTimeOut());
				conn.setReadTimeout(param.getTimeOut());
			} else {
				if (getConnectTimeout() > 0) conn.setConnectTimeout(getConnectTimeout());
				if (getReadTimeout() > 0)    conn.setReadTimeout(getReadTimeout());
			}
			conn.setRequestMethod(strHttpMethod);
			if (LOG.isDebug()) LOG.debug(new StringBuilder("OPEN URL :: ").append(url)
					                            .append(":: Method :: ").append(conn.getRequestMethod()).toString());
			// Adapter-wide properties are added first, so per-call headers with the same name are
			// added alongside them, not in their place.
			if (hasProperty()) {
				Iterator<String> ite = getPropertyKeys();
				while (ite.hasNext()) {
					String strKey = ite.next();
					String strValue = getProperty(strKey);
					conn.addRequestProperty(strKey, strValue);
					if (LOG.isDebug()) LOG.debug(new StringBuilder("RequestProperty :: ").append(strKey)
							                                                     .append("=").append(strValue).toString());
				}
			}
			List<String> list = null;
			List<String> listUserCookie = null;
            if (param.getHeaders() != null) {
            	Iterator<String> ite = param.getHeaders().keySet().iterator();
            	while (ite.hasNext()) {
            		String strKey = ite.next();
            		list = param.getHeaders().get(strKey);    
            		// A Cookie header is held back only when a cookie manager exists, so it goes
            		// through the manager instead of being sent raw; without a manager it is sent
            		// like any other header.
            		if ("cookie".equalsIgnoreCase(strKey) && param.getCookieManager() != null) {
            			listUserCookie = list;
            		} else {
	            		if (list != null) {
	            			for (String s : list) {
	            				conn.addRequestProperty(strKey, s);
	            				if (LOG.isDebug()) LOG.debug(new StringBuilder("RequestProperty :: ").append(strKey)
	            						                  .append("=").append(s).toString());
	            			}
	            		}
            		}
            	}
            }
            
            if (param.getCookieManager() != null) {
            	HttpCookieManager manager = param.getCookieManager();
            	if (listUserCookie != null) {
            		String strHost = conn.getURL().toString();
            		for (String s : listUserCookie) {
            			// Each held-back value is split at its first equals sign, so "sid=a=b"
            			// yields name sid and value a=b; values without one are dropped.
            			int nIndex = s.indexOf("=");
            			if (nIndex == -1) continue;
            			manager.setHostCookie(strHost, s.substring(0,nIndex), s.substring(nIndex+1));
            		}
            	}	            	
            	// Writes the manager's cookies, including the ones just registered for this URL,
            	// onto the request.
            	manager.setCookies(conn);
            	if (LOG.isDebug()) LOG.debug(new StringBuilder("RequestProperty Cookie::: ").append(conn.getRequestProperty(HttpClientAdapter.COOKIE)).toString());
			}
			// Redirects are handled manually below so cookies can be stored and the redirect count
			// enforced on each hop.
			conn.setInstanceFollowRedirects(false);

            conn.setDoInput(true);
            conn.setUseCaches(false);
            HttpResult result = new HttpResult(conn,param.isResultToMemory());
            
            if (param.getCharSet() != null) {
            	result.setDefaultCharset(param.getCharSet());
            }
            // Multipart wins over everything else and always uses POST; a plain POST writes a form
            // or raw body; other methods send no body.
            if (param.isMultipart()) {
            	executeMuiltPart(param,result);
            } else if ("POST".equalsIgnoreCase(strHttpMethod)) {
            	executeFormData(param,result);
            } else {
            	result.getHttpURLConnection().setDoOutput(false);
            }
            // Reading the status sends the request and completes the exchange before cookies are
            // stored and the status is checked.
            conn.getResponseCode();
            // Response cookies are stored in the same manager, so a redirect hop or a later call
            // with that manager sends them back.
            if (param.getCookieManager() != null) {	            	              	
            	param.getCookieManager().storeCookies(conn); 
            	result.setCookieManager(param.getCookieManager());
            	if (LOG.isDebug()) LOG.debug(new StringBuilder("store Cookie ::: ").append(param.getCookieManager()).toString());
            }
			if (LOG.isDebug()) LOG.debug(new StringBuilder("HttpResult Code ::: ").append(conn.getResponseCode())
					                            .append(" ContentLength :: ")
					                            .append(conn.getContentLength()).toString());
            
            
            // Only 302 is followed, and only when the parameter asks for it; other 3xx codes fall
            // through to the non-200 handling.
            if (param.isCheck302() && conn.getResponseCode() == 302) {
            	if (redirectCnt >= getMaxRedirectRect()) {
            		throw new JexRuntimeException("JEXN3000001"
            				                    ,"[TOO_MANY_REDIRECTS]" + url);
            	}
				// The Location bytes are reread as ISO-8859-1 and decoded as KSC5601 before
				// makeLocation resolves it against the current URL. The caller's parameter is
				// changed to the new URL and stays so after the call.
				param.setURL(makeLocation(url, new String(conn.getHeaderField("Location").getBytes("8859_1"),"KSC5601")));
				// Each redirect opens a new connection through the full path again, and the
				// returned result comes from the last hop.
				return execute(param,throwException,redirectCnt+1);
            } 
        	if (conn.getResponseCode() == 200) {
        		return result;
        	} else {
        		// Before throwing, the error and normal response bodies are logged at info level,
        		// with any failure while reading them ignored.
        		if (throwException) {
        			if (LOG.isInfo()) {
        				try {
        				   LOG.info(result.getResultErrorString());
        				} catch (Throwable ie2) {
        					
        				}
        				try {
        				   LOG.info(result.getResultString());
        				} catch (Throwable ie3) {
        					
        				}
           			}
        			IOException ie = new IOException(param.getURL());
        			// The status code goes into the exception's message argument, and the request
        			// URL into the wrapped IOException.
        			throw new JexRuntimeException("JEXN3000001",ie,"["+conn.getResponseCode()+"]");
        		} else {
        			return result;
        		}
        	}
		} catch (JexRuntimeException e) {
			// Errors raised above, including the non-200 and redirect-limit ones and those from a
			// recursive call, are logged, the connection is closed and the same exception is
			// rethrown.
			if (LOG.isError()) LOG.error(e);
			if (conn != null) {
				conn.disconnect();
			}
			throw e;
		} catch (Throwable e) {
			// Logs the best URL known at failure time: the built URL, else the parameter URL, else
			// the action.
			if (LOG.isError())  LOG.error(new StringBuilder("OPEN URL : ").append(url != null ? url.toString() : (param.getURL() != null ? param.getURL() : getAction()))
							.toString(),e);
			if (conn != null) conn.disconnect();
			// Timeouts get their own error code so callers can tell them apart from other network
			// or I/O failures.
			if (e instanceof SocketTimeoutException) {
			   throw new JexRuntimeException("JEXS3000008",e);
			} else {
			   throw new JexRuntimeException("JEXN0000001",e);
			}
		} finally  {
			if (LOG.isDebug()) {
				if (param != null && param.getCookieManager() != null) {
					LOG.debug(new StringBuilder("Cookie ::: ").append(param.getCookieManager().toString()).toString());
				}
			}
		}
	}
	
	protected URL toURL (HttpParameter param,String method) throws IOException  {
		 String strURL = param.getURL();
		 if (strURL == null) strURL = getAction();
         if (!"POST".equalsIgnoreCase(method)) {
        	  String strParamter = toGETParamter(param);
        	  if (!StringUtil.isBlank(strParamter)) {
        		 if (strURL.indexOf("?") != -1) {
        			 strURL += "&" + strParamter;
        		 } else {
        			 strURL += "?" + strParamter;
        		 }
        	  }
         }
         return new URL(strURL);
	}
	
	protected String getHttpMethod (HttpParameter param) {
		    // A blank value counts as absent at both levels, so an empty method string on the
		    // parameter still falls back.
		    return !StringUtil.isBlank(param.getHttpMethod()) ? param.getHttpMethod()
                   : (
                   	  !StringUtil.isBlank(getMethod())
                   	      ? getMethod() : "POST"
                     );	
	}
	
	/**
	 * @deprecated
	 * @param data HttpData for execute Http.
	 */
	@Deprecated
	public void execute (HttpData data) {
		// Converts the old request object, sends it with exceptions on non-200, and returns the
		// connection through the same HttpData.
		HttpParameter param  = toHttpParameter(data);
		HttpResult result = execute(param);	    
	    data.setHttpURLConnection(result.getHttpURLConnection());
	}
	
	private JexData execute (JexData input,String executeType) {
		// The input is sent as a JSON body, tagged with its id and the call type in the JEX_ID and
		// JEX_TYPE headers.
		String strJSON = DomainUtil.toJSONString(input);
		HttpParameter data = new HttpParameter ();
		data.setURL(getAction());
		data.setHeader("JEX_ID",input._getId());
		data.setHeader("JEX_TYPE",executeType);
		data.setStringInput(strJSON);
	    HttpResult httpResult = execute(data);
	    // The response JSON fills the data created by input.createReverseData, not the input
	    // itself.
	    JexData result = input.createReverseData();
	    try {
		  DomainUtil.setJSON2JexData(result, httpResult.getResultString());
		  return result;
	    } catch (IOException ie) {
	    	throw new JexRuntimeException("JEXN0000001",ie);
	    }
	}
	
	/**
	 * Resolves a Location header against the request URL and re-encodes its query values in
	 * euc-kr.
	 */
	private String makeLocation (URL url,String location) {
		String strResult = null;
		// With no Location header the target becomes the root of the current host, built from
		// protocol, host and port.
		if (location == null) {
            return new StringBuilder(url.getProtocol()).append("://").append(url.getHost())
			    									   .append(":").append(url.getPort()).append("/").toString();   
		}
		int nIndex = 0;		
		StringBuffer sbLocation = null;
		nIndex = location.indexOf("?");
		if (nIndex != -1) {
			StringTokenizer st  = null;
			// The query is split on ampersands and rebuilt pair by pair, keeping the original
			// order.
			StringTokenizer st1 = new StringTokenizer(location.substring(nIndex+1),"&");
			sbLocation = new StringBuffer(location.substring(0,nIndex)).append("?");
			int i = 0;
			while (st1.hasMoreTokens()) {
				st = new StringTokenizer (st1.nextToken(),"=");
				if (i !=0) sbLocation.append("&");
				try {
					if (st.countTokens() > 1) {
						// nextToken("") returns the rest of the pair starting at its equals sign,
						// so substring(1) drops that sign and values containing further equals
						// signs stay whole. Example: "q=a b" decodes to "a b" and encodes to
						// "q=a+b".
						sbLocation.append(st.nextToken("=")).append("=").append(URLEncoder.encode(URLDecoder.decode(st.nextToken("").substring(1),"euc-kr"),"euc-kr"));	
					} else {
						// A pair with no value, such as "flag", is written as "flag=".
						sbLocation.append(st.nextToken()).append("=");
					}
				} catch (UnsupportedEncodingException e) {
					sbLocation.append(st.nextToken()).append("=").append(st.nextToken());
				}
			    i++;				
			}
		} else {
			sbLocation = new StringBuffer(location);
		}
		// Absolute locations are kept as rebuilt; others are joined to the current URL below.
		if (location.toLowerCase().startsWith("http")) {
			strResult = sbLocation.toString();
		} else {
			// A path from the root gets the current protocol, host and port prepended.
			if (location.startsWith("/")) {
				strResult = sbLocation.insert(0
						   ,url.getProtocol().concat("://").concat(url.getHost())
						      .concat(":").concat(String.valueOf(url.getPort()))).toString();
			} else {
				String strURL = url.toString();
				nIndex = strURL.lastIndexOf("/")+1;
				strResult = sbLocation.insert(0,strURL.substring(0,nIndex)).toString();
			}
		}
		return strResult;
	}
	
	private void executeMuiltPart (HttpParameter data,HttpResult result) throws Throwable  {
		// The boundary is 27 dashes followed by the first 12 digits of the current time in
		// milliseconds.
		String strBoundary = new StringBuilder("---------------------------")
		                       .append(String.valueOf(System.currentTimeMillis()).substring(0,12)).toString();
		byte [] baParamBound = new StringBuilder("--").append(strBoundary).append("\r\n").toString().getBytes();
		byte [] baParamBoundEnd = new StringBuilder("--").append(strBoundary).append("--\r\n").toString().getBytes();
		byte [] baCRLF = "\r\n".getBytes();
		// Forces POST with a multipart content type, whatever method was resolved earlier.
		result.getHttpURLConnection().setRequestProperty("Content-Type",new StringBuilder("multipart/form-data; boundary=").append(strBoundary).toString());
		result.getHttpURLConnection().setRequestMethod("POST");
		// The length is computed before writing so it can be sent as a Content-Length header; a
		// result below 1 turns output off.
		long lContentLength = getContextLength (data,baParamBound.length);
		if (lContentLength < 1) {
			result.getHttpURLConnection().setDoOutput(false);
		} else {
			result.getHttpURLConnection().setDoOutput(true);
		}
		result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(lContentLength));
		List<String> listParam = null;
		if (data.getParameterMap() != null) {
			Iterator<String> ite = data.getParameterMap().keySet().iterator();
			StringBuilder sbParam = new StringBuilder();
			while (ite.hasNext()) {
				String strKey = ite.next();				
				listParam = data.getParameterMap().get(strKey);
				if (listParam == null) continue;				
				for (String s : listParam) {
				// Each value of a key becomes its own part, so a key with three values gives three
				// parts with the same name.
				sbParam.setLength(0);
				sbParam.append("Content-Disposition: form-data; name=\"");
				sbParam.append(strKey);
				sbParam.append("\"\r\n\r\n");
				result.getOutputStream().write(baParamBound);
				result.getOutputStream().write(sbParam.toString().getBytes());
				// A null value still produces a part, with an empty body.
				if (s != null) {
					result.getOutputStream().write(s.getBytes());
				}
				result.getOutputStream().write(baCRLF);
				}
			}			
		}
		
		List<File> listParam2 = null;
		if (data.getFileParameterMap() != null) {
			Iterator<String> ite = data.getFileParameterMap().keySet().iterator();
			StringBuilder sbParam = new StringBuilder();
			FileInputStream fileInput = null;
			while (ite.hasNext()) {
				String strKey = ite.next();				
				listParam2 = data.getFileParameterMap().get(strKey);
				if (listParam2 == null) continue;
				for (File f : listParam2) {
					// Null files are skipped entirely; a path that is not a regular file still
					// gets a part header but no content.
					if (f == null) continue;
					sbParam.setLength(0);
					sbParam.append("Content-Disposition: form-data; name=\"");
					sbParam.append(strKey);
					sbParam.append("\"; filename=\"");
					sbParam.append(f != null ? f.getName() : "");
					sbParam.append("\"").append("\r\n");
					sbParam.append("Content-Type: ");
					// The part content type is derived from the file name extension by
					// getContextType.
					sbParam.append(getContextType(f));
					sbParam.append("\r\n\r\n");
					
					result.getOutputStream().write(baParamBound);
					result.getOutputStream().write(sbParam.toString().getBytes());
					if (f != null && f.isFile()) {
						try {
							fileInput = new FileInputStream(f);
							StreamUtil.copyStream(result.getOutputStream(), fileInput,-1);
						} finally {
							JexUtil.close(fileInput);
						}
					}
					result.getOutputStream().write(baCRLF);				
				}
			}
		}
		// The closing boundary follows an extra line break after the last part.
		result.getOutputStream().write(baCRLF);
		result.getOutputStream().write(baParamBoundEnd);
		result.getOutputStream().flush();
	}
	
	/**
	 * Adds up the byte sizes of the multipart body that executeMuiltPart writes, for the
	 * Content-Length header; names, values and file names are measured with the platform default
	 * encoding, as they are written.
	 */
	private long getContextLength (HttpParameter data,int boundLength) {
		List<String> listParam = null;
		long lResult = 0;
		if (data.getParameterMap() != null) {
			Iterator<String> ite = data.getParameterMap().keySet().iterator();		
			while (ite.hasNext()) {
				String strKey = ite.next();				
				listParam = data.getParameterMap().get(strKey);
				if (listParam == null) continue;
				for (String s : listParam) {
					lResult += boundLength;
					// The constants add the byte length of fixed header text, for example 38 for
					// the Content-Disposition prefix up to the opening quote of the name.
					lResult += 38;
					lResult += strKey.getBytes().length;
					lResult += 4;
					if (s != null) {
						lResult += s.getBytes().length;
					}            
					lResult += 2;
				}
			}
		}
		List<File> listParam2 = null;
		if (data.getFileParameterMap() != null) {
			Iterator<String> ite = data.getFileParameterMap().keySet().iterator();
			while (ite.hasNext()) {
				String strKey = ite.next();				
				listParam2 = data.getFileParameterMap().get(strKey);
				if (listParam2 == null) continue;
				for (File f : listParam2) {
					if (f == null) continue;
					// File parts add the same kind of fixed counts, with 14 for "Content-Type: ",
					// plus the file name, content type and file size.
					lResult += 38;
					lResult += strKey.getBytes().length;
					lResult += 12;
					lResult += f != null ? f.getName().getBytes().length : 0;
				    lResult += 2;
					lResult += 14;
					lResult += getContextType(f).getBytes().length;
					lResult += 4;
					if (f != null && f.isFile()) {
						lResult += f.length();
					}
					lResult += 2;
				}
			}
			return lResult;
		}
		return lResult;
	}
	
	/**
	 * Returns application/octet-stream unless configuration supplies a non-blank type for the
	 * extension.
	 */
	private String getContextType (File file) {
		String strResult  = "application/octet-stream";		
		String strFileExt = null;
		if (file != null && file.getName() != null) {
			// Takes the text after the last dot; with no dot lastIndexOf gives -1, so the whole
			// name is used.
			strFileExt = file.getName().substring(file.getName().lastIndexOf(".")+1);
			// The extension is passed to JexSystemConfig.get along with the "http/contextType"
			// key, and a non-blank result becomes the content type.
			strFileExt = JexSystemConfig.get("http/contextType",strFileExt);
			if (!StringUtil.isBlank(strFileExt)) {
				strResult = strFileExt;
			}
		}
		return strResult;
	}
	
	private void executeFormData (HttpParameter data,HttpResult result) throws Throwable {
		// Any of the four inputs enables a body; when several are set, the string wins, then the
		// parameter map, then bytes, then the stream.
		if (data.getStringInput() != null || data.getBytesData() != null 
                                          || data.getParameterMap() != null
		                                  || data.getInputStreamData() != null) {
			result.getHttpURLConnection().setDoOutput(true);
            String strCharSet = getEncoding(data);
            // The resolved charset is also sent as a request property named "charset".
            result.getHttpURLConnection().setRequestProperty("charset", strCharSet);

            if (data.getStringInput() != null) {
        	   byte[] buff = null;
                  // Encoding falls back to the platform default when the charset is blank or
                  // getBytes with it fails, so the body is still sent.
                  if (!StringUtil.isBlank(strCharSet)) {
                	  try {
                	    buff = data.getStringInput().getBytes(strCharSet);
                	  } catch (Exception e) {
                		if (LOG.isError()) LOG.error(e);  
                		buff = data.getStringInput().getBytes();
                	  }
                  } else {
                	buff = data.getStringInput().getBytes();
                  }
                  result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(buff.length));
                  if (LOG.isDebug()) {
                	  LOG.debug(new StringBuilder("StringInput Content-Length : ").append(String.valueOf(buff.length)).toString());
                	  LOG.debug(new String(buff));
                  }
                  result.getOutputStream().write(buff);
         } else if (data.getParameterMap() != null) {
        	    StringBuilder sb = new StringBuilder ();
        	    Iterator<String> ite = data.getParameterMap().keySet().iterator();
        	    byte [] buff = null;
        		List<String> listParam = null;
        	    while (ite.hasNext()) {
        		   String strKey = ite.next();
        		   listParam = data.getParameterMap().get(strKey);
        		   if (listParam==null) continue;
        		   for (String s : listParam) {
        			 String strValue = s;
        			 // Null values are skipped, so a key whose values are all null adds nothing to
        			 // the form.
        			 if (strValue == null) continue;
        			 if (sb.length() != 0) sb.append("&");                  
        			 sb.append(URLEncoder.encode(strKey,strCharSet)).append("=")
        			   .append(URLEncoder.encode(strValue,strCharSet));
        		  }
                }
                if (LOG.isDebug()) {
             	   LOG.debug(new StringBuilder("HttpParam encode :: ").append(sb.toString()).toString());
             	   LOG.debug(new StringBuilder("HttpParam :: ").append(URLDecoder.decode(sb.toString(), strCharSet)).toString());
                }
                buff = sb.toString().getBytes();
                result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(buff.length));
                if (LOG.isDebug()) LOG.debug(new StringBuilder("ParameterMap Content-Length : ").append(String.valueOf(buff.length)).toString());
                result.getOutputStream().write(buff);           
         } else if (data.getBytesData() != null) {
        	    result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(data.getBytesData().length));
        	    if (LOG.isDebug()) LOG.debug(new StringBuilder("BytesData Content-Length : ").append(String.valueOf(data.getBytesData().length)).toString());
		        result.getOutputStream().write(data.getBytesData());   
         } else {
        	 	// The length comes from available(), which is what the stream reports before
        	 	// copying starts.
        	 	result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(data.getInputStreamData().available()));
        	 	if (LOG.isDebug()) LOG.debug(new StringBuilder("InputStreamData Content-Length : ").append(String.valueOf(data.getInputStreamData().available())).toString());
		        StreamUtil.copyStream(result.getOutputStream(),data.getInputStreamData(),-1);   
         }
         result.getOutputStream().flush(); 
		} else {
			// A POST without any input is still sent, with a zero Content-Length.
			result.getHttpURLConnection().addRequestProperty("Content-Length", "0");
			if (LOG.isDebug()) LOG.debug("Content-Length : 0");
		}
	}
	
	/**
	 * Builds the query string for non-POST requests; null means there is nothing to append.
	 */
	protected String toGETParamter (HttpParameter data) throws UnsupportedEncodingException {
		String strCharSet = getEncoding(data);
        // String input is returned as is, without URL encoding, and takes precedence over the
        // parameter map.
        if (data.getStringInput() != null) {
       	   return data.getStringInput();       	 
        } else if (data.getParameterMap() != null) {
	       	    StringBuilder sb = new StringBuilder ();
	       	    Iterator<String> ite = data.getParameterMap().keySet().iterator();
	       		List<String> listParam = null;
	       	    while (ite.hasNext()) {
	       		   String strKey = ite.next();
	       		   listParam = data.getParameterMap().get(strKey);
	       		   if (listParam==null) continue;
	       		   for (String s : listParam) {
	       			 String strValue = s;
	       			 if (strValue == null) continue;
	       			 if (sb.length() != 0) sb.append("&");                  
	       			 sb.append(URLEncoder.encode(strKey,strCharSet)).append("=")
	       			   .append(URLEncoder.encode(strValue,strCharSet));
	       		  }
	           }	       	  
	       	   return sb.toString();  
        } else {
        	return null;
        }
	}
	
	private String getEncoding (HttpParameter data) {
		// The per-call charset wins when non-blank, otherwise the adapter or system charset.
		return !StringUtil.isBlank(data.getCharSet()) ? data.getCharSet() : getCharSet();
	}
	
	/**
	 * Copies the old request fields into a new HttpParameter, leaving other parameter settings at
	 * their defaults.
	 */
	private HttpParameter toHttpParameter (HttpData data) {
		HttpParameter param = new HttpParameter ();
        param.setCookieManager(data.getCookieManager());
		param.setURL(data.getURL());
		if (data.getInputHeader() != null) {
        	Iterator<String> ite3 = data.getInputHeader().keySet().iterator();
        	while (ite3.hasNext()) {
        		String strKey = ite3.next();
        		// Header values are cast to String, so a non-string header value raises
        		// ClassCastException here.
        		String strValue = (String)data.getInputHeader().get(strKey);
        		param.setHeader(strKey, strValue);
        	}
		}
        param.setParameterMap(data.getMapData());
        param.setParameterFileMap(data.getFileMapData());
        param.setInputStreamData(data.getInputStreamData());
        param.setStringInput(data.getStringInput());
        // The charset is set only when non-blank; an unsupported one is logged and rethrown
        // wrapped as JexRuntimeException.
        if (!StringUtil.isBlank(data.getCharSet())) {
        	try {
        		param.setCharSet(data.getCharSet());
        	} catch (UnsupportedEncodingException e) {
        		if (LOG.isError()) LOG.error(e);
        		throw new JexRuntimeException(e);
        	}
        }
        return param;
	}
	
	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder ();
		sb.append(this.getClass().getSimpleName()); 
		sb.append("@").append(getAction());
		return sb.toString();
	}
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// With checking off every host name passes; with checking on the decision is left to the
		// platform default verifier.
		return !isCheckSSLTrust() || HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
