/*
 * Holds connection settings for one FTP server, fixed at construction. A host of the form
 * "host:port" is split at its first colon; without a colon the port is 21. A blank path becomes
 * "/".
 */
package jex.resource.net.ftp;

import jex.util.JexUtil;
import jex.util.StringUtil;

public class FTPInfo {
	private String _strHostIP;
	private int _nHostPort;
	private String _strPath;
	private String _strUser;
	private String _strPassword;
	
	private boolean _bPassive;
	private boolean _bBinary;
	
	private long _lTimeout;
	
	
	public FTPInfo(String host, String path, String user, String password, boolean passive, long timeout, boolean binary) {		
		// For example, "srv:2121" gives host "srv" and port 2121. The port text is parsed with
		// JexUtil.toInt, passing 21 as its fallback argument.
		if (host.indexOf(":") == -1) {
			this._strHostIP = host;
			this._nHostPort = 21;
		} else {
			this._strHostIP = host.substring(0, host.indexOf(":"));
			this._nHostPort = JexUtil.toInt(host.substring(host.indexOf(":") + 1), 21);
		}
		// A blank path becomes "/", so getPath is never blank and FTPClient always changes to the
		// base path after login.
		if (StringUtil.isBlank(path)) {
			this._strPath = "/";
		} else {
			this._strPath = path;
		}
		this._strUser = user;
		this._strPassword = password;
		
		this._bPassive = passive;
		this._bBinary = binary;
		
		this._lTimeout = timeout;
		
	}
	/**
	 * @return the hostIP
	 */
	public String getHostIP() {
		return _strHostIP;
	}
	/**
	 * @return the hostPort
	 */
	public int getHostPort() {
		return _nHostPort;
	}
	/**
	 * @return the path
	 */
	public String getPath() {
		return _strPath;
	}
	/**
	 * @return the user
	 */
	public String getUser() {
		return _strUser;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return _strPassword;
	}
	/**
	 * @return the passive
	 */
	public boolean isPassive() {
		return _bPassive;
	}
	/**
	 * @return the binary
	 */
	public boolean isBinary() {
		return _bBinary;
	}
	/**
	 * @return the timeout
	 */
	public long getTimeout() {
		return _lTimeout;
	}
		
}
