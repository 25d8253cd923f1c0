/*
 * Builds, once at class load through a private singleton, a registry that maps function ids listed
 * under the "function" configuration key to DomainFunctionInfo entries, and gives out a new
 * instance on each getFunction call. Each id's class name is resolved through
 * JexSystemClassManager, then instantiated and initialized with that id's attributes as a trial.
 * Ids with a blank class name are skipped. Ids whose trial throws are logged and left
 * unregistered, so getFunction returns null for them just as for unknown ids.
 */
package jex.util.function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class DomainFunctionManager {
	
	private static JexLogger LOG = JexLogFactory.getLogger(DomainFunctionManager.class);
	
	private static final String KEY_NAME_FUNCTION = "function";
	
	private static DomainFunctionManager _instance = new DomainFunctionManager();
	
	private Map<String, DomainFunctionInfo> _pool = new HashMap<String, DomainFunctionInfo>();

	private DomainFunctionManager() {
		// function 로드
		_load();
	}
	
	/**
	 * function 로드
	 */
	private void _load(){
		List<String>   list = JexSystemConfig.keys(KEY_NAME_FUNCTION);
		if(LOG.isInfo()) LOG.info(new StringBuilder().append("Load function Id :: ").append(list).toString());
		// The id list is logged before this check, so a missing section logs null and loads
		// nothing.
		if(list == null) return;
		Map<String, String> conf = null;
		String         strClass = null;
		IDomainFunction function = null;
		for(String s : list){
			strClass = JexSystemConfig.get(KEY_NAME_FUNCTION, s);
			if(StringUtil.isBlank(strClass)) continue;
			conf = JexSystemConfig.getAttributes(new StringBuilder().append(KEY_NAME_FUNCTION).append("/").append(s).toString());
			try{
				function = (IDomainFunction)JexSystemClassManager.getClass(strClass.trim()).newInstance();
				function.initialize(conf);
				// The trial instance is discarded and only its class and attributes are kept, so
				// later lookups never share state with it or with each other.
				_pool.put(s, new DomainFunctionInfo(function.getClass(), conf));
				if(LOG.isInfo()) LOG.info(new StringBuilder().append("Load function :: ").append(s).append("::").append(conf).toString());
			}catch(Throwable t){
				if(LOG.isError()) LOG.error("function load error ", t);
			}
		}
	}
	
	/**
	 * Id 로 function 을 생성한다.
	 * @param id
	 * @return
	 */
	public static IDomainFunction getFunction(String id){
		DomainFunctionInfo info = _instance._pool.get(id);
		if(info != null) return info.createFunction();
		return null;
	}
	
	/**
	 * JSON 메타정보로 IDomainFunction 을 생성하는 기능은 구현되어 있지 않으며 항상 null 을 리턴한다.
	 * @param json
	 * @return
	 */
	public static IDomainFunction getFunction(JSONObject json){
		return null;
	}
}
