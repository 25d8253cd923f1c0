package jex.sys.perform;

import java.io.Closeable;
import java.util.Map;

import jex.data.JexData;
import jex.sys.info.impl.ServiceInfo;

/*** 
 * 服务调用接口
 */
public interface IPerform
	extends Closeable {
	/*** 
	 * 初始化服务
	 * @param config
	 */
	public void initiation(Map<String, String> config)
		throws Throwable;
	
	/*** 
	 * 设定超时参数
	 * @param iSoTimeout
	 */
	public void setSoTimeout(final int iSoTimeout);
	
	/*** 
	 * 获得超时参数
	 * @return
	 */
	public int getSoTimeout();

	/*** 
	 * 获得ID
	 * @return
	 */
	public String getId();
	
	/*** 
	 * 设定ID
	 * @param id
	 */
	public void setId(String id);
	
	/*** 
	 * 执行服务
	 * @param jdata
	 * @return
	 */
	public JexData performService(final JexData jdata);
	
	/*** 
	 * 调用远程方法
	 * @param bcs
	 * @param jdata
	 * @return
	 */
	public JexData performService(final ServiceInfo bcs, final JexData jdata);

	/*** 
	 * SOCKET调用方式
	 * @param method
	 * @param params
	 * @return 
	 */
	public Map<String, Object> performService(final String method, final Map<String, Object> params);

	/*** 
	 * 调用用libs
	 */
	public String getAdapter();

	/*** 
	 * 设定调用资源
	 */
	public void setAdapter(final String adapter);
	
	/*** 
	 * 释放连接
	 */
	public void close();
	
	/*** 
	 * 是否为连接模式
	 * @return
	 */
	public boolean isConnection();
	
	/*** 
	 * 监测连接模式
	 * @return
	 */
	public boolean checkConnection();
}
