/*
 * A single background thread that is created and started when the class is first used. Every 500
 * ms it copies the registered ISocketState list and closes each entry whose isValid returns false.
 * Entries join and leave the list through the static add and remove methods, which JexOutputStream
 * calls from its constructor and its close. A context listener added in the constructor stops the
 * loop when the context is destroyed.
 */
package jex.net.socket;

import java.util.Vector;

import jex.IContextListener;
import jex.JexContextManager;
import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * ISocketState 관리
 */
public class JexSocketStateManager extends Thread
{
	private final static ISocketState[] ZERO_INFOS = new ISocketState[0];
	private static JexLogger LOG = JexLogFactory.getLogger(JexSocketStateManager.class);
	/**
	 * Building the instance starts the thread, so the sweep begins during class initialization.
	 */
	private static JexSocketStateManager _instance = new JexSocketStateManager();
	public static JexSocketStateManager getInstance()
	{
		return _instance;
	}
	public static void addSocketInfo(ISocketState info)
	{
		// Vector synchronizes add and remove, so they can run while the sweep thread reads the
		// list.
		getInstance()._infos.add(info);
	}
	public static void removeSocketInfo(ISocketState info)
	{
		getInstance()._infos.remove(info);
	}
	
	private boolean _bRun = true;
	// socket info
	private Vector<ISocketState> _infos = new Vector<ISocketState>();
	
	private JexSocketStateManager()
	{
		super(JexContextManager.getJexThreadGroup(), "JexSocketState Manager");
		start();
		JexContextManager.addContextListener(new IContextListener() {
			public void contextInitialized()
			{
			}
			public void contextDestroyed() {
				JexSocketStateManager.this.stopManager();
			}});
		
	}
	
	protected void stopManager()
	{
		// Clearing the flag lets the loop end at its next isRun check, after a pause of at most
		// 500 ms.
		_bRun = false;
		_infos.clear();
	}
	
	private boolean isRun()
	{
		if(_bRun && !isInterrupted())
			return true;
		return false;
	}
	
	public void run()
	{
		ISocketState[] infos = null;
		while(isRun())
		{
			try
			{
				if(_infos!= null && _infos.size() > 0)
				{
					// The sweep iterates a snapshot array because info.close() removes the entry
					// from _infos during the loop.
					infos = _infos.toArray(ZERO_INFOS);
					for(ISocketState info : infos)
					{
						if(!info.isValid())
						{
							if(LOG.isError())
								LOG.error("Connection to close invalid. ", info);
							try
							{
								info.close();
							}catch(Throwable e) {}
						}
					}
				}
			}catch(Throwable t)
			{
				// An error thrown after stopManager ends the loop without being logged.
				if(!isRun())
					break;
				if(LOG.isError())
					LOG.error(t);
			}
			synchronized(this)
			{
				try
				{
					// Pause of up to 500 ms between sweeps. Any exception from the wait is
					// ignored.
					this.wait(500);
				}catch(Throwable t) {}
			}
		}
	}
	
}
