/*
 * Holds an EJB lookup name and its JNDI environment; each createContext call builds a new
 * InitialContext from that environment.
 */
package jex.resource.net.ejb;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBInfo {

	private String _strLookupName = null;
	private Hashtable<?, ?> _environment = null;

	protected EJBInfo(String lookupName, Hashtable<?, ?> environment) {
		super();
		_strLookupName = lookupName;
		_environment = environment;
	}
	
	public String getLookupName(){
		return _strLookupName;
	}

	public Context createContext() throws NamingException {
		return new InitialContext(_environment);
	}
}
