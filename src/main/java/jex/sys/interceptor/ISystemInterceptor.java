package jex.sys.interceptor;

/**
 * 系统级拦截器
 */
public interface ISystemInterceptor extends IInterceptor
{
	/**
	 * 获取加载序
	 * @return
	 */
	int getLoadOnStep();
}
