/*
 * Writes IDO log records to the database from an executor worker, either one record per call or in
 * batches grouped by IDO id. process() queues each record in _dataMap. The queue is flushed by
 * executeIDO() once the queued count reaches the max fetch size, or when a record arrives more
 * than six seconds after the last flush. Failed records are retried one by one in processError,
 * and any that still fail go to the parent handler's createFileLog. A single lazily opened
 * connection is shared by all paths, and every failure path drops it with close(false) so the next
 * getConnectin call opens a fresh one.
 */
package jex.log.handler.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataLinkedList;
import jex.data.impl.ido.JexDataInIDO;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.JexConnection;
import jex.resource.cci.SystemConnectionManager;
import jex.sys.mon.IExceptionObserver;
import jex.util.DomainUtil;
import jex.util.executer.IWorker;

/**
 * <p>Title: ASyncDBLogWorker</p>
 * <p>Description: </p>
 */
public class ASyncDBLogWorker implements IWorker {

    // logger
    protected JexLogger LOG = null;

    /**
     * Null until getConnectin opens it; close(boolean) sets it back to null, so the next use
     * reopens it with the transaction mode that isBatchMode selects.
     */
    private JexConnection _con = null;
    /**
     * Pending records keyed by IDO id; each list is sent as one batch and then closed in the
     * finally block of executeIDO(list).
     */
    private Map<String, JexDataLinkedList<JexData>> _dataMap = new HashMap<String, JexDataLinkedList<JexData>>();

    /**
     * Set only by the constructor, which makes it at least 5.
     */
    private int _nMaxFetchSize = 1;
    /**
     * Time in milliseconds of the last batch attempt; process() compares it with a 6000 ms
     * threshold.
     */
    private long _lLastFatchTime = System.currentTimeMillis();
    /**
     * Number of records queued since the last full flush, counted across all ids.
     */
    private int _nFetchSize = 0;

    private ASyncDBHandler _handler = null;

    private Thread _currentThread = null;

    /**
     * constructor
     * 
     * @param handler
     */
    public ASyncDBLogWorker(ASyncDBHandler handler, JexLogger logger, int fetchSize) {
        // Clamps the configured size to at least 5; for example 3 becomes 5 and 10 stays 10, so
        // isBatchMode holds unless getMaxFetchSize is overridden.
        _nMaxFetchSize = Math.max(fetchSize, 5);
        _lLastFatchTime = System.currentTimeMillis();
        _handler = handler;
        LOG = logger;
        if(LOG == null) {
            LOG = JexLogFactory.getLogger("system", SyncDBHandler.class, false);
        }

        // ASync 작업을 위한 Context 설정 (IExceptionObserver 속성을 false로 설정한다.)
        JexContext.getContext().setAttribute(IExceptionObserver.class.getName(), "false");
    }

    protected JexLogger getLogger() {
        return this.LOG;
    }

    protected ASyncDBHandler getParentDBHandler() {
        return this._handler;
    }

    public void destroy() {
        this.close();
    }

    /**
     * 작업 시작시 ConnectionManager를 호출하여 Connection을 Local에 위치시킨다.
     */
    public void initiation() {
        // Opens the connection up front and remembers the executor thread running this worker.
        this.getConnectin();
        this._currentThread = Thread.currentThread();
    }

    protected Thread getCurrentThread() {
        return this._currentThread;
    }

    /*
     * (non-Javadoc)
     * @see jex.util.executer.IWorker#isBatchMode()
     */
    public boolean isBatchMode() {
        if (this.getMaxFetchSize() > 1) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see jex.util.executer.IWorker#getMaxFetchSize()
     */
    public int getMaxFetchSize() {
        return this._nMaxFetchSize;
    }

    /*
     * (non-Javadoc)
     * @see jex.util.executer.IWorker#close()
     */
    public void close() {
        this.close(true);
    }

    /**
     * With execute true, pending batches are flushed first; error paths pass false so the
     * connection is dropped without re-running the queued lists.
     */
    protected void close(boolean execute) {
        if (execute) {
            this.executeIDO();
        }
        if (this._con != null) {
            // Each step swallows its own exception, so _con is always reset to null even if ending
            // the transaction or closing fails.
            try {
                if (this._con.isTransaction()) {
                    this._con.endTransaction();
                }
            } catch (Exception e) {
            }
            try {
                this._con.close();
            } catch (Throwable e) {
            }
        }
        this._con = null;
    }

    /*
     * (non-Javadoc)
     * @see jex.util.executer.IWorker#process(java.lang.Object)
     */
    public void process(Object obj) {
        // Items given to this worker must be JexDataInIDO; anything else throws ClassCastException
        // here.
        JexDataInIDO data = (JexDataInIDO) obj;

        if (!this.isBatchMode()) {
            this.executeIDO(data);
        } else {
            // Grouping by _getId means every batch sent to executeBatch holds records of a single
            // IDO id.
            JexDataList<JexData> list = this.getJexDataLinkedList(data._getId());
            list.add(data);
            this._nFetchSize++;

            // With max 10, the tenth queued record triggers the flush, or any record arriving more
            // than 6000 ms after the last flush does. The time test runs only when a record
            // arrives, and the flush covers every id, not just this one.
            if (this._nFetchSize >= this.getMaxFetchSize() || System.currentTimeMillis() - this._lLastFatchTime > (1000 * 6)) {
                this.executeIDO();
            }
        }
    }

    private JexDataLinkedList<JexData> getJexDataLinkedList(String id) {
        JexDataLinkedList<JexData> result = this._dataMap.get(id);
        if (result == null) {
            result = new JexDataLinkedList<JexData>();
            this._dataMap.put(id, result);
        }
        return result;
    }

    private void executeIDO() {
        // Each per-id call catches its own failures, so the counter is reset even when some
        // batches fail.
        Iterator<String> ite = this._dataMap.keySet().iterator();
        while (ite.hasNext()) {
            this.executeIDO(this._dataMap.get((String) ite.next()));
        }

        this._nFetchSize = 0;
    }

    /**
     * 쌓인 데이터를 배치 실행한다.
     */
    private void executeIDO(JexDataLinkedList<JexData> list) {
        try {
            // Even on this early return the finally block still updates the flush time and closes
            // the list.
            if (list == null || list.size() < 1) {
                return;
            }
            if (LOG.isDebug()) {
                LOG.debug(new StringBuilder("ASyncDBLogWorker executeSize(").append(list.size()).append(")").toString());
            }

            // Test Mode, IDO 데이터가 처리되지 않도록 한다.
            if (this.getParentDBHandler().isTestMode()) {
                // In test mode the records are discarded, because the finally block still closes
                // the list.
                return;
            }

            JexData data = null;
            // If the result list is flagged as an error and carries a trace, that trace is thrown
            // to the catch below, which rolls back and hands the whole list to processError.
            JexDataList<JexData> resultList = this.getConnectin().executeBatch(list);
            if (DomainUtil.isError(resultList) && DomainUtil.getErrorTrace(resultList) != null) {
                throw DomainUtil.getErrorTrace(resultList);
            }
            try {
                if (this.getConnectin().isTransaction()) {
                    this.getConnectin().commit();
                }
            } catch (Throwable e) {
            }

            JexData result = null;
            int nIndex = 0;
            int nCount = 0;
            // Result nIndex matches list item nIndex. A result count of 0 or -1 (the only values
            // with < 1 and > -2) that also has an error trace sends that record to the file log; a
            // count of 1 or of -2 is left alone.
            while (resultList.next()) {
                result = (JexData) resultList.get();
                nCount = DomainUtil.getResultCount(result);
                if (nCount < 1 && nCount > -2) {
                    data = (JexData) list.get(nIndex);
                    if (DomainUtil.getErrorTrace(result) != null) {
                        DomainUtil.setErrorData(data, null, null, DomainUtil.getErrorTrace(result));
                        this.getParentDBHandler().createFileLog(data);
                    }
                }
                nIndex++;
            }

        } catch (Throwable t) {
            try {
                // Rolls back the open batch transaction, drops the connection, then processError
                // retries the records individually on a new connection.
                if (this.getConnectin().isTransaction()) {
                    this.getConnectin().rollback();
                }
            } catch (Exception e) {
            }
            this.close(false);
            if (LOG.isError()) {
                LOG.error(t);
            }
            this.processError(list, t);
        } finally {
            // Updated on success, failure and test mode alike, so the six-second timer always
            // restarts from the latest attempt.
            this._lLastFatchTime = System.currentTimeMillis();
            if (list != null) {
                list.close();
            }
        }

    }

    /**
     * Single-record path, used when not in batch mode.
     */
    protected void executeIDO(JexData data) {
        try {
            JexData resultData = this.getConnectin().execute(data);
            // An error that carries a trace is rethrown to the catch; one without a trace is
            // recorded with the result's code and message instead.
            if (this.isError(resultData)) {
                if (DomainUtil.getErrorTrace(resultData) != null) {
                    throw DomainUtil.getErrorTrace(resultData);
                }
                DomainUtil.setErrorData(data, DomainUtil.getErrorCode(resultData), DomainUtil.getErrorMessage(resultData), null);
                this.getParentDBHandler().createFileLog(data);
            }
            data = null;
        } catch (Throwable t) {
            if (LOG.isError()) {
                LOG.error(t);
            }
            this.close(false);
            if (data != null) {
                DomainUtil.setErrorData(data, null, null, t);
                this.getParentDBHandler().createFileLog(data);
            }
        }

    }

    /**
     * Treats the flagged-error case and result counts 0 or -1 as failures; for example a count of
     * -2 or of 1 passes.
     */
    private boolean isError(JexData data) {
        int nCount = DomainUtil.getResultCount(data);
        if (DomainUtil.isError(data) || nCount < 1 && nCount > -2) {
            return true;
        }
        return false;
    }

    /**
     * A single record is logged to the file with the original throwable. Several records are
     * re-executed one at a time so that only the failing ones reach the file log.
     */
    protected void processError(JexDataLinkedList<JexData> list, Throwable t) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (list.size() == 1) {
            JexData data = (JexData) list.get(0);
            DomainUtil.setErrorData(data, null, null, t);
            this.getParentDBHandler().createFileLog(data);
        } else {
            JexData data = null;
            JexData resultData = null;
            List<JexData> errorList = new LinkedList<JexData>();
            try {
                for (int i = 0; i < list.size(); i++) {
                    try {
                        data = (JexData) list.get(i);
                        resultData = this.getConnectin().execute(data);
                        if (this.isError(resultData)) {
                            if (DomainUtil.getErrorTrace(resultData) != null) {
                                throw DomainUtil.getErrorTrace(resultData);
                            }
                            // Records the batch's throwable t on the record, not anything taken
                            // from this record's own result.
                            DomainUtil.setErrorData(data, null, null, t);
                            errorList.add(data);
                            // 결과 오류 시 rollback
                            if (this.isBatchMode()) {
                                try {
                                    this.getConnectin().rollback();
                                } catch (Exception e1) {
                                }
                            }
                        } else {
                            if (this.isBatchMode()) {
                                try {
                                    this.getConnectin().commit();
                                } catch (Exception e1) {
                                }
                            }

                        }
                        data = null;
                    } catch (Throwable e) {
                        // Drops the connection, so the next loop iteration opens a new one through
                        // getConnectin.
                        this.close(false);
                        if (data != null) {
                            DomainUtil.setErrorData(data, null, null, e);
                            errorList.add(data);
                        }
                    }
                }
            } finally {
                // 에러데이터 파일 로그로 전달
                for (JexData jexData : errorList) {
                    // Sits in the finally block, so records collected before an unexpected exit
                    // from the loop are still passed to the file log.
                    this.getParentDBHandler().createFileLog(jexData);
                }
            }
        }
    }

    /**
     * Creates the connection lazily. Batch mode begins a transaction so the commit and rollback
     * calls take effect; otherwise any open transaction is ended.
     */
    private JexConnection getConnectin() {
        if (this._con == null) {
            this._con = SystemConnectionManager.createSystemIDOConnection();
            if (this.isBatchMode()) {
                try {
                    this._con.beginTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (this._con.isTransaction()) {
                        this._con.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return this._con;
    }

    /*
     * (non-Javadoc)
     * @see jex.util.executer.IWorker#processWhiteObject(boolean)
     */
    public void processWhiteObject(boolean coreWorker) {
        // In batch mode this flushes whatever is queued; otherwise it releases the connection.
        if (this.isBatchMode()) {
            this.executeIDO();
        } else {
            // Connection을 반환시킨다.
            this.close();
        }
    }
}
