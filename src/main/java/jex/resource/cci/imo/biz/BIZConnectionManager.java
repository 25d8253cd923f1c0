package jex.resource.cci.imo.biz;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.IContextListener;
import jex.JexContextManager;
import jex.enums.JexResourceType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.ResourceSpec;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.perform.IPerform;

/**
 * BIZConnectionManager class of managing the performs of BIZ resources.
 */
public class BIZConnectionManager
{
	private static JexLogger LOG = JexLogFactory.getLogger(BIZConnectionManager.class);

	private static BIZConnectionManager _instance = new BIZConnectionManager();

	//communication protocol type
	public static final String VALUE_PERFROM_EJB = "jex.sys.perform.impl.Perform_EJB";
	public static final String VALUE_PERFROM_HTTP = "jex.sys.perform.impl.Perform_HTTP";
	public static final String VALUE_PERFROM_LOCAL = "jex.sys.perform.impl.Perform_LOCAL";

	private Map<String, BIZPerformImpl[]> _pool = null;

	/**
	 * BIZConnectionManager constructor.
	 */
	private BIZConnectionManager()
	{
		_pool = new ConcurrentHashMap<String, BIZPerformImpl[]>();

		init();

		//monitoring context destroy.
		JexContextManager.addContextListener(new IContextListener()
		{
			public void contextInitialized() {}
			public void contextDestroyed()
			{
				BIZConnectionManager.this.destroy(); JexContextManager.removeContextListener(this);
			}
		});
	}

	/**
	 * init method.
	 */
	private void init()
	{
		//creating Connection Pool.
		Iterator<String> ite = JexSystem.getResourceSpecKeys().iterator();
		String strKey = null; ResourceSpec spec = null;
		while(ite != null && ite.hasNext())
		{
			strKey = ite.next(); spec = JexSystem.getResourceSpec(strKey);
			if (spec == null) continue;
			if (spec.getResourceType() != JexResourceType.BIZ) continue;
			try { createConnectionImpl(spec); } catch(Throwable t) { if (LOG.isError()) LOG.error(t); }
		}
	}

	/**
	 * destroy method.
	 */
	public void destroy()
	{
		Map<String, BIZPerformImpl[]> tmpPool = _pool; _pool = null;
		if (tmpPool != null)
		{
			Iterator<String> ite = tmpPool.keySet().iterator();
			String strKey = null;
			BIZPerformImpl conns[] = null;
			while(ite != null && ite.hasNext())
			{
				strKey = ite.next(); conns = tmpPool.get(strKey);
				if (conns == null) continue;
				for(BIZPerformImpl conn : conns)
				{
					try { conn.stopConnectionChecker(); } catch (Throwable t) {}
				}
			}
			tmpPool.clear();
			tmpPool = null;
		}
	}

	/**
	 * returns PerformImpl instance.
	 *
	 * @param spec JexResourceSpec
	 * @return PerformImpl instance.
	 */
	private BIZPerformImpl[] getConnectionImpl(ResourceSpec spec) throws Throwable
	{
		BIZPerformImpl [] results = _pool.get(spec.getId());
		if (results == null) results = createConnectionImpl(spec);
		return results;
	}

	/**
	 * creates PerformImpl for resource.
	 *
	 * @param spec JexResourceSpec
	 * @return PerformImpl instance.
	 */
	private synchronized BIZPerformImpl[] createConnectionImpl(ResourceSpec spec) throws Throwable
	{
		BIZPerformImpl [] results = _pool.get(spec.getId());
        if (results == null)
        {
            String[] straIds = spec.getResourceId().split(",");
            results = new BIZPerformImpl[straIds.length];
            for (int i = 0; i < straIds.length; i++)
                results[i] = createPerformImpl(spec, spec.getResourceTarget(), straIds[i]);

            _pool.put(spec.getId(), results);
            return results;
        }
		return results;
	}

	/**
	 * creates PerformImpl instance for resource.
	 *
	 * @param spec Resource Specification
	 * @param strTarget target type
	 * @param strId adapter id
	 * @return PerformImpl instance, or null for an unsupported target
	 * @throws Throwable when have problem to create connection instance
	 */
	private BIZPerformImpl createPerformImpl(ResourceSpec spec, String strTarget, String strId) throws Throwable
	{
		IPerform result = null;
		if ("local".equalsIgnoreCase(strTarget)) result = createPerform(VALUE_PERFROM_LOCAL);
		else if ("http".equalsIgnoreCase(strTarget)) result = createPerform(VALUE_PERFROM_HTTP);
		else if("socket".equalsIgnoreCase(strTarget)) result = null;
		else if("ejb".equalsIgnoreCase(strTarget)) result = createPerform(VALUE_PERFROM_EJB);
		if (result != null)
		{
			result.setAdapter(strId);
			result.initiation(spec.getAttribute());
			return new BIZPerformImpl(result);
		}
		else return null;
	}

	/**
	 * creates IPerform
	 *
	 * @param className class name of IPerform
	 * @return IPerform instance
	 * @throws Throwable when have problem to create connection instance
	 */
	private IPerform createPerform(String className) throws Throwable
	{
		return (IPerform)JexSystemClassManager.getClass(className).newInstance();
	}

	/**
	 * returns Connection Implements.
	 *
	 * @param spec JexResourceSpec
	 * @return Connection Implements.
	 */
	public static BIZPerformImpl[] getConnection(ResourceSpec spec) throws Throwable
	{
		return _instance.getConnectionImpl(spec);
	}
}
