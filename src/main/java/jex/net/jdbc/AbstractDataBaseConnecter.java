/*
 * Keeps the id and a string attribute map that every connecter shares. Subclasses supply
 * initConnecter and getConnection, and read their settings back through getAttribute.
 */
package jex.net.jdbc;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * database connection 생성하는 클래스의 최상위 추상클래스 
 *
 */
public abstract class AbstractDataBaseConnecter implements IDataBaseConnecter{

	private Map<String, String> _attribute = null;

	private String _strId = null;

	public AbstractDataBaseConnecter() {}

	public void setId(String id){
		_strId = id;
	}

	@Override
	public String getId() {
		return _strId;
	}


	@Override
	public String getAttribute(Object key){
		// Before the first setAttribute call there is no map, so lookups and removals return null.
		if(_attribute==null)
			return null;
		return _attribute.get(key);
	}

	@Override
	public String removeAttribute(Object key){
		if(_attribute==null)
			return null;
		return _attribute.remove(key);
	}

	@Override
	public void setAttribute(String key, String value){
		// The map is created even when the null check below then drops the pair. A missing config
		// value therefore leaves that attribute unset, and getAttribute returns null for it.
		if(_attribute==null)
			_attribute = new HashMap<String, String>();
		if(key==null || value== null)
			return;
		_attribute.put(key, value);
	}

	@Override
	public abstract void initConnecter() throws Exception;

	@Override
	public abstract Connection getConnection() throws Exception;
}
