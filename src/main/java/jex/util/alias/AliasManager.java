/*
 * Loads and caches alias mappings, one parsed list per mapping id. getAliasInfo reads the pool
 * first; on a miss it reads a JSON array from <id>.json, either from a configured directory or
 * from /mapping on the classpath, and parses it into AliasInfo trees. Each tree runs dest_id node,
 * src_id node, one node per key of "value", then leaf nodes carrying a domain function. The single
 * instance registers itself for deploy events, so a redeploy empties the cache.
 */
package jex.util.alias;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.DeployManager;
import jex.sys.IDepolyListener;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;
import jex.util.function.DomainFunctionManager;

public class AliasManager implements IDepolyListener {
	
	private static JexLogger LOG = JexLogFactory.getLogger(AliasManager.class);

	/**
	 * Created when the class loads; the constructor is private, so this is the only instance
	 * registered with DeployManager.
	 */
	private static AliasManager _instance = new AliasManager();

	/**
	 * A ConcurrentHashMap so cache reads need no lock.
	 */
	private Map<String,List<AliasInfo>> _aliasPool = new ConcurrentHashMap<String,List<AliasInfo>>();

	public static AliasManager getInstance() {
		return _instance;
	}

	private AliasManager() {
		DeployManager.addDeployListener(this);
	}

	@Override
	public void redepoly() {
		clear();
	}

	public List<AliasInfo> getAliasInfo(String id) throws JexRuntimeException {
		List<AliasInfo> result = null;
		
		result = getAliasData(id);

		// Loading and storing run under the class lock; a missing or empty mapping is never
		// cached, so each later call for that id retries the load and then throws.
		if ( result == null ) {
			synchronized(AliasManager.class) {
				result = loadAliasInfo(id);
				if ( result != null ) {
					getAliasPool().put(id, result);
				}
			}
		}
		
		if ( result == null ) {
			throw new JexRuntimeException("") ;
		}
		
		return result;
	}

	public void clear() {
		// A new empty map is swapped in first, so lookups after the swap miss and reload; the old
		// map is then emptied, and any error from that is ignored.
		Map<?, ?> mapTmp = _aliasPool;
		_aliasPool = new ConcurrentHashMap<String,List<AliasInfo>>();
		try {
			mapTmp.clear();
		} catch ( Throwable e ) {
			// nothing ;
		}
	}

	private List<AliasInfo> getAliasData(String id) {
		return getAliasPool().get(id);
	}

	private Map<String,List<AliasInfo>> getAliasPool() {
		return _aliasPool;
	}

	public String makeSaveId(JexData src, JexData dest) {
		// Joins the two data ids with an underscore, e.g. ids "in" and "out" give "in_out".
		return new StringBuilder(String.valueOf(src._getId())).append("_").append(dest._getId()).toString();
	}

	private List<AliasInfo> loadAliasInfo(String id) {
		JSONArray jsonArray = getAlaisMap( id );

		// A null or empty array gives null, which getAliasInfo turns into an exception.
		if ( jsonArray == null || jsonArray.size() < 1 ) {
			return null ;
		}
		
		return parserInfo(jsonArray);
	}
	
	private JSONArray getAlaisMap( String id ) {
		InputStream input = null ;
		try {
			String strPath = JexSystemConfig.get("mapping", "path") ;
			// A blank configured mapping path means the classpath is used; otherwise
			// <path>/<id>.json is read from disk.
			if ( StringUtil.isBlank(strPath) ) {
				URL url = this.getClass().getResource(new StringBuilder("/mapping/").append(id).append(".json").toString());
				if (url == null) {
					return null;
				}

				if ( LOG.isDebug() ) {
					LOG.debug(new StringBuilder("Mapping :: ").append(url.getFile()).append(" Open URL").toString()) ;
				}
				input = url.openStream();
			} else {
				File file = new File(strPath,new StringBuilder(String.valueOf(id)).append(".json").toString()) ;
				if ( ! file.exists() ) {
					return null ;
				}
				
				if ( LOG.isDebug() ) {
					LOG.debug(new StringBuilder("Mapping :: ").append(file.getAbsolutePath()).append(" Open URL").toString()) ;
				}
				input = new FileInputStream(file) ;
			}
			
			// The stream is closed in finally after parsing; a missing file or any other exception
			// returns null, the latter logged.
			return JSONObject.fromArray(input);
		} catch ( FileNotFoundException e ) {
			// nothing ;
		} catch (Exception e) {
			if ( LOG.isError() ) {
				LOG.error(e) ;
			}
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e2) {
					// ignore
				}
			}
		}
		
		return null ;
	}

	private List<AliasInfo> parserInfo(JSONArray jsonData) {
		List<AliasInfo> result = new ArrayList<AliasInfo>(jsonData.size());

		AliasInfo currentInfo = null;
		JSONObject objData = null;
		String strId = null;

		for (int i = 0; i < jsonData.size(); i++) {
			objData = jsonData.getJSONObject(i);

			currentInfo = null;

			strId = objData.getString("dest_id");

			// Entries sharing a dest_id are merged into one top-level node, found by a linear
			// search of the nodes built so far.
			for (AliasInfo jexAliasInfo : result) {
				if (strId.equals(jexAliasInfo.getId())) {
					currentInfo = jexAliasInfo;
					break;
				}
			}

			if (currentInfo == null) {
				currentInfo = new AliasInfo(strId);
				// Set before parsing the entry so addItemList passes this list down to every node
				// created beneath it.
				currentInfo.setRootAliasInfos(result);
				result.add(currentInfo);
			}

			parserInfo(currentInfo, objData);
		}

		return result;
	}

	private AliasInfo getCurrentAliasInfo(AliasInfo info, String id) {
		if (info.getItems() != null) {
			for (AliasInfo aInfo : info.getItems()) {
				if (id.equals(aInfo.getId())) {
					return aInfo;
				}
			}
		}

		AliasInfo currentInfo = new AliasInfo(id);
		info.addItemList(currentInfo);

		return currentInfo;
	}

	/**
	 * Adds one entry under its dest node: the src_id child is reused if present, but each key of
	 * "value" always gets a new node, so the same src_id and key in two entries give two sibling
	 * nodes. For example {"src_id":"S","value":{"k":[{"id":"x","func":{}}]}} under dest D builds
	 * D, S, k, x.
	 */
	private void parserInfo(AliasInfo destCurrent, JSONObject data) {
		String strTarget = data.getString("src_id");
		JSONObject objValue = data.getJSONObject("value");
		Enumeration<Object> enu = objValue.keys();
		// Returning here happens before the src_id node is looked up or created.
		if ( enu == null ) {
			return ;
		}
		
		JSONArray arrayList = null;
		JSONObject jsonItem = null;
		AliasInfo itemSrc = null;
		AliasInfo itemDest = null;
		
		AliasInfo srcCurrent = getCurrentAliasInfo(destCurrent, strTarget);

		Object objKey = null;
		while (enu.hasMoreElements()) {
			objKey = enu.nextElement();
			if ( objKey == null ) {
				continue ;
			}
			
			arrayList = objValue.getJSONArray(objKey);
			// A key with a null array gets no node.
			if ( arrayList == null ) {
				continue ;
			}
			
			itemDest = new AliasInfo(objKey.toString());
			srcCurrent.addItemList(itemDest);		
			
			for ( int i = 0 ; i < arrayList.size() ; i++ ) {
				jsonItem = arrayList.getJSONObject(i) ;
				
				itemSrc = new AliasInfo( jsonItem.getString("id"));
				itemSrc.setFunction(DomainFunctionManager.getFunction(jsonItem.getJSONObject("func")));
				itemDest.addItemList(itemSrc);
			}			
		}
	}
}
