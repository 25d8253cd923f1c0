package jex.net.jdbc;

import java.sql.Connection;

/**
 * database정보를 등록할 resource 최상위 interace 정의 
 * 
 *
 */
public interface IDataBaseConnecter {

	public String getId();

	public void initConnecter() throws Exception;

	/**
	 * 특정 id에 해당하는  attribute 값을 구한다. 
	 * 
	 * @param id
	 * @return
	 */
	public String getAttribute(Object id);

	/**
	 * 특정 id에 해당하는  attribute 값을 구후 삭제한다
	 * 
	 * @param id attribute id
	 * @return
	 */
	public String removeAttribute(Object id);

	/**
	 * 특정 id에 해당하는  attribute 값을 설정한다.
	 * 
	 * @param key
	 * @param value
	 */
	public void setAttribute(String key, String value);
	/**
	 * get db connecton
	 * @return
	 * @throws Exception
	 */
	public Connection getConnection() throws Exception;
}
