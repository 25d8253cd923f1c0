package jex.resource.net.http.cookie;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Set-Cookie 헤더 값 파서 (RFC 6265)
 */
public class DefaultCookieParser
{
	/** Expires 날짜 형식 (RFC 1123, Netscape, asctime) */
	private static final String[] DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yyyy HH:mm:ss zzz",
			"EEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy" };

	/**
	 * Set-Cookie 헤더 값 한 건을 {@link DefaultCookie}로 변환
	 * 
	 * @param url Cookie 를 받은 URL
	 * @param value Set-Cookie 값 (name=value; Expires=..; Max-Age=..; Domain=..; Path=..; Secure)
	 */
	public static DefaultCookie parser(URL url, String value)
	{
		String[] parts = value.split(";");
		String strName = parts[0];
		String strValue = "";
		int nIndex = strName.indexOf('=');
		if (nIndex != -1)
		{
			strValue = strName.substring(nIndex + 1).trim();
			strName = strName.substring(0, nIndex);
		}
		strName = strName.trim();

		String strHost = url.getHost().toLowerCase();
		String strDomain = strHost;
		boolean bHostOnly = true;
		String strPath = null;
		long lExpires = -1;
		boolean bMaxAge = false;
		boolean bSecure = false;

		String strAttr;
		String strAttrValue;
		for (int i = 1; i < parts.length; i++)
		{
			nIndex = parts[i].indexOf('=');
			strAttr = (nIndex == -1) ? parts[i].trim() : parts[i].substring(0, nIndex).trim();
			strAttrValue = (nIndex == -1) ? "" : parts[i].substring(nIndex + 1).trim();
			if ("Max-Age".equalsIgnoreCase(strAttr))
			{
				// Max-Age 가 Expires 보다 우선
				try
				{
					long lSec = Long.parseLong(strAttrValue);
					lExpires = (lSec <= 0) ? 0 : System.currentTimeMillis() + lSec * 1000L;
					bMaxAge = true;
				}
				catch (NumberFormatException e)
				{
					// 잘못된 값은 무시
				}
			}
			else if ("Expires".equalsIgnoreCase(strAttr))
			{
				if (!bMaxAge)
				{
					lExpires = parseDate(strAttrValue, lExpires);
				}
			}
			else if ("Domain".equalsIgnoreCase(strAttr))
			{
				String strTmp = strAttrValue.toLowerCase();
				if (strTmp.startsWith("."))
				{
					strTmp = strTmp.substring(1);
				}
				// 요청 host 와 맞지 않는 Domain 은 무시
				if (strTmp.length() > 0 && (strHost.equals(strTmp) || strHost.endsWith("." + strTmp)))
				{
					strDomain = strTmp;
					bHostOnly = false;
				}
			}
			else if ("Path".equalsIgnoreCase(strAttr))
			{
				if (strAttrValue.startsWith("/"))
				{
					strPath = strAttrValue;
				}
			}
			else if ("Secure".equalsIgnoreCase(strAttr))
			{
				bSecure = true;
			}
		}
		if (strPath == null)
		{
			strPath = getDefaultPath(url);
		}
		return new DefaultCookie(url, strName, strValue, strDomain, bHostOnly, strPath, lExpires, bSecure);
	}

	/** Path 속성이 없을 때 : 요청 경로의 마지막 '/' 앞까지 */
	private static String getDefaultPath(URL url)
	{
		String strPath = url.getPath();
		int nIndex = (strPath == null) ? -1 : strPath.lastIndexOf('/');
		if (nIndex <= 0 || !strPath.startsWith("/"))
		{
			return "/";
		}
		return strPath.substring(0, nIndex);
	}

	/** Expires 날짜 (ms), 해석할 수 없으면 기본값 */
	private static long parseDate(String value, long defaultValue)
	{
		for (String strFormat : DATE_FORMATS)
		{
			SimpleDateFormat format = new SimpleDateFormat(strFormat, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			try
			{
				return format.parse(value).getTime();
			}
			catch (ParseException e)
			{
				// 다음 형식
			}
		}
		return defaultValue;
	}
}
