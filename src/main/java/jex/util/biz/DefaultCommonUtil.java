/*
 * Default JexCommonUtil: measures elapsed processing time per key in milliseconds and creates IDO,
 * IMO and BCS data objects through JexDataCreator.
 */
package jex.util.biz;

import java.util.HashMap;
import java.util.Map;

import jex.data.impl.bcs.JexDataInBCS;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.impl.imo.JexDataInIMO;
import jex.data.loader.JexDataCreator;
import jex.exception.JexBIZException;
import jex.exception.JexException;

/**
 * 默认的工具类实现
 * 
 */
public class DefaultCommonUtil extends JexCommonUtil {

	/**
	 * Created on first setProcessTime; a plain HashMap with no locking.
	 */
	private Map<Object, Long> _mapTime = null ;
	/**
	 * Creation time of this object, used as the start for any key with no recorded start.
	 */
	private long _lTime = System.nanoTime() ;
	
	public long getProcessTime( Object obj ) {
		long lTime = _lTime ;
		if ( _mapTime != null && _mapTime.get(obj) != null ) {
			lTime = _mapTime.get(obj) ;
		}
		// The nanosecond difference is divided by 1,000,000 and truncated, e.g. 2,500,000 ns gives
		// 2 ms.
		return (System.nanoTime() - lTime) / 1000000 ;
	}
	
	public void setProcessTime( Object obj ) {
		if ( _mapTime == null ) {
			_mapTime = new HashMap<Object, Long>() ;
		}
		_mapTime.put(obj,System.nanoTime()) ;
	}
	
	public long removeProcessTime( Object obj ) {
		long lTime = _lTime ;
		if ( _mapTime != null && _mapTime.get(obj) != null ) {
			// Removing the key means later calls for it measure from the creation time again.
			lTime = _mapTime.remove(obj) ;
		}
		return (System.nanoTime() - lTime) / 1000000 ;
	}

	public JexDataInIDO createIDOData(String id) throws JexException,
			JexBIZException {
		// IDO and IMO creation pass true as the second argument; each varargs overload forwards
		// only the id.
		return JexDataCreator.createIDOData(id, true);
	}

	public JexDataInIDO createIDOData(String id, Object... userinput)
			throws JexException, JexBIZException {
		return JexDataCreator.createIDOData(id, true);
	}

	public JexDataInIMO createIMOData(String id) throws JexException,
			JexBIZException {
		return JexDataCreator.createIMOData(id, true);
	}

	public JexDataInIMO createIMOData(String id, Object... userinput)
			throws JexException, JexBIZException {
		return JexDataCreator.createIMOData(id, true);
	}

	public JexDataInBCS createBCSData(String id) throws JexException,
			JexBIZException {
		return JexDataCreator.createBCSData(id);
	}

	public JexDataInBCS createBCSData(String id, Object... userinput)
			throws JexException, JexBIZException {
		return JexDataCreator.createBCSData(id);
	}
}
