/*
 * Reads every entry under resource/database/jdbc once, when the single instance is built at class
 * initialization. Each entry becomes a connecter stored in a map under its entry name, except a
 * type E entry, which becomes the one extra manager. getConnection looks the id up in that map and
 * falls back to the extra manager. When a context with an interceptor chain exists, the lookup is
 * wrapped in that chain's start and end calls. The map is filled only during construction and is
 * read after that.
 */
package jex.net.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.enums.JexRunType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.jdbc.impl.DataBaseLookupConnecter;
import jex.net.jdbc.impl.DataBasePoolConnecter;
import jex.net.jdbc.impl.DataBaseSingleConnecter;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.ExceptionManager;
import jex.util.StringUtil;

/**
 * DataBase resource 설정내역을 load 하여 관리하는 클래스 
 * 
 */
public class DataBaseManager {

	private static JexLogger LOG = JexLogFactory.getLogger(DataBaseManager.class);

	/**
	 * Built eagerly, so loadDataBase runs here. An entry with a blank or unknown type, or whose
	 * initialization throws, is logged and skipped rather than thrown.
	 */
	private static DataBaseManager _instace = new DataBaseManager();

	private static DataBaseManager getInstance() {
		return _instace;
	}
	/**
	 * 지정된 id를 키로 정의된 Database 리소스 정보를 바탕으로 DB 접속을 구현한다. 
	 * @param <p>id : 접속 리소스의 정의된 아이디 값</p>
	 * @return 
	 * <p>
	 * 			id에 해당하는 리소스에서 생성된 Connection 객체</br>
	 *  </p>
	 * @throws Exception
	 */
	public static Connection getConnection(String id) throws Exception{
		return getInstance().getConnectionImpl(id);
	}
	/**
	 * 확장 DB 어댑터 매니저 객체 :
	 * IExtraDataBaseManager 최상위 인터페이스를 상속받아야 한다. 
	 */
	private IExtraDataBaseManager _extraDB = null;
	/**
	 * 등록된 Database 리소스 관리하는 Map 객체  
	 */
	private Map<String, IDataBaseConnecter> _pool = new HashMap<String, IDataBaseConnecter>();
	/**
	 * 기본생성자 : database 리소스 설정 로딩 
	 */
	private DataBaseManager(){
		loadDataBase();
	}
	/**
	 * 등록된 Database 리소스 정보를 Load하여 CONNECTION 객체를 생성한다. 
	 */
	private void loadDataBase(){
		// A null key list leaves both the pool and the extra manager empty, so every later
		// getConnection fails with JEXS2000001.
		List<String> list = JexSystemConfig.keys("resource/database/jdbc");
		if(list==null){
			LOG.warn("등록된 Database resouce 없습니다.");
			return;
		}

		Iterator<String> ite = list.iterator();

		// Reused across iterations. Every branch that reaches the shared init step below assigns
		// it anew, and the other branches continue before that step.
		AbstractDataBaseConnecter connecter = null;
		while(ite.hasNext()){
			String strKey = ite.next();
			String strType = JexSystemConfig.get("resource/database/jdbc/"+strKey, "type");

			if(StringUtil.isBlank(strType)){
				LOG.error("Database resouce 타입이 선언되지 않았습니다. ["+strKey+"]");
				continue;
			}

			// Type codes: "0" is a DriverManager connecter, "1" a lookup connecter, "2" a pool
			// connecter, and "E" (any case) a user-supplied extra manager class.
			if("0".equals(strType)){	//단일 connections
				connecter = new DataBaseSingleConnecter();
				connecter.setId(strKey);				//아이디 
				connecter.setAttribute(DataBaseSingleConnecter.NAME_URL, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBaseSingleConnecter.NAME_URL));		//접속 URL
				connecter.setAttribute(DataBaseSingleConnecter.NAME_USER, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBaseSingleConnecter.NAME_USER));		//접속 사용자
				connecter.setAttribute(DataBaseSingleConnecter.NAME_PASSWD, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBaseSingleConnecter.NAME_PASSWD));	//접속 비밀번호
				connecter.setAttribute(DataBaseSingleConnecter.NAME_DRIVER, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBaseSingleConnecter.NAME_DRIVER));	//접속 드라이버

			}else if("1".equals(strType)){		//Lookup 에서 가져오는 Data Source 객체 
				DataBaseLookupConnecter lookup = new DataBaseLookupConnecter();
				lookup.setId(strKey);
				lookup.setAttribute(DataBaseLookupConnecter.SOUCE_NAME, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBaseLookupConnecter.SOUCE_NAME));
				lookup.setAttribute(DataBaseLookupConnecter.SOUCE_NAME, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBaseLookupConnecter.SOUCE_NAME));

				// Each key under the sub-context section is read as a value. Blank values are
				// skipped and the rest are added in list order.
				List<String> subContext = JexSystemConfig.keys("resource/database/jdbc/"+strKey+"/"+DataBaseLookupConnecter.SUB_CONTEXT);

				if(subContext!=null && subContext.size()>0){
					String strSubContext = null;
					for(String string : subContext){
						strSubContext = JexSystemConfig.get("resource/database/jdbc/"+strKey+"/"+DataBaseLookupConnecter.SUB_CONTEXT, string);
						if(!StringUtil.isBlank(strSubContext)){
							lookup.addSubContext(strSubContext);
						}
					}
				}
				connecter = lookup;
			}else if("2".equals(strType)){
				connecter = new DataBasePoolConnecter();
				connecter.setId(strKey);
				connecter.setAttribute(DataBasePoolConnecter.NAME_URL, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBasePoolConnecter.NAME_URL));
				connecter.setAttribute(DataBasePoolConnecter.NAME_USER, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBasePoolConnecter.NAME_USER));
				connecter.setAttribute(DataBasePoolConnecter.NAME_PASSWD, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBasePoolConnecter.NAME_PASSWD));
				connecter.setAttribute(DataBasePoolConnecter.NAME_DRIVER, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBasePoolConnecter.NAME_DRIVER));
				connecter.setAttribute(DataBasePoolConnecter.NAME_MAX, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBasePoolConnecter.NAME_MAX));
				connecter.setAttribute(DataBasePoolConnecter.NAME_MIN, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBasePoolConnecter.NAME_MIN));
				connecter.setAttribute(DataBasePoolConnecter.NAME_WAIT_TIME, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBasePoolConnecter.NAME_WAIT_TIME));
				connecter.setAttribute(DataBasePoolConnecter.NAME_CHECK_SQL, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBasePoolConnecter.NAME_CHECK_SQL));		
				connecter.setAttribute(DataBasePoolConnecter.NAME_SQL_CHECK_TIME, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBasePoolConnecter.NAME_SQL_CHECK_TIME));
				connecter.setAttribute(DataBasePoolConnecter.NAME_INIT_SQL, JexSystemConfig.get("resource/database/jdbc/"+strKey, DataBasePoolConnecter.NAME_INIT_SQL));
			}else if("E".equalsIgnoreCase(strType)){
				String strClass = null;
				try{
					strClass = JexSystemConfig.get("resource/database/jdbc/"+strKey, "class");

					// Only one extra manager may exist. A second E entry throws here, is caught
					// and logged below, and the first manager stays in place.
					if(_extraDB!=null)
						throw new SQLException("duplication extra DataBaseManager "+_extraDB.getClass()+","+strClass);

					Class<?> userClass = JexSystemClassManager.getClass(strClass);
					// The configured class must have a no-argument constructor and implement
					// IExtraDataBaseManager. Otherwise instantiation or the cast fails and is only
					// logged.
					IExtraDataBaseManager dataBase = (IExtraDataBaseManager)(userClass.newInstance());
					dataBase.initiation(JexSystemConfig.getParameters("resource/database/jdbc/"+strKey));
					_extraDB = dataBase;
				}catch(Throwable t1){
					LOG.error("Database resouce 초기화에 실패 하였습니다.["+strClass+"]", t1);
				}
				// E entries never enter the pool, so they skip the shared init-and-register step.
				continue;
			}else{
				LOG.error("알수없는 Database resouce 타입입니다. ["+strKey+","+strType+"]");
				continue;
			}//end if

			// A connecter is registered only if initConnecter returns without throwing.
			// DataBaseSingleConnecter catches its own driver error, so it is registered anyway and
			// reports the failure later from getConnection.
			try{
				connecter.initConnecter();
				_pool.put(strKey, connecter);
			}catch(Exception e){					
				LOG.error("Database resouce 초기화에 실패 하였습니다.["+connecter+"]", e);
			}
		}//end while
	}

	/**
	 * Returns null for an unknown id, which is how getConnectionImpl decides to try the extra
	 * manager.
	 */
	protected IDataBaseConnecter get(String id){
		return _pool.get(id);
	}

	protected Iterator<String> iterator(){
		return _pool.keySet().iterator();
	}

	/**
	 * 지정된 id를 키로 정의된 Database 리소스 정보를 바탕으로 DB 접속을 구현한다. 
	 * @param id 접속 리소스의 정의된 아이디 값
	 * @return id에 해당하는  리소스에서 생성된  Connection객체
	 * @throws Exception
	 */
	protected Connection getConnectionImpl(String id) throws Exception {

		Connection conn = null;

		//Interceptor 처리 
		try {
			// When a context and chain exist, start is called before the lookup, and end receives
			// either the connection or the thrown exception.
			if(JexContext.hasContext() && JexContext.getContext().getInterceptorChain()!=null)
				JexContext.getContext().getInterceptorChain().start(JexRunType.IDO_CONNECTION, id);

			IDataBaseConnecter connecter = get(id);

			// A registered connecter takes precedence. The extra manager is asked only for ids
			// that are not in the pool.
			if(connecter!=null){
				conn = connecter.getConnection();
			}else{
				if(_extraDB!=null)
					conn = _extraDB.getConnection(id);
			}

			// Throws only when the id is not registered and no connection came back: either no
			// extra manager exists or it returned null. A registered connecter that returns null
			// passes null through to the caller.
			if(connecter==null && conn==null){
				// In debug mode the registered ids are listed, so the requested id can be compared
				// against them.
				if(LOG.isDebug()){
					Iterator<String> ite = iterator();
					while(ite!=null && ite.hasNext())
						LOG.debug("DB CONNECTION :: "+ite.next());
				}
				throw ExceptionManager.toJexRuntimeException("JEXS2000001", id);
			}			
			//Interceptor 처리 
			if(JexContext.hasContext() && JexContext.getContext().getInterceptorChain()!=null)
				JexContext.getContext().getInterceptorChain().end(JexRunType.IDO_CONNECTION, id, conn);
			return conn;
		}catch(Exception e){
			if(JexContext.hasContext() && JexContext.getContext().getInterceptorChain()!=null)
				JexContext.getContext().getInterceptorChain().end(JexRunType.IDO_CONNECTION, id, e);
			// The same exception is rethrown after the interceptor chain has seen it.
			throw e; 
		}
	}
}
