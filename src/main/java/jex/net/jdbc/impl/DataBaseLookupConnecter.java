package jex.net.jdbc.impl;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import javax.naming.Context;
import javax.sql.DataSource;

import jex.net.jdbc.AbstractDataBaseConnecter;
import jex.sys.JexSystem;

/**
 * jndi naming resouce 리소스로 정의된 datamanger object를 가져오는 객체 
 * 
 */
public class DataBaseLookupConnecter extends AbstractDataBaseConnecter {
	/**
	 * 데이터 소스 이름	
	 */
	public static final String SOUCE_NAME = "source";
	/**
	 * subcontext 명칭 
	 */
	public static final String SUB_CONTEXT = "subcontext";
	
	private List<String> _listSubContext = null;

	public DataBaseLookupConnecter() {}

	@Override
	public void initConnecter() {}

	@Override
	public Connection getConnection() throws Exception {
		Context context = JexSystem.getLookupContext();
		
		if(getSubContextSize()>0){
			for(int i=0; i<getSubContextSize(); i++)
				context = (Context)context.lookup(getSubContext(i));
		}
		
		DataSource ds = (DataSource) context.lookup(getAttribute(SOUCE_NAME));

		try {
			return ds.getConnection();
		} catch (Exception se) {
		}
		// Couldn't get connection in first attempt. Try again!
		return ds.getConnection();
	}
	
	/**
	 * naming context를 이동하기 위해 바인딩된 context 명칭을 등록한다. 
	 * 
	 * @param subContext context 명칭
	 */
	public void addSubContext(String subContext){
		if(_listSubContext==null)
			_listSubContext = new LinkedList<String>();
		_listSubContext.add(subContext);
	}
	
	/**
	 * sub context 제거한다. 
	 * @param subContext 
	 */
	public void removeSubContext(String subContext){
		if(_listSubContext==null)
			return;
		_listSubContext.remove(subContext);
	}
	/**
	 * context 크기를 구한다. 
	 * 
	 * @return
	 */
	public int getSubContextSize(){
		if(_listSubContext==null)
			return 0;
		return _listSubContext.size();
	}
	/**
	 * 특정 index에 대한 context 이름을 구한다. 
	 * @param index
	 * @return
	 */
	public String getSubContext(int index){
		if(_listSubContext==null)
			return null;
		return _listSubContext.get(index);
	}
}
