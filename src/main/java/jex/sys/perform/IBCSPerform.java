package jex.sys.perform;

import jex.data.JexData;
import jex.exception.JexException;

/*** 
 * 服务
 */
public interface IBCSPerform {
	/*** 
	 * 执行服务
	 * @param jdata
	 * @return
	 */
	public JexData performBCS(final JexData jdata);

	/*** 
	 * 异步运行指定服务
	 * @param jdata
	 * @throws JexException
	 */
	public void executeASyncBCS(final JexData jdata) 
		throws JexException;

	/*** 
	 * 运行指定服务
	 * @param jdata
	 * @throws JexException
	 */
	public void executeSyncPoolBCS(final JexData jdata)
		throws JexException;
	
	/*** 
	 * 是否采用Class方式
	 * @return
	 */
	public boolean isClassTypeBCS();
}
