/*
 * Builds a pooled DBCP data source from the connector's string attributes and hands out its
 * connections. initConnecter must run before getConnection, which uses the pool built there. Init
 * ends by opening and closing one connection, so bad settings fail at init.
 */
package jex.net.jdbc.impl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.jdbc.AbstractDataBaseConnecter;
import jex.util.JexUtil;
import jex.util.StringUtil;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * DB connection pool 에서 db 접속을 처리하는 클래스
 * 
 * 
 */
public class DataBasePoolConnecter extends AbstractDataBaseConnecter{

	public static final JexLogger LOG = JexLogFactory.getLogger(DataBasePoolConnecter.class);

	public static final String NAME_URL = "url";
	public static final String NAME_USER = "user";
	public static final String NAME_PASSWD = "password";
	public static final String NAME_DRIVER = "dirver";

	public static final String NAME_MAX = "max";
	public static final String NAME_MIN = "min";
	public static final String NAME_WAIT_TIME = "waitTime";

	public static final String NAME_CHECK_SQL = "checkSql";
	public static final String NAME_SQL_CHECK_TIME = "sqlCheckTime";
	public static final String NAME_INIT_SQL = "initSql";

	BasicDataSource _dataSource = null;

	/**
	 * 기본생성자 
	 */
	public DataBasePoolConnecter(){}

	@Override
	public Connection getConnection() throws Exception {
		return _dataSource.getConnection();
	}

	@Override
	public void initConnecter() throws Exception {
		_dataSource = new BasicDataSource();
		// The driver, url, user and password attributes must be present here, because each value
		// is trimmed.
		_dataSource.setDriverClassName(getAttribute(NAME_DRIVER).trim());
		_dataSource.setUrl(getAttribute(NAME_URL).trim());
		_dataSource.setUsername(getAttribute(NAME_USER).trim());
		_dataSource.setPassword(getAttribute(NAME_PASSWD).trim());
		_dataSource.setMaxActive(JexUtil.toInt(getAttribute(NAME_MAX), 10));
		// The min attribute sets the pool's maximum idle count.
		_dataSource.setMaxIdle(JexUtil.toInt(getAttribute(NAME_MIN), 1));
		// Without a waitTime attribute, the pool's own current maxWait is passed as the fallback.
		_dataSource.setMaxWait(JexUtil.toInt(getAttribute(NAME_WAIT_TIME), (int) _dataSource.getMaxWait()));
		
		if(!StringUtil.isBlank(getAttribute(NAME_CHECK_SQL))){
			_dataSource.setValidationQuery(getAttribute(NAME_CHECK_SQL).trim());
			// The waitTime attribute also sets the validation timeout, floored at 60: waitTime 30
			// gives 60, waitTime 120 gives 120.
			_dataSource.setValidationQueryTimeout(Math.max(JexUtil.toInt(getAttribute(NAME_WAIT_TIME), 60), 60));
		}
		if(!StringUtil.isBlank(getAttribute(NAME_INIT_SQL))){
			List<String> list = new ArrayList<String>();
			// Only one init statement is set.
			list.add(getAttribute(NAME_INIT_SQL).trim());
	
			_dataSource.setConnectionInitSqls(list);
		}
		
		Connection con = null;
		// A failed test connection throws out of initConnecter; a failed close is ignored.
		try{con = _dataSource.getConnection();}finally{
			if(con!=null){
				try{con.close();}catch(Exception e){}
			}
		}
	}
}
