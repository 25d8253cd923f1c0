/*
 * Holds a function class and its attribute map so that a new, initialized instance can be built on
 * each request.
 */
package jex.util.function;

import java.util.Map;

public class DomainFunctionInfo {
	
	private Class<?> _functionClass = null;
	private Map<String, String> _att = null;

	/**
	 * @param functionClass
	 * @param att
	 */
	public DomainFunctionInfo(Class<?> functionClass, Map<String, String> att) {
		super();
		_functionClass = functionClass;
		_att = att;
	}
	
	public IDomainFunction createFunction(){
		IDomainFunction result = null;
		try{
			// Failures are swallowed: if instantiation or the cast fails the result stays null,
			// but if initialize throws, the instance created just before is still returned.
			result = (IDomainFunction)_functionClass.newInstance();
			result.initialize(_att);
		}catch(Exception e){
			
		}
		return result;
	}

}
