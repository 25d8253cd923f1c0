/*
 * Finds business plugin archives under rootPath/plugins/biz at construction and indexes their
 * plugins by id. Each .zip or .jar file gets its own BizPluginLoader, and archives that fail
 * initiation or register nothing are logged and skipped. The id map points to a loader, and
 * getPluginInfo asks that loader for the info stored under the same id. destroy tears down every
 * loader in the map.
 */
package jex.sys.plugin;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.file.FileUtil;

public class BizPluginManager {
private static JexLogger LOG = JexLogFactory.getLogger("plugins", BizPluginManager.class);
	
	/**
	 * Maps each plugin id to the loader that registered it, so one loader can appear under several
	 * ids; stays null when no archive is found.
	 */
	private Map<String, BizPluginLoader> _pool = null;
	
	public BizPluginManager(String rootPath) {
		initPlugins(rootPath);
	}
	
	/**
	 * 해당 plugins 폴더에 있는 zip 파일을 로드하여 준다.
	 * 모듈의 ClassLoader는 BizPluginLoader
	 * plugin이 추가 설치 되는 경우에는 server를 Restart 해야 하다.
	 * 
	 * @param path
	 */
	private void initPlugins(String path) {
		if(LOG.isInfo()) {
			LOG.info("================================================================================");
			LOG.info(" JexBizPlugin loading... start");
			LOG.info(" load path : " + path + File.separator + "plugins" + File.separator + "biz");
			LOG.info("================================================================================");
		}
		
		///////////////////////////////////////////////////////////////////////////////////////////
		//plugin 폴더 설정
		///////////////////////////////////////////////////////////////////////////////////////////
		File[] files = FileUtil.getFiles(path + File.separator+ "plugins" +  File.separator + "biz", false, ".zip", ".jar");
		if(files == null || files.length < 1) {
			if(LOG.isInfo())
				LOG.info(" 설치된 JexBizPlugin 이 없습니다.");
			return;
		}
		
		BizPluginLoader loader = null;
		//Plugin Info Key
		Iterator<String> ite = null;
		String strId = null;
		BizPluginLoader old = null;
		//Cache pool Init
		_pool = new HashMap<String, BizPluginLoader>();
		
		//초기화 부분
		for(File file : files) {
			loader = new BizPluginLoader(file);
			if(!loader.initiation()) {
				if(LOG.isError())
					LOG.error("Plugin File ["+file.getAbsolutePath()+"] 을 로드 하던중 아래와 같은 오류가 발생 하였습니다. \n" + loader.getErrorMessage() + "\n해당 plugin 은 로드 되지 않았습니다.");
				
				continue;
			}
			//Cache 적용
			if(loader.size() < 1) {
				if(LOG.isWarn())
					LOG.warn("Plugin File ["+file.getAbsolutePath()+"] 에 plugin 정보가 없습니다.");
				continue;
			}
			
			ite = loader.keySet().iterator();
			strId = null;
			while(ite != null && ite.hasNext()) {
				strId = ite.next();//key
				// When two archives declare the same id, the archive later in file order replaces
				// the earlier one, and a warning names both paths.
				old = _pool.get(strId);
				if(old != null) {
					if(LOG.isWarn())
						LOG.warn("plugin id 가 중복 되었습니다.["+strId+"] 이전파일 경로["+old.getFile()+"] 새로운파일 경로["+loader.getFile()+"]");
				}
				_pool.put(strId, loader);
				if(LOG.isInfo())
					LOG.info(" load JexPlugin.["+strId+"]");
			}
		}
	}
	
	/**
	 * ID에 해당하는 BizPluginInfo 조회한다.
	 * @param id
	 * @return
	 */
	public BizPluginInfo getPluginInfo(String id) {
		if(_pool == null) return null;
		BizPluginLoader loader = _pool.get(id);
		if(loader == null) return null;
		// The second lookup reuses the id because the loader's own map is also keyed by plugin id.
		return loader.get(id);
	}
	
	
	/**
	 * Plugin 클래스 로더, Plugin Info 정보를 destroy한다.
	 *
	 */
	public void destroy() {
		if(_pool != null) {
			Map<String, BizPluginLoader> tempPool = _pool;
			// Detached first so getPluginInfo returns null during and after teardown.
			_pool = null;
			Iterator<String> ite = tempPool.keySet().iterator();
			BizPluginLoader loader = null;
			
			String strName = null;
			while(ite != null && ite.hasNext()) {
				strName = ite.next();
				loader = tempPool.get(strName);
				
				// A loader listed under several ids is destroyed once per id; later calls find its
				// map already null and do nothing.
				try {loader.destroy();}catch(Exception e){}
			}
			tempPool.clear(); tempPool = null;
		}
	}
}
