/*
 * Sends each transaction through one of the performs that BIZConnectionManager holds for this
 * spec's id. The sendType attribute picks fail over or round robin, and round-robin counters are
 * static per spec id, so all instances for a spec share them. After each call, a perform that
 * reports no connection gets a checker thread that polls until it reconnects.
 */
package jex.resource.cci.imo.biz;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.imo.JexDataInIMO;
import jex.enums.JexTransactionType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.ResourceSpec;
import jex.resource.cci.imo.IMOConnection;
import jex.util.JexUtil;

/**
 * BIZ with its driver to communication with business service.
 */
public class BIZConnection extends IMOConnection
{
    private static JexLogger LOG = JexLogFactory.getLogger(BIZConnection.class);

    public static final String KEY_SEND_TYPE = "sendType";     // <<Integer>>

    public static final int TYPE_FAILOVER = 0;
    public static final int TYPE_ROUND_ROBIN = 1;

    /**
     * Round-robin position per spec id, shared by every BIZConnection, so the rotation continues
     * across instances instead of restarting at zero.
     */
    private static Map<String, AtomicInteger> _SEQ = new Hashtable<String, AtomicInteger>();
    // Sending type 0 : fail over / 1 : round robin
    private int _nSendType = TYPE_FAILOVER;
    private BIZPerformImpl[] _performs = null;

    public static BIZConnection createBIZConnection(ResourceSpec spec, JexTransactionType trtype)
    {
        BIZConnection result = new BIZConnection(spec, trtype);
        // Runs after construction so the send type is read from the spec; TYPE_FAILOVER is the
        // fallback given to toInt.
        result.initiation();
        return result;
    }

    /**
     * constructor (factory-method : #createBIZConnection)
     * 
     * @param spec Resource spec of the connector
     * @param trtype Type of the transactions
     */
    public BIZConnection(ResourceSpec spec, JexTransactionType trtype)
    {
        super(spec, trtype);
    }

    @Override
    protected void initiation()
    {
        if (getSpec() != null)
            _nSendType = JexUtil.toInt(getSpec().getAttribute(KEY_SEND_TYPE), TYPE_FAILOVER);
    }

    public int getSendType()
    {
        return _nSendType;
    }

    @Override
    public String getId()
    {
        return "BIZConnection";
    }

    private BIZPerformImpl[] getPerforms() throws Throwable
    {
        // Fetched once per instance and cached; the manager builds the array on first request for
        // a spec id and reuses it afterwards.
        if (_performs == null)
            _performs = BIZConnectionManager.getConnection(getSpec());
        return _performs;
    }

    protected BIZPerformImpl getJexBIZPerformImpl() throws Throwable
    {
        int nMax = BIZConnection.this.getPerforms().length;
        // Picks the first non-null perform that reports a connection, in array order.
        if (getSendType() == BIZConnection.TYPE_FAILOVER)
        {
            // fail over
            for (BIZPerformImpl client: BIZConnection.this.getPerforms())
                if (client != null && client.getJexPerform().isConnection()) return client;
        }
        else
        {
            BIZPerformImpl result = null;
            // Makes up to nMax attempts, each advancing the shared counter. For example, with
            // three performs and the counter at 1, it tries 2 and then 0.
            for (int i = 0; i < nMax; i++)
            {
                result = BIZConnection.this.getPerforms()[getSenderNum(nMax)];
                if (result.getJexPerform().isConnection()) return result;
            }
        }
        // When no perform reports a connection, the first one is used anyway, so the call is still
        // attempted.
        return BIZConnection.this.getPerforms()[0];
    }

    /**
     * Returns a accessing number for round robin.
     * 
     * @param max number of performs
     * @return index of the next perform
     */
    protected int getSenderNum(int max)
    {
        // Locking on the spec object makes the create-or-advance and wrap steps atomic for
        // instances sharing it. With max 2, the first call stores 0 and returns 0, the next
        // returns 1, and the next increments to 2, which resets it to 0.
        synchronized (BIZConnection.this.getSpec())
        {
            AtomicInteger aint = _SEQ.get(BIZConnection.this.getSpec().getId());
            if (aint == null)
            {
                aint = new AtomicInteger(0);
                _SEQ.put(BIZConnection.this.getSpec().getId(), aint);
            }
            else
                if (aint.incrementAndGet() >= max) aint.set(0);
            return aint.intValue();
        }
    }

    /**
     * Sets the socket timeout of the perform.
     */
    protected void setSocketTimout(BIZPerformImpl perform, JexData data) throws Exception
    {
        // set socket timeout
        if (getSoTimeout() > -1)
            perform.getJexPerform().setSoTimeout(getSoTimeout());
        else
            if (data instanceof JexDataInIMO)
            {
                // The data's timeout applies only when the connection has none above -1; -1 here
                // leaves the perform unchanged.
                int nTimeout = ((JexDataInIMO) data).getSoTimeout();
                if (nTimeout != -1) perform.getJexPerform().setSoTimeout(nTimeout);
            }
    }

    /**
     * Proceeds a transaction corresponded to request data through the perform.
     */
    @Override
    protected JexData executeImpl(JexData data) throws Throwable
    {
        // process transaction
        BIZPerformImpl perform = null;
        // The finally block runs on success and failure alike, and startConnectionChecker does
        // nothing while a checker is already running.
        try
        {
            perform = getJexBIZPerformImpl();
            // set socket timeout
            setSocketTimout(perform, data);
            // process transaction
            return perform.getJexPerform().performService(data);
        }
        finally
        {
            // send confirming the connection
            if (perform != null && !perform.getJexPerform().isConnection()) perform.startConnectionChecker();
        }
    }

    /**
     * Does not implements method for search transaction
     */
    @Override
    protected JexDataList<JexData> executeListImpl(JexData data) throws Throwable
    {
        // List transactions are not handled; callers get null.
        return null;
    }

    public static IMOConnection createInstance(ResourceSpec spec, JexTransactionType type)
    {
        return createBIZConnection(spec, type);
    }
}
