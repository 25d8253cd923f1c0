/*
 * Pairs a server socket's host address with its attribute map. Both are set once in the
 * constructor and returned as the same references.
 */
package jex.net.socket.nio;

import java.util.Map;

import jex.net.socket.JexHostInfo;

public class JexServerSocketInfo {
	private JexHostInfo _hostInfo = null;
	private Map<String, String> _att;
	
	public JexServerSocketInfo(JexHostInfo info, Map<String, String> att) {
		_hostInfo = info;
		_att = att;
	}
	

	/**
	 * @return the _hostInfo
	 */
	public JexHostInfo getJexHostInfo() {
		return _hostInfo;
	}
	
	public Map<String, String> getAttribute(){
		return _att;
	}
}
