/*
 * Holds an optional hash and serial number and tests an X509 certificate against whichever of them
 * is set.
 */
package jex.resource.net.http;

import java.security.cert.X509Certificate;

/**
 * SSL 인증서 서버정보
 * 
 */
public class HttpsX509TrusInfo {
	String _strHash = null;
	String _strSerialNumber = null;
	
	HttpsX509TrusInfo(String hash, String serialNumber) {
		_strHash = hash;
		_strSerialNumber = serialNumber;
	}
	
	public boolean verify(X509Certificate cert) {
		if (cert != null) {
			boolean bResult = true;
			// A null field is skipped, so an entry with both fields null matches any non-null
			// certificate; the hash is compared as the decimal text of cert.hashCode().
			if (_strHash != null && !_strHash.equals(String.valueOf(cert.hashCode()))) bResult = false;
			if (_strSerialNumber != null && !_strSerialNumber.equals(String.valueOf(cert.getSerialNumber()))) bResult = false;
			return bResult;
		}
		return false;
	}
}
