package jex.resource.net.http.cookie;

import java.io.Serializable;
import java.net.URL;

/**
 * HTTP Cookie 한 건 ({@link DefaultCookieParser} 가 Set-Cookie 헤더로부터 생성)
 */
public class DefaultCookie implements Serializable
{
	private static final long serialVersionUID = 4617381652302117930L;

	private final URL _url;
	private final String _strName;
	private final String _strValue;
	/** 소문자 도메인 (앞의 '.' 제거) */
	private final String _strDomain;
	/** Domain 속성이 없으면 설정한 host 에만 전송 */
	private final boolean _bHostOnly;
	private final String _strPath;
	/** 만료 시각(ms), -1 이면 세션 Cookie */
	private final long _lExpires;
	private final boolean _bSecure;

	DefaultCookie(URL url, String name, String value, String domain, boolean hostOnly, String path, long expires,
			boolean secure)
	{
		_url = url;
		_strName = name;
		_strValue = value;
		_strDomain = domain;
		_bHostOnly = hostOnly;
		_strPath = path;
		_lExpires = expires;
		_bSecure = secure;
	}

	/** Cookie 이름 */
	public String getName()
	{
		return _strName;
	}

	/** Cookie 를 받은 URL */
	public URL getURL()
	{
		return _url;
	}

	/** 만료 여부 (Expires / Max-Age) */
	public boolean isExpired()
	{
		return _lExpires != -1 && _lExpires <= System.currentTimeMillis();
	}

	/** 요청 URL 에 전송할 Cookie 인지 확인 (secure, domain, path) */
	public boolean matches(URL url)
	{
		if (_bSecure && !"https".equalsIgnoreCase(url.getProtocol()))
		{
			return false;
		}
		String strHost = url.getHost().toLowerCase();
		if (!strHost.equals(_strDomain) && (_bHostOnly || !strHost.endsWith("." + _strDomain)))
		{
			return false;
		}
		String strPath = url.getPath();
		if (strPath == null || strPath.length() == 0)
		{
			strPath = "/";
		}
		return strPath.equals(_strPath) || (strPath.startsWith(_strPath)
				&& (_strPath.endsWith("/") || strPath.charAt(_strPath.length()) == '/'));
	}

	/** Cookie 요청 헤더 형식 : name=value */
	@Override
	public String toString()
	{
		return _strName + "=" + _strValue;
	}
}
