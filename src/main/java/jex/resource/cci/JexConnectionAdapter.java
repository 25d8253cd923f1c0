/*
 * Groups several JexConnections behind one facade, creating them lazily for each request target
 * and caching them in a concurrent map. Each data call takes the target from the request and looks
 * up the resource named prefix + target + suffix through a ResourceManager, which is taken from
 * the context on first use. Transaction, timeout and mode settings are stored on the adapter and
 * applied to every cached connection. They are also copied onto each new connection as it joins,
 * so a connection created after beginTransaction still starts a transaction. close shuts every
 * cached connection, empties the cache and, if the adapter built its own resource manager, frees
 * it.
 */
package jex.resource.cci;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataLinkedList;
import jex.enums.JexTransactionType;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexResourceNotFoundException;
import jex.resource.DefaultResouceManager;
import jex.resource.ResourceManager;
import jex.sys.excepiton.ExceptionManager;
import jex.util.StringUtil;

public class JexConnectionAdapter implements JexConnection {

    /**
     * Keyed by request target; entries are added only while holding a lock on this map, and are
     * removed by removeCache or close.
     */
    private ConcurrentHashMap<String, JexConnection> _poolCon = new ConcurrentHashMap<String, JexConnection>();

    // 是否使用事务处理
    private boolean _bBeginTransaction = false;
    /**
     * System mode lets getResourceManager fall back to a private manager, and it is passed on to
     * every connection created afterwards.
     */
    private boolean _bSystemMode = false;

    // 默认没有超时设置
    private int _nTimeout = -1;

    private String _strPrefix = "";
    private String _strSuffix = "";
    /**
     * True only when getResourceManager built its own DefaultResouceManager, which close then
     * frees.
     */
    private boolean _bFreeResouce=false;
    private JexTransactionType _transactionType = null;
    private ResourceManager _resourceManager = null;

    public JexConnectionAdapter(String prefix, String suffix) {
        // Both parts are trimmed, so surrounding spaces do not end up in the resource name built
        // by createJexConnection.
        _strPrefix = StringUtil.null2void(prefix).trim();
        _strSuffix = StringUtil.null2void(suffix).trim();
    }

    private void checkForceStop() {
        // Unlike the connection-level check, this one tolerates a thread with no context and
        // ignores system mode.
        if (JexContext.hasContext() && JexContext.getContext().isForceStop()) {
            throw ExceptionManager.toJexRuntimeException("JEXS3000007");
        }
    }

    public void setSystemMode() {
        _bSystemMode = true;
    }

    public void setNormalMode() {
        _bSystemMode = false;
    }

    public boolean isSystemMode() {
        return _bSystemMode;
    }

    public String getId() {
        return "JexConnectionAdapter";
    }

    protected ResourceManager getResourceManager() {
        // Looked up once and cached; close resets it to null so the next use fetches it again.
        if (_resourceManager == null) {
            _resourceManager = JexContext.getContext().getResourceManager();
            if (_resourceManager == null) {
                // Outside system mode a missing manager is an error; in system mode the adapter
                // creates its own DefaultResouceManager and marks it to be freed on close.
                if(!isSystemMode()){
                    throw new JexResourceNotFoundException("", "JEXResourceManager null");
                }
                _resourceManager = new DefaultResouceManager(null);
                _bFreeResouce=true;
            }
        }
        return _resourceManager;
    }

    protected boolean isFreeResource() {
        return _bFreeResouce;
    }

    public JexConnection getConnection(JexData data) throws JexException {
        checkForceStop();
        String strTarget = data._getTarget();
        // A lock-free read comes first, and the synchronized block checks again so that two
        // threads asking for the same target do not both create and register a connection.
        JexConnection result = _poolCon.get(strTarget);
        if (result == null) {
            synchronized (_poolCon) {
                result = _poolCon.get(strTarget);
                if (result == null) {
                    result = createJexConnection(_strPrefix, _strSuffix, data._getTarget());
                    _poolCon.put(strTarget, result);
                    initJexConnection(result);
                }
            }
        }
        return result;
    }

    protected void initJexConnection(JexConnection result) throws JexException {
        if (isSystemMode()) {
            result.setSystemMode();
        }
        // Transaction type can be pushed only to AbstractJexConnection instances; other
        // implementations keep their own.
        if (getTransactionType() != null && result instanceof AbstractJexConnection) {
            ((AbstractJexConnection) result).setTransactionType(getTransactionType());
        }
        // A connection created while the adapter is inside a transaction begins one immediately,
        // so it joins the work already underway.
        if (isBeginTransaction()) {
            result.beginTransaction();
        }
        // -1 means the adapter has no timeout of its own, so the connection keeps whatever its
        // spec set.
        if (getSoTimeout() != -1) {
            result.setSoTimeout(getSoTimeout());
        }
        // Gives the connection a back reference so that close(true) on it removes it from this
        // cache.
        if (result instanceof AbstractJexConnection) {
            ((AbstractJexConnection) result).setAdapter(this);
        }
    }

    protected JexConnection createJexConnection(String prefix, String suffix, String id) throws JexException {
        // The resource name is prefix, target and suffix joined together; for example, an empty
        // prefix, suffix "_SYSTEM" and target "CORE" give "CORE_SYSTEM".
        return (JexConnection) getResourceManager().getResource(new StringBuilder(String.valueOf(prefix)).append(id).append(suffix).toString());
    }

    protected void removeCache(JexConnection con) {
        // Compares by identity and removes every entry that refers to this exact instance.
        if (_poolCon.size() < 1) {
            return;
        }
        synchronized (_poolCon) {
            Iterator<JexConnection> ite = _poolCon.values().iterator();
            if (ite == null) {
                return;
            }
            JexConnection tmp = null;
            while (ite.hasNext()) {
                tmp = ite.next();
                if (tmp == con) {
                    ite.remove();
                }
            }
        }
    }

    private JexConnection[] getArrayCon() {
        // Returns null rather than an empty array when nothing is cached, and every caller treats
        // null as nothing to do; the array is a snapshot, so the callers' loops work on a copy.
        if (_poolCon.size() < 1) {
            return null;
        }
        JexConnection[] conns = new JexConnection[_poolCon.size()];
        _poolCon.values().toArray(conns);
        return conns;
    }

    public boolean isBeginTransaction() {
        return _bBeginTransaction;
    }

    public void beginTransaction() throws JexException {
        // The flag is set even when no connection exists yet, so connections created later begin a
        // transaction in initJexConnection.
        _bBeginTransaction = true;
        JexConnection[] conns = getArrayCon();
        if (conns == null) {
            return;
        }
        for (JexConnection con : conns) {
            if (con != null) {
                con.beginTransaction();
            }
        }
    }

    public void close() throws IOException {
        JexConnection[] conns = getArrayCon();
        if (conns == null) {
            return;
        }
        for (JexConnection con : conns) {
            if (con != null) {
                try {
                    // Each close failure is swallowed so that one broken connection does not stop
                    // the others from closing.
                    con.close();
                } catch (Throwable e) {
                }
            }
        }
        // Clearing after closing means a later request creates new connections.
        _poolCon.clear();
        if(_bFreeResouce){
            try{
                _resourceManager.freeResource();
            }catch(Exception e){
                
            }
        }
        // Dropping the reference makes the next getResourceManager fetch from the context again.
        _resourceManager=null;
    }

    public void commit() throws JexException {
        // Commits each cached connection in turn; an exception from one ends the loop before the
        // remaining connections are reached.
        JexConnection[] conns = getArrayCon();
        if (conns == null) {
            return;
        }
        for (JexConnection con : conns) {
            if (con != null) {
                con.commit();
            }
        }
    }

    public void endTransaction() throws JexException {
        // Cleared first so that connections created afterwards do not begin a transaction.
        _bBeginTransaction = false;
        JexConnection[] conns = getArrayCon();
        if (conns == null) {
            return;
        }
        for (JexConnection con : conns) {
            if (con != null) {
                con.endTransaction();
            }
        }
    }

    public String getVendor() {
        JexConnection[] conns = getArrayCon();
        // Returns the vendor of whichever cached connection comes first in the map's iteration
        // order, or null when none is cached; getVendor(JexData) asks about a specific target
        // instead.
        if (conns != null && conns.length > 0) {
            return conns[0].getVendor();
        }
        return null;
    }

    public String getVendor(JexData data) throws JexException {
        // May create and cache the target's connection just to read its vendor.
        return getConnection(data).getVendor();
    }

    public JexData execute(JexData data) throws JexException {
        // When the resolved connection is an AbstractJexConnection, it runs its own stop check,
        // init and call-stack bookkeeping.
        return getConnection(data).execute(data);
    }

    public JexData execute(JexData data, boolean throwErr) throws JexException, JexBIZException {
        return getConnection(data).execute(data, throwErr);
    }

    public final JexDataList executeBatch(JexDataList list) throws JexException {
        // The first element's target decides which connection runs the whole batch, so the list is
        // rewound first to make that element the one read.
        if (list.isSupportPrevious()) {
            list.beforeFirst();
        }
        if (list.next()) {
            JexData data = (JexData) list.get();
            return getConnection(data).executeBatch(list);
        }
        // An empty list yields a new empty JexDataLinkedList without touching any connection.
        return new JexDataLinkedList();
    }

    public final JexDataList executeList(JexData data) throws JexException {
        return getConnection(data).executeList(data);
    }

    public final JexDataList executeList(JexData data, boolean throwErr) throws JexException, JexBIZException {
        return getConnection(data).executeList(data, throwErr);
    }

    public boolean isTransaction() throws JexException {
        return _bBeginTransaction;
    }

    public void rollback() throws JexException {
        JexConnection[] conns = getArrayCon();
        if (conns == null) {
            return;
        }
        for (JexConnection con : conns) {
            if (con != null) {
                con.rollback();
            }
        }
    }

    public void setSoTimeout(int n) {
        // Stored for connections created later and passed unchanged to those already cached.
        _nTimeout = n;

        JexConnection[] conns = getArrayCon();
        if (conns == null) {
            return;
        }
        for (JexConnection con : conns) {
            if (con != null) {
                con.setSoTimeout(n);
            }
        }
    }

    public int getSoTimeout() {
        return _nTimeout;
    }

    public JexTransactionType getTransactionType() {
        return _transactionType;
    }

    public void setTransactionType(JexTransactionType trtype) {
        // Stored for future connections and applied now only to cached connections that are
        // AbstractJexConnection instances.
        _transactionType = trtype;

        JexConnection[] conns = getArrayCon();
        if (conns == null) {
            return;
        }
        for (JexConnection con : conns) {
            if (con != null && con instanceof AbstractJexConnection) {
                ((AbstractJexConnection) con).setTransactionType(trtype);
            }
        }
    }

}
