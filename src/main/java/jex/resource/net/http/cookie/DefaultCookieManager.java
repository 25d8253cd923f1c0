/*
 * Stores cookies from HTTP responses under each response's lower-cased host name and sends them
 * back on later requests. storeCookies passes the connection's header map to put, which finds the
 * Set-Cookie values and has DefaultCookieParser turn each into a DefaultCookie stored in that
 * host's list. setCookies joins the host's unexpired cookies that match the request URL into one
 * Cookie request header. The host map and its lists are shared by every call on one instance and
 * are synchronized collections; setHostCookie and removeHostCookie edit the same lists, taking the
 * host as a URL string.
 */
package jex.resource.net.http.cookie;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.http.HttpCookieManager;

public class DefaultCookieManager extends HttpCookieManager
{
	private static final long serialVersionUID = -6091565134010442191L;
	private static final String COOKIE = "Cookie";
	private static final String SET_COOKIE = "Set-Cookie";
	private JexLogger LOG = JexLogFactory.getLogger(DefaultCookieManager.class);
	/**
	 * Keyed by the host string from getDomainFromHost, so a cookie is only found again for exactly
	 * the same host name; each value is a Vector created on first store for that host.
	 */
	private Map<String, List<DefaultCookie> > _cookies = new Hashtable<String, List<DefaultCookie> >();

	public DefaultCookieManager()
	{
		super();
	}


	/**
	 * A null header map is ignored; so is a response with no Set-Cookie header, because getCookies
	 * then returns null.
	 */
	private void put(URL url, Map<String, List<String> > responseHeaders) throws IOException
	{
		if (responseHeaders == null)
		{
			return;
		}
		List<String> setCookieList = getCookies(responseHeaders);
		if (setCookieList != null)
		{
			if (LOG.isDebug())
			{
				LOG.debug("storeCookies :: ", setCookieList);
			}
			for(String item : setCookieList)
			{
				parseCookie(url, item);
			}
		} 
	}


	
	/**
	 * Header names are matched ignoring case, and the first matching key wins; a null key, such as
	 * the status line key URLConnection can report, simply fails equalsIgnoreCase.
	 */
	private List<String> getCookies(Map<String, List<String> > responseHeaders)
	{
		Iterator<String> ite = responseHeaders.keySet().iterator ();
		String id;
		while (ite.hasNext ())
		{
			id = ite.next ();
			if (SET_COOKIE.equalsIgnoreCase(id))
			{
				return responseHeaders.get(id);
			}
		}
		return null;
	}


	/**
	 * With create false a host that has never stored a cookie yields null, so readers do not add
	 * empty entries; with create true the new list is put into the map before it is returned.
	 */
	private List<DefaultCookie> getCookies(URL url, boolean create)
	{
		String strHost = getDomainFromHost(url);
		List<DefaultCookie> result = _cookies.get(strHost);
		if (result == null && create == true)
		{
			result = new Vector<DefaultCookie>();
			_cookies.put(strHost, result);
		}
		return result;
	}


	/**
	 * A new cookie replaces at most one stored cookie: the first with the same name whose URL the
	 * new cookie matches is removed, and the loop breaks at once so the iterator is not used after
	 * the removal. The new cookie is then appended at the end.
	 */
	private void parseCookie(URL url, String cookieValue)
	{
		DefaultCookie cookie = DefaultCookieParser.parser(url, cookieValue);
		List<DefaultCookie> cookies = getCookies(url, true);
		for(DefaultCookie cookieItem : cookies)
		{
			if (cookie.matches(cookieItem.getURL ()) && cookie.getName().equals(cookieItem.getName()))
			{
				cookies.remove(cookieItem);
				break;
			}
		}
		cookies.add(cookie);
	}


	/**
	 * Walks the host's list, dropping expired cookies from it as a side effect, and joins the
	 * matching ones with "; ", for example "a=1; b=2". Returns null rather than an empty string
	 * when nothing matches, so callers set no header.
	 */
	private String getCookieString(URL url)
	{
		List<DefaultCookie> cookies = getCookies(url, false);
		if (cookies != null)
		{
			Iterator<DefaultCookie> ite = cookies.iterator();
			DefaultCookie cookie;
			StringBuilder result = new StringBuilder();
			while(ite.hasNext())
			{
				cookie = ite.next();
				if (cookie.isExpired())
				{
					ite.remove();
					continue;
				}
				if (cookie.matches(url))
				{
					if (result.length() > 0)
					{
						result.append ("; ");
					}
					result.append(cookie.toString());
				}
			}
			return (result.length() > 0) ? result.toString() : null;
		}
		return null;
	}


	private List<String> getCookieList(URL url)
	{
		String cookies = getCookieString(url);
		if (cookies != null)
		{
			return Collections.singletonList(cookies.toString());
		}
		return null;
	}


	/**
	 * The copy shares the header value lists with requestHeaders; only the Cookie entry is
	 * replaced, and the result cannot be modified by the caller.
	 */
	private Map<String, List<String> > getCookieMap(URL url, Map<String, List<String> > requestHeaders)
	{
		// This operation does not perform a deep copy.
		Map<String, List<String> > cookieMap = new HashMap<String, List<String> >(requestHeaders);
		List<String> list = getCookieList(url);
		if (list != null)
		{
			cookieMap.put(COOKIE, list);
		}
		System.out.println("CookieMap: " + cookieMap);
		return Collections.unmodifiableMap(cookieMap);
	}


	private String getDomainFromHost(URL url)
	{
		return getDomainFromHost(url.getHost ());
	}


	private String getDomainFromHost(String host)
	{
		// Strips the scheme and anything after the host name.
		String result = host.toLowerCase ().replaceFirst ("https?://", "")
				.replaceAll ("[/?:].*$", "");
		return result;
	}


	@Override
	public void removeHostCookie(String host, String... cookies)
	{
		URL url = null;
		try
		{
			url = new URL(host);
		}
		catch(MalformedURLException e)
		{
			throw new RuntimeException(e);

		}
		List<DefaultCookie> cookieList = getCookies(url, false);
		if (cookieList != null)
		{
			// With no names given, every cookie stored for the host is cleared; otherwise expired
			// cookies are dropped as well as those whose name equals any given name.
			if (cookies == null || cookies.length < 1)
			{
				cookieList.clear();
			}
			else
			{
				Iterator<DefaultCookie> ite = cookieList.iterator();
				DefaultCookie cookie;
				while(ite.hasNext())
				{
					cookie = ite.next();
					if (cookie.isExpired())
					{
						ite.remove ();
						continue;
					}
					for(String id : cookies)
					{
						if (cookie.getName().equals(id))
						{
							ite.remove ();
							break;
						}
					}
				}
			}
		}
	}


	@Override
	public void setCookies(URLConnection url) throws IOException
	{
		String cookies = getCookieString(url.getURL());
		if(cookies != null)
		{
			url.setRequestProperty("Cookie", cookies);
		}
	}


	/**
	 * Stores the pair as if it were a Set-Cookie value "name=value" for the given URL, replacing a
	 * same-named cookie through parseCookie.
	 */
	@Override
	public void setHostCookie(String host, String name, String value)
	{
		try
		{ 
			parseCookie(new URL(host), name + "=" + value);
		}
		catch(MalformedURLException e)
		{
			throw new RuntimeException(e);
		}
	}


	/**
	 * Reading the header fields makes URLConnection complete the request, so this is meant to run
	 * after the response is available.
	 */
	@Override
	public void storeCookies(URLConnection url) throws IOException
	{
		put(url.getURL(), url.getHeaderFields());
	}


	@Override
	public String toString()
	{
		return  Integer.toHexString(hashCode()) + "@" + _cookies;
	}
}
