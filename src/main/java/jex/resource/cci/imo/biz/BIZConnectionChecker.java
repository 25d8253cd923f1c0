package jex.resource.cci.imo.biz;

import jex.log.JexLogger;
import jex.sys.perform.IPerform;

/**
 * Thread which checks the connection of a perform until it is restored.
 */
class BIZConnectionChecker extends Thread
{
	private JexLogger LOG = null;

	/**
	 * running flag.
	 */
	private boolean _bRun = true;

	/**
	 * instance of checking target.
	 */
	private IPerform _performCheck = null;

	/**
	 * BIZConnectionChecker constructor.
	 *
	 * @param perform instance of checking target.
	 * @param log instance of logging.
	 */
	BIZConnectionChecker(IPerform perform, JexLogger log)
	{
		super("JexBIZConnectionChecker::"+perform);
		_performCheck = perform;
		this.LOG = log;
	}

	/**
	 * flow of Thread.
	 */
	@Override
	public void run()
	{
		try
		{
			while (_performCheck != null && _bRun)
			{
				//check.
				try
				{
					if (_performCheck.checkConnection()) return;
				}
				catch (Throwable t)
				{
					LOG.error(t);
				}

				//sleep.
				try { synchronized(this) { wait(5000); } } catch (Throwable t) {}
			}
		}
		finally
		{
			stopChecker();
		}
	}

	/**
	 * returns running flag.
	 *
	 * @return running flag.
	 */
	boolean isRun()
	{
		return _bRun;
	}

	/**
	 * returns instance of checking target.
	 *
	 * @return instance of checking target.
	 */
	IPerform getJexPerform()
	{
		return _performCheck;
	}

	/**
	 * stop thread.
	 */
	void stopChecker()
	{
		_bRun = false;
		_performCheck = null;
		interrupt();
	}

}
