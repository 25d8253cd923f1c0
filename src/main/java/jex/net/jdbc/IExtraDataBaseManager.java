package jex.net.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 확장 DatabaseAdapter를 사용하기 위해서 독자적으로 만들어지는 DatabaseAdapter 를 정의한다.
 * 따로  DatabaseAdapter 가 필요한경우 반드시 구현해야 한다.   
 */
public interface IExtraDataBaseManager {
	
	/**
	 * DataBaseManager가 리소스 설정을 로딩할때 호출됨 
	 * @param param
	 */
	public void initiation(Map<String, String> param);
	/**
	 * id에 해당 하는 database 컨넥션 생성한다.
	 * 
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection(String id) throws SQLException;
	
	public void destroy();
}
