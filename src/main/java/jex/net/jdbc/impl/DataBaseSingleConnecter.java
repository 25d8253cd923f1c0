/*
 * Opens a new DriverManager connection on each getConnection call from the url, user and password
 * attributes. initConnecter only loads the driver class named by the dirver attribute.
 */
package jex.net.jdbc.impl;

import java.sql.Connection;
import java.sql.DriverManager;

import jex.net.jdbc.AbstractDataBaseConnecter;

public class DataBaseSingleConnecter extends AbstractDataBaseConnecter{

	public static final String NAME_URL = "url";
	public static final String NAME_USER = "user";
	public static final String NAME_PASSWD = "password";
	public static final String NAME_DRIVER = "dirver";

	private Exception _exception = null;
	private boolean _bSuccess = false;

	//Load DB driver
	private void loadDriver() throws ClassNotFoundException{
		Class.forName(getAttribute("dirver"));
	}

	@Override
	public Connection getConnection() throws Exception {
		// After a failed driver load, every call rethrows the stored exception. If initConnecter
		// was never called, _exception is null and the throw raises a NullPointerException.
		if(!_bSuccess)
			throw _exception;
		return DriverManager.getConnection(getAttribute(NAME_URL), getAttribute(NAME_USER), getAttribute(NAME_PASSWD));
	}

	@Override
	public void initConnecter() {
		try{
			loadDriver();
			_bSuccess = true;
		}catch(Exception e){
			e.printStackTrace();
			_exception = e;
			_bSuccess = false;
		}	
	}
}
