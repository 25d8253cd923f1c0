package jex.util.config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import jex.util.StringUtil;
import jex.util.config.impl.XMLConfig;

public class ConfigGroup extends Config {
	private List<Config > _listConfig = new Vector<Config>();
	private String _strRootTag = null;
	
	public ConfigGroup() {
		this(null);
	}
	
	public ConfigGroup(String rootTag) {
		_strRootTag = rootTag;
	}
	
	public void setRootTag(String root) {
		_strRootTag = root;
	}
	
	public String getRootTag() {
		return _strRootTag;
	}
	

	public void addConfig(Config config) {
		if(config == null) {
			return;
		}
		_listConfig.add(config);
	}
	
	private String makeKey(String group){
		if(_strRootTag == null) {
			return group;
		}
		String result = _strRootTag;
		
		if(!StringUtil.isBlank(group)) {
			if(group.charAt(0) == '/') {
				result = new StringBuilder(result).append(group).toString();
			} else {
				result = new StringBuilder(result).append("/").append(group).toString();
			}
		}
		return result;
	}
	/**
	 * <pre>
	 * 개요 : 파일로 부터 원하는 그룹과 아아디에 해당하는 문자열을 가져오는 함수
	 * 절차 :  
	 * Parameter : 
	 *			group - 그룹지정 
	 *			id -해당 그룹 key값
	 * Return : 
	 *			String result
	 * </pre>
	 */	
	public String get(String group, String id) {
		String result = null;
		String strGroup = makeKey(group);
		for(Iterator it = _listConfig.iterator(); it.hasNext();){
			Config config = (Config)it.next();
			result = config.get(strGroup, id);
			if (!StringUtil.isNull(result)) {
				return result;
			}
		}
		return null;
	}
	
	public String get(String group, String id, String def){
		String result = null;
		String strGroup = makeKey(group);
		for(Iterator it = _listConfig.iterator(); it.hasNext();){
			Config config = (Config)it.next();
			result = config.get(strGroup, id, null);
			if (!StringUtil.isNull(result)) {
				return result;
			}
		}
		
		return def;
	}
	
	/**
	 * <pre>
	 * 개요 : 해당 그룹 의 key,value 를 구성하여 결과를 리턴하는 함수. 
	 * 절차 :  
	 * Parameter : 
	 *			group - 속성값을 알고싶은 그룹
	 * Return : 
	 * 			result - 
	 * </pre>
	 */
	public Map<String, String> get(String group) {
		Map<String, String> result = null ;
		String strGroup = makeKey(group);
		for(Iterator it = _listConfig.iterator(); it.hasNext();){
			Config config = (Config)it.next();
			result = config.get(strGroup);
			if (!StringUtil.isNull(result)) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * <pre>
	 * 개요 : 그룹에 종속된 Attribute를 구성하여 리턴
	 * 절차 : 
	 * Parameter :  
	 *			group - root tag
	 * Return :  
	 * 			result - 그룹에 종속된 Attribute
	 * 
	 * </pre>
	 */
	public Map<String, String> getAttributes(String group) {
		Map<String, String> result = new ConcurrentHashMap<String, String>();
		Map<String, String> mapTmp = null;
		String strGroup = makeKey(group);
		for(int i = _listConfig.size(); i > 0 ; i--) {
			Config config = _listConfig.get(i - 1);
			mapTmp = config.getAttributes(strGroup);
			if(mapTmp != null){ 
				result.putAll(mapTmp);
			}
		}
		return result;
	}
	
	/**
	 * <pre>
	 * 개요 : 그룹에 종속된 Attribute key를 구성하여 리턴
	 * 절차 : 
	 * Parameter : 
	 * 			group - root tag
	 * Return :  
	 * 			result - 그룹에 종속된 Attribute key
	 * 
	 * </pre>
	 */
	public List<String> getAttributeKeys(String group) {
		List<String> result = new Vector<String>();
		List<String> listTmp = null;
		String strGroup = makeKey(group);

		for(Config config : _listConfig){
			listTmp = config.getAttributeKeys(strGroup);
			if(!StringUtil.isNull(listTmp)) {
				for(String s : listTmp) {
					if(result.indexOf(s) == -1) {
						result.add(s);
					}
				}
			}
		}
		return result;
	}
	

	/**
	 * <pre>
	 * 개요 : 해당 그룹 에 속한 key 값들을 구하는 함수. 
	 * 절차 :  
	 * Parameter : 
	 *			group - 속성값을 알고싶은 그룹
	 * Return : 
	 * 			key들 
	 * </pre>
	 */
	public List<String> keys(String group) {
		List<String> result = new Vector<String>();
		List<String> listTmp = null;
		String strGroup = makeKey(group);

		for(Config config : _listConfig){
			listTmp = config.keys(strGroup);
			if(!StringUtil.isNull(listTmp)) {
				for(String s : listTmp) {
					if(result.indexOf(s) == -1) {
						result.add(s);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * <pre>
	 * 개요 : getList 파일로 부터 원하는 그룹과 아아디에 해당하는 문자열을 가져오는 함수
	 * 절차 :  
	 * Parameter : 
	 *			group - 그룹지정 
	 *			id -해당 그룹 key값
	 * Return : 
	 *			리스트형태의 문자. 
	 * </pre>
	 */	
	public List<String> getList(String group, String id) {
		List<String> result = new Vector<String>();
		List<String> listTmp = null;
		String strGroup = makeKey(group);

		for(Config config : _listConfig){
			listTmp = config.getList(strGroup, id);
			if(!StringUtil.isNull(listTmp)) {
				for(String s : listTmp) {
					if(result.indexOf(s) == -1) {
						result.add(s);
					}
				}
			}
		}
		return result;
	}
	
	public void reload(){
		for(Config config : _listConfig) {
			try {
				config.reload();
			} catch(Throwable e){
			}
		}
	}

	public int getCount(String path) {
		int nResult = 0;
		for(Config config : _listConfig){
			if(config instanceof XMLConfig) {
				nResult += ((XMLConfig)config).getCount(path);
			}
		}
		return nResult;
	}
	
	public Config getSubConfig(String path, int num){
		for(Config config : _listConfig){
			if(config instanceof XMLConfig) {
				int nCnt = ((XMLConfig)config).getCount(path);
				if(nCnt > num) {
					return ((XMLConfig)config).getSubConfig(path, num);
				} else {
					num -= nCnt;
				}
			}
		}
		return null;
	}
}
