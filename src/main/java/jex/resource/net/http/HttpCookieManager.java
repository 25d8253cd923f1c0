/*
 * Defines the abstract cookie-handling contract for URL connections, plus a factory that picks the
 * concrete class named by a system property and falls back to DefaultCookieManager.
 */
package jex.resource.net.http;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLConnection;

import jex.resource.net.http.cookie.DefaultCookieManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;

public abstract class HttpCookieManager implements Serializable {
	private static final long	serialVersionUID	= -7856954580278423747L;

	private static final String	DEFAULT_COOKIE		= HttpCookieManager.class.getPackage().getName() + ".DefaultHttpCookieManager";

	public static HttpCookieManager createCookieManager() {
		try {
			// The property name is also its own default, so with no override the class named by
			// DEFAULT_COOKIE is loaded.
			String strClassName = JexSystem.getProperty(DEFAULT_COOKIE, DEFAULT_COOKIE);
			Class<?> resultClass = JexSystemClassManager.getClass(strClassName);
			// Needs a no-argument constructor, and the cast fails unless the class extends
			// HttpCookieManager.
			return (HttpCookieManager) resultClass.newInstance();
		} catch (Throwable e) {
			// Any lookup, instantiation or cast failure lands here, so the factory never throws
			// and never returns null.
			return new DefaultCookieManager();
		}
	}

	/**
	 * cookie 저장
	 *
	 * @param connection
	 * @throws IOException
	 */
	public abstract void storeCookies(URLConnection connection) throws IOException;

	/**
	 * cookie 설정
	 *
	 * @param connection
	 * @throws IOException
	 */
	public abstract void setCookies(URLConnection connection) throws IOException;

	/**
	 * cookie 제거
	 *
	 * @param host
	 * @param names
	 */
	public abstract void removeHostCookie(String host, String... names);

	/**
	 * cookie 설정
	 *
	 * @param host
	 * @param name
	 * @param value
	 */
	public abstract void setHostCookie(String host, String name, String value);

}
