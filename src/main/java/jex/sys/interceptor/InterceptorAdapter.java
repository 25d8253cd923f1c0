/*
 * Gives each interceptor callback shown here an empty body, so a subclass overrides only the
 * lifecycle, service, BCS, IMO, IDO or send hooks it needs and inherits no-ops for the rest.
 */
package jex.sys.interceptor;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.enums.JexRunType;
import jex.sys.info.impl.BCSInfo;
import jex.sys.info.impl.ServiceInfo;

/**
 * 拦截器空实现
 */
abstract public class InterceptorAdapter implements IInterceptor
{
	/**
	 * Ignores the configuration map; a subclass that needs settings overrides this.
	 */
	public void init( Map<String, String> config )
	{
	}

	public void destroy()
	{
	}

	public void startService( ServiceInfo serviceInfo, JexData input, Object... obj )
	{
	}

	public void endService( ServiceInfo serviceInfo, JexData input, JexData output, Object... obj )
	{
	}

	/**
	 * Failure counterpart of the endService above. A subclass that overrides only the success
	 * variant gets no notice through this hook when a service fails.
	 */
	public void endService( ServiceInfo serviceInfo, JexData input, Throwable t, Object... obj )
	{
	}

	public void startBCS( BCSInfo BCSInfo, JexData input )
	{
	}

	public void endBCS( BCSInfo BCSInfo, JexData input, JexData output )
	{
	}

	public void endBCS( BCSInfo BCSInfo, JexData input, Throwable t, Object... obj )
	{
	}

	public void startIMO( JexData input )
	{
	}

	public void endIMO( JexData input, JexData output )
	{
	}

	public void endIMO( JexData input, JexDataList<JexData> output )
	{
	}

	public void endIMO( JexData input, Throwable t, Object... obj )
	{
	}

	public void startIDO( JexData input )
	{
	}

	public void startIDO( JexDataList<JexData> input )
	{
	}

	public void endIDO( JexData input, JexData output )
	{
	}

	public void endIDO( JexData input, JexDataList<JexData> output )
	{
	}

	public void endIDO( JexDataList<JexData> input, JexDataList<JexData> output )
	{
	}

	public void endIDO( JexData input, Throwable t, Object... obj )
	{
	}

	public void endIDO( JexDataList<JexData> input, Throwable t, Object... obj )
	{
	}

	public void startSend( Object... obj )
	{
	}

	public void endSend( Object... obj )
	{
	}

	public void start( JexRunType jexRunType, Object... obj )
	{
	}

	public void end( JexRunType jexRunType, Object... obj )
	{
	}
}
