package jex.sys.perform;

/*** 
 * 远程调用接口服务
 */
public interface IEJB {
	/*** 
	 * SOCKET调用方式
	 * @return 
	 */
	public String performService(String data);
}
