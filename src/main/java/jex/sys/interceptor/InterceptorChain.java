/*
 * Links interceptors into a chain of nodes, each of which calls its own interceptor for a callback
 * and then forwards the same call to its child node, so a call on the head moves on to each later
 * node in turn. Building a node with a parent makes it that parent's child, so nodes created in
 * order form the chain. A node's child starts as the shared FINAL_CHAIN, a terminal node with no
 * interceptor. Errors from an interceptor pass through processThrowable, which decides whether the
 * walk goes on.
 */
package jex.sys.interceptor;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.enums.JexRunType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.info.impl.BCSInfo;
import jex.sys.info.impl.ServiceInfo;

/**
 * 拦截器链(代表整个拦截过程，并代表一个其中的拦截器的执行)。
 * 一个拦截器链只执行一个拦截器的方法。
 * 串联为一个接口
 */
public class InterceptorChain implements IInterceptor
{
	private static JexLogger	LOG			= JexLogFactory.getLogger( InterceptorChain.class );

	/**
	 * Built while the static fields are still being set, so its own _childChain initializer reads
	 * FINAL_CHAIN as null. That null child is what ends each recursive walk and each toString.
	 */
	private static InterceptorChain	FINAL_CHAIN	= new InterceptorChain( null, null );

	/**
	 * Stored for navigation only; none of the callbacks read it, so calls never travel upward.
	 */
	private InterceptorChain	_parentChain	= null;

	private	InterceptorChain	_childChain		= FINAL_CHAIN;

	private IInterceptor		_interceptor	= null;

	/**
	 * 构造函数
	 * @param parent 父拦截器 可为null
	 * @param interceptor 本层拦截器
	 */
	public InterceptorChain( InterceptorChain parent, IInterceptor interceptor )
	{
		setInterceptor( interceptor );
		// Linking changes the parent as well: it takes this node as its child.
		setParentChain( parent );
	}

	/**
	 * 获取父拦截器链(可能为空)
	 * @return
	 */
	public InterceptorChain getParentChain()
	{
		return _parentChain;
	}

	/**
	 * 设置父拦截器链
	 *
	 * @param chain 可为null
	 */
	protected void setParentChain( InterceptorChain chain )
	{
		// A null parent leaves this node as a head.
		if ( chain != null )
		{
			// A parent holds one child, so building a second node on the same parent replaces the
			// first, which is then no longer reached from that parent.
			chain.setChildChain( this );
		}
		_parentChain = chain;
	}

	/**
	 * 获取子串联(可能为空)
	 * @return
	 */
	public InterceptorChain getChildChain()
	{
		return _childChain;
	}

	/**
	 * 设置子拦截器链
	 * @param chain
	 */
	protected void setChildChain( InterceptorChain chain )
	{
		_childChain = chain;
	}

	/**
	 * 获取拦截器
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public IInterceptor getJexInterceptor()
	{
		// Kept as an alias of getInterceptor.
		return getInterceptor();
	}

	/**
	 * 获取拦截器
	 * @return
	 */
	public IInterceptor getInterceptor()
	{
		return _interceptor;
	}

	/**
	 * 设置拦截器
	 * @param interceptor
	 */
	protected void setInterceptor( IInterceptor interceptor )
	{
		_interceptor = interceptor;
	}

	// -------------------------------------------
	// 	拦截器实现，先执行本层拦截器，再执行子拦截器链
	// -------------------------------------------
	public void startService( ServiceInfo serviceInfo, JexData input, Object... obj )
	{
		// 优先执行自身
		if ( getInterceptor() != null )
		{
			try
			{
				// Only the own interceptor call is guarded, so an ordinary exception here is
				// logged and the child still runs.
				getInterceptor().startService( serviceInfo, input, obj );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}

		// 再执行子
		if ( getChildChain() != null )
		{
			// Reached even when this node has no interceptor, so an empty node just passes calls
			// on. Recursion depth grows with chain length.
			getChildChain().startService( serviceInfo, input, obj );
		}
	}

	/**
	 * End callbacks walk head to tail, the same order as start callbacks, not reversed.
	 */
	public void endService( ServiceInfo serviceInfo, JexData input, JexData output, Object... obj )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endService( serviceInfo, input, output, obj );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}

		if ( getChildChain() != null )
		{
			getChildChain().endService( serviceInfo, input, output, obj );
		}
	}

	public void endService( ServiceInfo serviceInfo, JexData input, Throwable t, Object... obj )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				// The catch names its variable tt so the service's own error t is passed on
				// unchanged to this interceptor and to the child.
				getInterceptor().endService( serviceInfo, input, t, obj );
			}
			catch ( Throwable tt )
			{
				processThrowable( tt );
			}
		}

		if ( getChildChain() != null )
		{
			getChildChain().endService( serviceInfo, input, t, obj );
		}
	}

	public void startBCS( BCSInfo bcsInfo, JexData input )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().startBCS( bcsInfo, input );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().startBCS( bcsInfo, input );
		}
	}

	/**
	 * Forwards no extra objects; the overload taking obj further down is a separate path that
	 * does.
	 */
	public void endBCS( BCSInfo bcsInfo, JexData input, Throwable t )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endBCS( bcsInfo, input, t );
			}
			catch ( Throwable tt )
			{
				processThrowable( tt );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endBCS( bcsInfo, input, t );
		}
	}

	public void endBCS( BCSInfo bcsInfo, JexData input, JexData output )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endBCS( bcsInfo, input, output );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endBCS( bcsInfo, input, output );
		}
	}

	public void startIMO( JexData input )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().startIMO( input );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().startIMO( input );
		}
	}

	public void endIMO( JexData input, JexData output )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endIMO( input, output );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endIMO( input, output );
		}
	}

	public void endIMO( JexData input, JexDataList<JexData> output )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endIMO( input, output );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endIMO( input, output );
		}
	}

	public void startIDO( JexData input )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().startIDO( input );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().startIDO( input );
		}
	}

	public void startIDO( JexDataList<JexData> input )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().startIDO( input );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().startIDO( input );
		}
	}

	public void endIDO( JexData input, JexData output )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endIDO( input, output );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endIDO( input, output );
		}
	}

	public void endIDO( JexData input, JexDataList<JexData> output )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endIDO( input, output );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endIDO( input, output );
		}
	}

	public void endIDO( JexDataList<JexData> input, JexDataList<JexData> output )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endIDO( input, output );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endIDO( input, output );
		}
	}

	public void endIDO( JexDataList<JexData> input, Throwable t, Object... obj )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endIDO( input, t, obj );
			}
			catch ( Throwable tt )
			{
				processThrowable( tt );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endIDO( input, t, obj );
		}
	}

	/**
	 * Empty, so calling init or destroy on a node neither configures nor releases its interceptor
	 * or any child.
	 */
	public void init( Map<String, String> config )
	{
	}

	public void destroy()
	{
	}

	public void start( JexRunType jexRunType, Object... obj )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().start( jexRunType, obj );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().start( jexRunType, obj );
		}
	}

	public void end( JexRunType jexRunType, Object... obj )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().end( jexRunType, obj );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().end( jexRunType, obj );
		}
	}

	public void startSend( Object... obj )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().startSend( obj );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().startSend( obj );
		}
	}

	public void endSend( Object... obj )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endSend( obj );
			}
			catch ( Throwable t )
			{
				processThrowable( t );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endSend( obj );
		}
	}

	/**
	 * Carries the extra objects to the interceptor and the child, unlike the three-argument endBCS
	 * above.
	 */
	public void endBCS( BCSInfo bcsInfo, JexData input, Throwable t, Object... obj )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endBCS( bcsInfo, input, t, obj );
			}
			catch ( Throwable tt )
			{
				processThrowable( tt );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endBCS( bcsInfo, input, t, obj );
		}
	}

	public void endIMO( JexData input, Throwable t, Object... obj )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endIMO( input, t, obj );
			}
			catch ( Throwable tt )
			{
				processThrowable( tt );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endIMO( input, t, obj );
		}
	}

	public void endIDO( JexData input, Throwable t, Object... obj )
	{
		if ( getInterceptor() != null )
		{
			try
			{
				getInterceptor().endIDO( input, t, obj );
			}
			catch ( Throwable tt )
			{
				processThrowable( tt );
			}
		}
		if ( getChildChain() != null )
		{
			getChildChain().endIDO( input, t, obj );
		}
	}

	/**
	 * Logs the error when the logger's error level is on, then rethrows only a
	 * JexRuntimeException. Because the child call sits outside each node's try, that rethrow
	 * climbs through every ancestor to the caller. In a chain A, B, C where B throws one, A has
	 * already run and C is skipped. If B throws a NullPointerException instead, it is only logged
	 * and C still runs.
	 */
	protected void processThrowable( Throwable t )
	{
		if ( LOG.isError() )
		{
			LOG.error( t );
		}
		if ( t instanceof JexRuntimeException )
		{
			throw (JexRuntimeException) t;
		}
	}

	@Override
	public String toString()
	{
		// Starts with Object's identity text, so the result is never empty and the ", " before the
		// child is always added. The child recursion stops at FINAL_CHAIN, whose child is null.
		StringBuilder result = new StringBuilder();

		result.append( super.toString() );

		if ( getInterceptor() != null )
		{
			// The interceptor's text follows the node identity directly, with no separator.
			result.append( getInterceptor() );
		}
		if ( getChildChain() != null )
		{
			if ( result.length() > 0 )
			{
				result.append( ", " );
			}
			result.append( getChildChain().toString() );
		}

		return result.toString();
	}
}
