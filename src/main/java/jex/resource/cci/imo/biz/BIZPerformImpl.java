package jex.resource.cci.imo.biz;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.perform.IPerform;

/**
 * BIZPerformImpl class which wraps a perform and its connection checker.
 */
public class BIZPerformImpl
{
	private static JexLogger LOG = JexLogFactory.getLogger(BIZPerformImpl.class);

	//commuicate implements.
	IPerform _perform = null;

	private BIZConnectionChecker _checker = null;

	/**
	 * BIZPerformImpl constructor.
	 */
	BIZPerformImpl(IPerform perform)
	{
		_perform = perform;
	}

	/**
	 * get commuicate implements.
	 *
	 * @return commuicate implements.
	 */
	protected IPerform getJexPerform()
	{
		return _perform;
	}

	/**
	 * start checker.
	 */
	synchronized void startConnectionChecker()
	{
		if (!isStartChecker())
        {
			_checker = new BIZConnectionChecker(_perform, LOG);
			_checker.start();
		}
	}

	/**
	 * stop checker.
	 */
	synchronized void stopConnectionChecker()
	{
		if (isStartChecker())
        {
			_checker.stopChecker();
			_checker = null;
		}
	}

	/**
	 * check checker thread state.
	 *
	 * @return checker thread state.
	 */
	boolean isStartChecker()
	{
		if (_checker == null || !_checker.isRun() || _checker.getJexPerform() == null) return false;
		else return true;
	}
}
