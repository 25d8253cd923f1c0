/*
 * Decides whether a server's certificate chain is accepted for one id and URL. When checking is
 * enabled and match entries exist, the chain passes if any certificate matches any entry; with no
 * entries the decision goes to the wrapped trust manager, if one is set. Entries come from the
 * constructor list or are appended through addCertInfo. A rejected chain is written to the debug
 * log before the exception is rethrown.
 */
package jex.resource.net.http;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.X509TrustManager;

import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * HTTPS(SSL)을 위한 CertificateManager
 * 
 */
public class HttpsX509TrustManager implements X509TrustManager {
	private static JexLogger LOG = JexLogFactory.getLogger(HttpsX509TrustManager.class);
	private String _strId = null;
	private String _strUrl = null;
	private boolean _bCheckTrust = false;
	private X509TrustManager _manager = null;
	private List<HttpsX509TrusInfo> _list = null;

	public HttpsX509TrustManager(String id, String uri) {
		this(id, uri, null, null, false);
	}

	public HttpsX509TrustManager(String id, String uri, X509TrustManager manager, boolean checkTrust) {
		this(id, uri, manager, null, checkTrust);
	}

	public HttpsX509TrustManager(String id, String uri, List<HttpsX509TrusInfo> info, boolean checkTrust) {
		this(id, uri, null, info, checkTrust);
	}

	public HttpsX509TrustManager(String id, String uri, X509TrustManager manager, List<HttpsX509TrusInfo> info, boolean checkTrust) {
		_strId = id;
		_strUrl = uri;
		_list = info;
		_manager = manager;
		_bCheckTrust = checkTrust;
	}

	public String getId() { return _strId; }
	public boolean isCheckTrust() { return _bCheckTrust; }

	public X509TrustManager getParentManager() { return _manager; }

	protected boolean hasTrusInfos() {
		if (getTrusInfos() != null && getTrusInfos().size() > 0) return true;
		return false;
	}

	protected List<HttpsX509TrusInfo> getTrusInfos() {
		return _list;
	}

	protected synchronized void addCertInfo(String hash, String serialNumber) {
		// The list is created here on first use when none was passed in, so after the first add
		// checkServerTrusted matches entries instead of delegating.
		if (_list == null) _list = new Vector<HttpsX509TrusInfo>();
		_list.add(new HttpsX509TrusInfo(hash, serialNumber));
	}

	protected String getURL() {
		return _strUrl;
	}

	public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
	}

	public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		if (!isCheckTrust()) return;
		try {
			// A null or empty list means the parent manager decides; with no parent, the method
			// returns without an exception.
			if (!hasTrusInfos()) {
				if (getParentManager() != null) {
					getParentManager().checkServerTrusted(certs, authType);
				}
				return;
			}
			// The URL becomes the exception message, and String.valueOf gives the text "null" when
			// no URL was given.
			if (certs == null) throw new CertificateException(String.valueOf(getURL()));
			// 등록된 정보 중 하나라도 일치하는 인증서가 있으면 신뢰
			for (HttpsX509TrusInfo info : _list) {
				for (X509Certificate cert : certs) {
					// Every certificate in the chain is tried, not just the first, so a match on
					// any later certificate also passes.
					if (info.verify(cert)) return;
				}
			}
			throw new CertificateException(String.valueOf(getURL()));
		} catch (CertificateException ce) {
			if (LOG.isDebug() && certs != null) {
				for (X509Certificate cert : certs) {
					StringBuffer buff = new StringBuffer();
					buff.append("=========================== HTTP X509Certificate ===========================").append("\n");
					buff.append("X509Certificate Id           : ").append(getId()).append("\n");
					buff.append("X509Certificate URL          : ").append(getURL()).append("\n");
					buff.append("X509Certificate hashCode     : ").append(cert.hashCode()).append("\n");
					buff.append("X509Certificate SerialNumber : ").append(cert.getSerialNumber()).append("\n");
					buff.append("X509Certificate Cert         : ").append(cert).append("\n");
					buff.append("============================================================================").append("\n");
					LOG.debug(buff);
				}
			}
			throw ce;
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		if (getParentManager() != null) {
			return getParentManager().getAcceptedIssuers();
		}
		// Returns null, not an empty array, when no parent manager is set.
		return null;
	}
}
