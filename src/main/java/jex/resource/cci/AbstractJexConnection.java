/*
 * Runs JexData requests against a resource described by a ResourceSpec. Each public execute,
 * executeList and executeBatch method is final and follows one sequence: refuse work if the
 * context is force-stopped, run init, push the request onto the context call stack, call
 * executePrefix, and delegate to the matching abstract underscore method. A finally block then
 * passes the elapsed milliseconds and the result to executeSuffix and pops the stack.
 * beginTransaction, endTransaction and close set local state first and then hand off to subclass
 * hooks.
 */
package jex.resource.cci;

import java.io.IOException;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.enums.JexTransactionType;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.resource.ResourceSpec;
import jex.sys.excepiton.ExceptionManager;
import jex.sys.perform.PerformUtil;
import jex.util.StringUtil;

public abstract class AbstractJexConnection implements JexConnection {
    /**
     * Spec attribute that the constructor reads to set the initial timeout.
     */
    public static final String KEY_TIMEOUT = "timeout";
    // 是否使用事务处理
    private boolean _bBeginTransaction = false;
    /**
     * When true, checkForceStop lets calls through even after the context is flagged to stop.
     */
    private boolean _bSystemMode = false;

    // 默认没有超时设置
    private int _nTimeout = -1;
    private ResourceSpec _spec = null;

    private JexTransactionType _transactionType = null;

    /**
     * Set by JexConnectionAdapter when it pools this connection, so close(true) can drop it from
     * that pool; it stays null for a connection created outside an adapter.
     */
    private JexConnectionAdapter _adapter = null;

    public AbstractJexConnection(ResourceSpec spec, JexTransactionType trtype) {
        setSpec(spec);
        setTransactionType(trtype);
        // The field initialiser has already set _nTimeout to -1, so -1 is the fallback handed to
        // toInt when the spec gives no usable timeout.
        setSoTimeout(StringUtil.toInt(spec.getAttribute(KEY_TIMEOUT), _nTimeout));
    }

    public ResourceSpec getSpec() {
        return _spec;
    }

    protected void setSpec(ResourceSpec spec) {
        this._spec = spec;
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

    private void checkForceStop() {
        // System-mode connections are exempt from the stop check.
        if (!isSystemMode() && JexContext.getContext().isForceStop()) {
            throw ExceptionManager.toJexRuntimeException("JEXS3000007");
        }
    }

    public String getId() {
        return "JEXConnectionImpl";
    }

    public final void beginTransaction() throws JexException {
        // The flag is set before the subclass hook runs, so isTransaction reports true even if
        // _beginTransaction throws.
        _bBeginTransaction = true;
        _beginTransaction();
    }

    protected abstract void _beginTransaction() throws JexException;

    public final void close() throws IOException {
        close(false);
    }

    /**
     * With removeCache true, the owning adapter forgets this connection first, so a later
     * getConnection for the same target creates a new one instead of returning the closed
     * instance.
     */
    public final void close(boolean removeCache) throws IOException {
        if (removeCache && _adapter != null) {
            _adapter.removeCache(this);
        }
        _close();
    }

    protected abstract void _close() throws IOException;

    public final void endTransaction() throws JexException {
        // The flag is cleared before the hook, so isTransaction is false even if _endTransaction
        // fails.
        _bBeginTransaction = false;
        _endTransaction();
    }

    protected abstract void _endTransaction() throws JexException;

    public String getVendor() {
        return getSpec().getVendor();
    }

    public final JexData execute(JexData data) throws JexException {
        // The stop check and init run outside the try, so a failure there pushes nothing and skips
        // executeSuffix, which keeps push and pop paired.
        checkForceStop();
        init(data);
        JexData result = null;
        long lTime = System.currentTimeMillis();
        try {
            JexContext.getContext().pushCallStackData(data);
            executePrefix(data);
            // If _execute throws, result stays null and executeSuffix receives null along with the
            // elapsed time.
            result = _execute(data);
            return result;
        } finally {
            // Elapsed time is wall-clock milliseconds measured from just before the push; for
            // example, a start of 1000 and an end of 1250 give 250.
            executeSuffix(System.currentTimeMillis() - lTime, data, result);
            JexContext.getContext().popCallStackData();
        }
    }

    public final JexData execute(JexData data, boolean throwErr) throws JexException, JexBIZException {
        checkForceStop();
        init(data);
        JexData result = null;
        long lTime = System.currentTimeMillis();
        try {
            JexContext.getContext().pushCallStackData(data);
            executePrefix(data);
            // Same sequence as execute(JexData); only the delegate differs, because it also takes
            // throwErr.
            result = _execute(data, throwErr);
            return result;
        } finally {
            executeSuffix(System.currentTimeMillis() - lTime, data, result);
            JexContext.getContext().popCallStackData();
        }
    }

    protected abstract JexData _execute(JexData data, boolean throwErr) throws JexException, JexBIZException;

    protected abstract JexData _execute(JexData data) throws JexException;

    @SuppressWarnings("unchecked")
    public final JexDataList<JexData> executeBatch(JexDataList<JexData> list) throws JexException {
        checkForceStop();
        // The list overload of init does nothing here, so service info is checked only on
        // single-request calls unless a subclass overrides it.
        init(list);
        // Rewinds a list that supports it so the subclass starts at the first element, even if a
        // caller such as the adapter has already advanced the list with next().
        if (list.isSupportPrevious()) {
            list.beforeFirst();
        }
        JexDataList<JexData> result = null;
        long lTime = System.currentTimeMillis();
        try {
            JexContext.getContext().pushCallStackData(list);
            executePrefix(list);
            result = _executeBatch(list);
            return result;
        } finally {
            executeSuffix(System.currentTimeMillis() - lTime, list, result);
            JexContext.getContext().popCallStackData();
        }
    }

    protected abstract JexDataList<JexData> _executeBatch(JexDataList<JexData> list) throws JexException;

    public final JexDataList<JexData> executeList(JexData data) throws JexException {
        checkForceStop();
        init(data);
        JexDataList<JexData> result = null;
        long lTime = System.currentTimeMillis();
        try {
            JexContext.getContext().pushCallStackData(data);
            executePrefix(data);
            result = _executeList(data);
            return result;
        } finally {
            executeSuffix(System.currentTimeMillis() - lTime, data, result);
            JexContext.getContext().popCallStackData();
        }
    }

    public final JexDataList<JexData> executeList(JexData data, boolean throwErr) throws JexException, JexBIZException {
        checkForceStop();
        init(data);
        JexDataList<JexData> result = null;
        long lTime = System.currentTimeMillis();
        try {
            JexContext.getContext().pushCallStackData(data);
            executePrefix(data);
            result = _executeList(data, throwErr);
            return result;
        } finally {
            executeSuffix(System.currentTimeMillis() - lTime, data, result);
            JexContext.getContext().popCallStackData();
        }
    }

    protected abstract JexDataList<JexData> _executeList(JexData data, boolean throwErr) throws JexException, JexBIZException;

    protected abstract JexDataList<JexData> _executeList(JexData data) throws JexException;

    protected abstract void executePrefix(JexData jexdata) throws JexException;

    protected abstract void executeSuffix(long time, JexData jexdata, Object result) throws JexException;

    protected abstract void executePrefix(JexDataList<?> list) throws JexException;

    protected abstract void executeSuffix(long time, JexDataList<?> list, Object result) throws JexException;

    public boolean isTransaction() throws JexException {
        // Reports only the local flag that beginTransaction and endTransaction toggle.
        return _bBeginTransaction;
    }

    public void setSoTimeout(int n) {
        // Only stores the value; subclasses apply it through getSoTimeout.
        _nTimeout = n;
    }

    public int getSoTimeout() {
        return _nTimeout;
    }

    public JexTransactionType getTransactionType() {
        return _transactionType;
    }

    public void setTransactionType(JexTransactionType trtype) {
        _transactionType = trtype;
    }

    /**
     * Validates the service info carried by the request before anything is pushed on the call
     * stack; a subclass that overrides this replaces the check.
     */
    public void init(JexData data) throws JexException {
        // 检查jexdata中的服务配置信息
        PerformUtil.checkServiceInfo(data._getServiceInfo());
    }

    public void init(JexDataList<JexData> jexdataList) {
    }

    /**
     * Called by JexConnectionAdapter.initJexConnection when this connection enters that adapter's
     * pool.
     */
    protected final void setAdapter(JexConnectionAdapter adapter) {
        _adapter = adapter;
    }

}
