package jex.sys.mon;

/*** 
 * 异常监视
 */
public interface IExceptionObserver {
	/*** 
	 * 初始化
	 */
	public void initiation();
	
	/*** 
	 * 处理异常
	 * @param t
	 */
	public void process(Throwable t);
	
	/*** 
	 * 销毁
	 */
	public void destroy();
}
