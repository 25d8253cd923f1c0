/*
 * Abstract base for a socket creator registered under an id. It stores the id, host list and
 * attribute map, and parses a JexSocketConfig from the id and attributes when it is constructed.
 * Subclasses supply createSocket, initiation and destroy. getSocket is final, so every socket a
 * subclass creates gets initSocket with the parsed config before it is returned.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.net.socket.JexHostInfo;

public abstract class JexSocketCreator {

	private Map<String, Object> _attribute = null;
	private JexHostInfo[] _infos = null;
	private JexSocketConfig _config = null;
	private String _strId;

	public JexSocketCreator(String id, JexHostInfo[] infos,
			Map<String, Object> attr) {
		_strId = id;
		_infos = infos;
		_attribute = attr;
		_config = JexSocketConfig.parserConfig(id, attr);
	}

	public JexSocketCreator(String id, JexHostInfo[] infos,
			JexHostInfo[] infoExts, Map<String, Object> attr) {
		_strId = id;
		_infos = infos;
		_attribute = attr;
		_config = JexSocketConfig.parserConfig(id, attr);
	}

	public String getId() {
		return _strId;
	}

	public JexHostInfo[] getHostInfos() {
		return _infos;
	}

	public Object getAttribute(String key) {
		if (_attribute == null) {
			return null;
		}
		return _attribute.get(key);
	}

	/**
	 * Returns null rather than an empty iterator when no attribute map was given.
	 */
	public Iterator<String> getAttributes() {
		if (_attribute == null) {
			return null;
		}
		return _attribute.keySet().iterator();
	}

	/**
	 * Replaces the stored attribute map; the config parsed in the constructor is not rebuilt.
	 */
	protected void getAttribute(Map<String, Object> map) {
		_attribute = map;
	}

	/**
	 * Copies the entries into a new map, so changes by the caller do not reach the stored
	 * attributes.
	 */
	public Map<String, Object> getAttribute() {
		Map<String, Object> result = new HashMap<String, Object>();
		if (_attribute != null) {
			result.putAll(_attribute);
		}
		return result;
	}

	public JexSocketConfig getJexSocketConfig() {
		return _config;
	}

	public final JexResourceSocket getSocket() throws IOException {
		JexResourceSocket socket = createSocket();
		socket.initSocket(getJexSocketConfig());
		return socket;
	}

	public abstract JexResourceSocket createSocket() throws IOException;

	public abstract void initiation();

	public abstract void destroy();
}
