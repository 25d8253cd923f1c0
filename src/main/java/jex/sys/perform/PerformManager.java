/*
 * Singleton that builds, during class initialization, the IPerform objects listed under the "task"
 * configuration section plus one IBCSPerform, and hands them out by id. Class names are formed by
 * appending the upper-cased configured type to a fixed package prefix and are loaded through
 * JexSystemClassManager. getPerform falls back to the "default" perform. That is either a
 * configured task with that id or a local perform created when none is configured. A context
 * listener registered at the end of initiation closes the pooled performs on shutdown.
 */
package jex.sys.perform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jex.IContextListener;
import jex.JexContextManager;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**   
 * 平台调度器
 */   
public class PerformManager {
	//默认server类
	private static final String VALUE_DEFAULT_PERFORM = "jex.sys.perform.impl.Perform_LOCAL";	
	private static final String VALUE_DEFAULT_BCS_PERFORM = "jex.sys.perform.impl.PerformBCS_LOCAL";	
	/**
	 * Prefixes are completed with the upper-cased type; e.g. type "local" gives
	 * jex.sys.perform.impl.Perform_LOCAL, the same class as the default.
	 */
	private static final String VALUE_CLASS_BCS_NAME = "jex.sys.perform.impl.PerformBCS_";
	private static final String VALUE_CLASS_NAME = "jex.sys.perform.impl.Perform_";
	private static final String KEY_JEX_TASK = "task";
	private static final String KEY_JEX_TASK_BCS = "bcs";
	private static final String KEY_JEX_TASK_DEFAULT = "default";
	
	private static JexLogger LOG = JexLogFactory.getLogger("system", PerformManager.class);
	
	/*** 
	 * 获得实例
	 * @return
	 */
	public static PerformManager getInstance(){
		return _instance;
	}
	
	/*** 
	 * 获得远程资源调用对象
	 * @param id
	 * @return
	 */
	public static IPerform getPerform(String id){
		IPerform perform = null;
		// A null id or an empty pool returns the default, which is null if creating the local
		// perform failed.
		if((id == null) || (getInstance()._pool.size() < 1)){
			return getInstance()._defaultPerform;			
		}
		perform = getInstance()._pool.get(id);
		// Unknown ids also fall back to the default rather than returning null.
		if(perform == null){
			perform = getInstance()._defaultPerform;			
		}
		return perform;
	}
	
	/*** 
	 * 获得BCS调用方式
	 * @return
	 */
	public static IBCSPerform getBCSPerform(){
		return getInstance()._bcsperform;
	}

	/*** 
	 * 资源对象的个数
	 * @return
	 */
	public static int size(){
		return getInstance()._pool.size();
	}

	//池
	private Map<String, IPerform> _pool = new HashMap<String, IPerform>();
	//BCS调用方式
	private IBCSPerform _bcsperform = null;
	//默认资源调用
	private IPerform _defaultPerform = null;

	//调度实例
	private static PerformManager _instance = new PerformManager();
	/**
	 * Private: the only instance is the static _instance, fully populated by initiation when the
	 * class is initialized.
	 */
	private PerformManager(){
		initiation();
	}
	
	/*** 
	 * 初始化
	 */
	private void initiation(){		
		// A non-blank "bcs" value selects PerformBCS_ plus its upper-cased form; if that fails
		// _bcsperform stays null, and only a blank value yields the local default.
		String strTmp = JexSystemConfig.get(KEY_JEX_TASK, KEY_JEX_TASK_BCS); 
		//服务调度
		if(!StringUtil.isBlank(strTmp)){
			try {
				 strTmp = VALUE_CLASS_BCS_NAME + strTmp.toUpperCase();
				 IBCSPerform perform = (IBCSPerform)JexSystemClassManager.getClass(strTmp).newInstance();
				 _bcsperform = perform;
			} catch (Throwable t) {
				if(LOG.isError()){
					LOG.error(t);
				}	
			}
		} else {
			_bcsperform = createDefaultBCSPefrom();
		}
		/*** 
		 * 节点加载
		 */
		List<String> list = JexSystemConfig.keys(KEY_JEX_TASK);
		// With no task keys only the default is created and the method returns early, so no
		// context listener is registered in that case.
		if((list == null) || (list.size() < 1))	{
			 _defaultPerform = createDefaultPefrom();			
			 if(_defaultPerform != null){
				 _defaultPerform.setId(KEY_JEX_TASK_DEFAULT);
				 LOG.info("Default LocalTaskPerform Create!");
			 } else {
				 LOG.info("Default LocalTaskPerform Null!");
			 }
			 return;
		}
		
		final Iterator<String> ite = list.iterator();
		List<String> subParam = null;
		String strKey = null;
		String strType = null;
		String strClass = null;
		String strAdapter = null;
		IPerform perform = null;
		Map<String, String> config = null;
		String strValue = null;
		
		//逐个创建节点
		while(ite.hasNext()){
			try{
				strKey = ite.next();
				//类名
				strType = JexSystemConfig.get(new StringBuilder(KEY_JEX_TASK).append("/").append(strKey).toString(), "type");
				strAdapter = JexSystemConfig.get(new StringBuilder(KEY_JEX_TASK).append("/").append(strKey).toString(), "adapter");
				strClass = VALUE_CLASS_NAME + strType.toUpperCase();
				perform = (IPerform)JexSystemClassManager.getClass(strClass).newInstance();
				perform.setId(strKey);
				perform.setAdapter(strAdapter);
				//参数配置
				subParam = JexSystemConfig.keys(new StringBuilder(KEY_JEX_TASK).append("/").append(strKey).toString());
				config = null;
				if((subParam != null) && (subParam.size() > 0)){
					final Iterator<String> subIte = subParam.iterator();
					config = new HashMap<String, String>();
					while(subIte.hasNext()){
						final String strKey2 = subIte.next();
						if(StringUtil.isBlank(strKey2)){
							continue;
						}
						strValue = JexSystemConfig.get(new StringBuilder(KEY_JEX_TASK).append("/").append(strKey).toString(), strKey2);
						if(StringUtil.isBlank(strValue)){
							continue;
						}
						config.put(strKey2, strValue);
					}
				}
				// An empty map is never passed; initiation receives null instead.
				if((config != null) && (config.size() > 0)) {
					perform.initiation(config);
				} else {
					perform.initiation(null);					
				}

				// A task whose key is "default" becomes the fallback returned by getPerform.
				if(KEY_JEX_TASK_DEFAULT.equals(perform.getId())) {
					_defaultPerform = perform;
				}
				
				// Pooled only after initiation succeeded; an exception at any step skips this task
				// and the loop continues with the next.
				_pool.put(perform.getId(), perform);
				if(LOG.isInfo()){
					LOG.info(new StringBuilder("TaskPerform Crate! id [").append(perform.getId()).append("] ").append("type [").
							append(strType).append("] ").append("Adapter [").append(strAdapter).append("] ").append("config[").append(config).append("]").toString());
				}
			} catch(Throwable t){
				if(LOG.isError()){
					LOG.error(t);
				}	
			}
		}
		
		// No configured task was named "default", so the local perform is created as the fallback.
		if(_defaultPerform == null){
			 _defaultPerform = createDefaultPefrom();			
			 if(_defaultPerform != null){
				 _defaultPerform.setId(KEY_JEX_TASK_DEFAULT);
				 LOG.info("Default LocalTaskPerform Create!");
			 } else {
				 LOG.info("Default LocalTaskPerform Null!");
			 }
		}
		
		// On context destruction the pooled performs are closed through destroyImpl.
		JexContextManager.addContextListener(new IContextListener() {	
			public void contextInitialized(){
			}
			public void contextDestroyed(){
				if(_instance != null) {
					destroyImpl();					
				}
			}
		});
	}
	
	/*** 
	 * 创建Perform创建类
	 * @return
	 */
	private IPerform createDefaultPefrom(){
		try{
			return (IPerform)JexSystemClassManager.getClass(VALUE_DEFAULT_PERFORM).newInstance();
		}catch (Throwable t) {
			if(LOG.isError()){
				LOG.error(t);
			}
			return null;
		}
	}
	
	/*** 
	 * 创建Perform创建类
	 * @return
	 */
	private IBCSPerform createDefaultBCSPefrom(){
		try{
			return (IBCSPerform)JexSystemClassManager.getClass(VALUE_DEFAULT_BCS_PERFORM).newInstance();
		}catch (Throwable t) {
			if(LOG.isError()){
				LOG.error(t);
			}
			return null;
		}
	}

	/*** 
	 * 获得服务ID
	 * @return
	 */
	public Set<String> keys(){
		// Returns the pool's live key view, not a copy.
		return _pool.keySet();
	}
	
	/*** 
	 * 销毁方法
	 */
	protected void destroyImpl(){
		// The pool is detached and nulled first, so a second call returns immediately. Each
		// perform is then closed with exceptions ignored, so one failing close does not stop the
		// rest. A locally created default is not in the pool and is not closed here.
		final Map<String, IPerform> tmpPool = _pool;
		_pool = null;
		if(tmpPool == null){
			return;
		}	
		final Iterator<String> ite = (Iterator<String>)tmpPool.keySet().iterator();
		if(ite == null) {
			return;
		}
		IPerform perform = null;
		while(ite.hasNext()){
			try{
				final String strId = ite.next();
				perform = tmpPool.get(strId);
				if(perform != null) {
					perform.close();
				}	
			}catch(Exception e){
			}
		}
		//删除资源
		tmpPool.clear();
	}
}
