package jex.sys.interceptor;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.enums.JexRunType;
import jex.sys.info.impl.BCSInfo;
import jex.sys.info.impl.ServiceInfo;

/**
 * 拦截器 
 */
public interface IInterceptor
{
	/**
	 * 初始化
	 * @param config
	 */
	void init( Map<String, String> config );

	/**
	 * 销毁
	 */
	void destroy();

	/**
	 * 开始服务
	 * @param serviceInfo
	 * @param input
	 * @param obj 可为null
	 */
	void startService( ServiceInfo serviceInfo, JexData input, Object... obj );

	/**
	 * 结束服务
	 * @param serviceInfo
	 * @param input
	 * @param output
	 * @param obj 可为null
	 */
	void endService( ServiceInfo serviceInfo, JexData input, JexData output, Object... obj );

	/**
	 * 结束服务(异常)
	 * @param serviceInfo
	 * @param input
	 * @param t
	 * @param obj 可为null
	 */
	void endService( ServiceInfo serviceInfo, JexData input, Throwable t, Object... obj );

	/**
	 * 开始BCS
	 * @param BCSInfo
	 * @param input
	 */
	void startBCS( BCSInfo BCSInfo, JexData input );

	/**
	 * 结束BCS
	 * @param BCSInfo
	 * @param input
	 * @param output
	 */
	void endBCS( BCSInfo BCSInfo, JexData input, JexData output );

	/**
	 * 结束BCS(异常)
	 * @param BCSInfo
	 * @param input
	 * @param t
	 * @param obj 可为null
	 */
	void endBCS( BCSInfo BCSInfo, JexData input, Throwable t, Object... obj );

	/**
	 * 开始IMO(请求发送之前)
	 * @param input
	 */
	void startIMO( JexData input );

	/**
	 * 结束IMO(应答发送之后) 同步
	 * @param input
	 * @param output
	 */
	void endIMO( JexData input, JexData output );

	/**
	 * 结束IMO(应答发送之后) 异步
	 * @param input
	 * @param output
	 */
	void endIMO( JexData input, JexDataList<JexData> output );

	/**
	 * 结束IMO(异常)
	 * @param input
	 * @param t
	 * @param obj 可为null
	 */
	void endIMO( JexData input, Throwable t, Object... obj );

	/**
	 * 开始IDO(请求发送之前) 同步
	 * @param input
	 */
	void startIDO( JexData input );

	/**
	 * 开始IDO(请求发送之前) 异步
	 * @param input
	 */
	void startIDO( JexDataList<JexData> input );

	/**
	 * 结束IDO(应答发送之后) 同步
	 * @param input
	 * @param output
	 */
	void endIDO( JexData input, JexData output );

	/**
	 * 结束IDO(应答发送之后)
	 * @param input
	 * @param output
	 */
	void endIDO( JexData input, JexDataList<JexData> output );

	/**
	 * 结束IDO(应答发送之后) 异步
	 * @param input
	 * @param output
	 */
	void endIDO( JexDataList<JexData> input, JexDataList<JexData> output );

	/**
	 * 结束IDO(异常)
	 * @param input
	 * @param t
	 * @param obj 可为null
	 */
	void endIDO( JexData input, Throwable t, Object... obj );

	/**
	 * 结束IDO(异常)
	 * @param input
	 * @param t
	 * @param obj 可为null
	 */
	void endIDO( JexDataList<JexData> input, Throwable t, Object... obj );

	/**
	 * 送出之前
	 * @param obj
	 */
	void startSend( Object... obj );

	/**
	 * 送出之后
	 * @param obj
	 */
	void endSend( Object... obj );

	/**
	 * 开始拦截
	 * @param jexRunType
	 */
	void start( JexRunType jexRunType, Object... obj );

	/**
	 * 结束拦截
	 * @param jexRunType
	 */
	void end( JexRunType jexRunType, Object... obj );
}
