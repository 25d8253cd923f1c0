package jex.resource.cci.ido;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.ido.SQLType;
import jex.data.ido.loader.IDODataLoaderManager;
import jex.data.ido.loader.IIDODataLoader;
import jex.data.impl.JexDataLinkedList;
import jex.data.impl.JexDataListResultSet;
import jex.data.impl.JexDataRecordList;
import jex.data.impl.ido.JexDataIDOCount;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.impl.ido.JexDataOutIDO;
import jex.enums.JexState;
import jex.enums.JexTransactionType;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.exception.JexSQLException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.SystemLoggerManager;
import jex.net.jdbc.DataBaseManager;
import jex.resource.ResourceSpec;
import jex.resource.cci.AbstractJexConnection;
import jex.sys.ErrorManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.ExceptionManager;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * <pre>
 * JEX IDO Connection Class.
 * 
 * Connection Type
 *  - CONNECTION_CLOSE_IMMEDIATELY(3) : 요청마다 Connection을 생성하고 사용 후 즉시 반환한다. (기본값)
 *  - CONNECTION_KEEP_CONNECTION(4)   : 생성된 Connection을 멤버변수로 유지하고 강제 close시 반환한다.
 *                                      BATCH, CONTAINER Transaction인 경우 이 Type으로 생성된다.
 *  - CONNECTION_AUTO_MANAGERMENT(1) bit가 설정된 경우 beginTransaction()시 Type 5로 변경되고
 *    endTransaction()시 commit 후 CONNECTION_CLOSE_IMMEDIATELY로 복구하고 Connection을 반환한다.
 * </pre>
 */
public class IDOConnection extends AbstractJexConnection {
    public static final String KEY_SENSITIVE_MODE = "sensitiveMode";

    public static final String KEY_MAX_RESULT_COUNT = "maxResult";

    public static final String KEY_MAX_RESULT_ERR_CODE = "maxResultErrorCode";

    private static JexLogger ILOG = JexLogFactory.getLogger("system", IDOConnection.class, false);

    private static JexLogger DLOG = JexLogFactory.getLogger(IDOConnection.class);

    /**
     * Bit values: 3 is 0b011 and includes this bit, 4 is 0b100 and does not, and 5 is 4 | 1.
     */
    public static final int CONNECTION_AUTO_MANAGERMENT = 0x01;

    public static final int CONNECTION_CLOSE_IMMEDIATELY = 0x03;

    public static final int CONNECTION_KEEP_CONNECTION = 0x04;

    protected Connection _con = null;

    /** default is CONNECTION_CLOSE_IMMEDIATELY */
    protected int _nConnType = CONNECTION_CLOSE_IMMEDIATELY;

    protected boolean _bSensitiveMode = true;

    private int _nDefaultMaxResult = 0;

    private String _strMaxResultErrorCode = null;

    private Constructor<?> _consSQLData = null;

    /**
     * <pre>
     * Resource Spec의 설정값을 읽고 SQLData 생성자를 준비한다.
     * </pre>
     * 
     * @param spec
     * @param type
     */
    @SuppressWarnings("unchecked")
    public IDOConnection(ResourceSpec spec, JexTransactionType type) {
        super(spec, type);

        // BATCH and CONTAINER get type 4, which lacks the auto bit. Begin and end transaction
        // therefore leave it at 4, and the connection lives until _close().
        if (type == JexTransactionType.BATCH || type == JexTransactionType.CONTAINER) {
            setConnectionType(CONNECTION_KEEP_CONNECTION);
        }

        // The spec can switch sensitive mode off for the whole connection. isSensitiveMode() then
        // ignores per-data settings.
        _bSensitiveMode = JexUtil.toBoolean(spec.getAttribute(KEY_SENSITIVE_MODE), _bSensitiveMode);

        // 0, the default, disables the row limit checked in _executeList().
        _nDefaultMaxResult = JexUtil.toInt(spec.getAttribute(KEY_MAX_RESULT_COUNT), _nDefaultMaxResult);

        // A blank code leaves null, so exceeding the row limit truncates the list instead of
        // throwing.
        if (!StringUtil.isBlank(spec.getAttribute(KEY_MAX_RESULT_ERR_CODE))) {
            _strMaxResultErrorCode = spec.getAttribute(KEY_MAX_RESULT_ERR_CODE);
        }

        // The SQLData class is resolved by name through the class manager, and its (JexDataInIDO,
        // ResourceSpec) constructor is cached once. A failed lookup fails construction rather than
        // the first query.
        try {
            Class<?> dataClass = JexSystemClassManager.getClass(SQLData.class.getName());
            _consSQLData = JexSystemClassManager.getConstructor(dataClass, JexDataInIDO.class, ResourceSpec.class);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * <pre>
     * 아무 작업도 하지 않는다.
     * </pre>
     * 
     * @param data
     */
    @Override
    public void init(JexData data) {
    }

    /**
     * <pre>
     * Get Default Max Result Count
     * </pre>
     * 
     * @return Default Max Result Count
     */
    protected int getDefaultMaxResult() {
        return _nDefaultMaxResult;
    }

    /**
     * <pre>
     * Get Error Code For Max Result Count Exception
     * </pre>
     * 
     * @return Error Code
     */
    protected String getMaxResultErrorCode() {
        return _strMaxResultErrorCode;
    }

    /**
     * <pre>
     * JexData를 이용하여 IDO Query Max Result Count를 Return한다.
     * </pre>
     * 
     * @param data
     * @return
     */
    public int getMaxResultCount(JexData data) {
        // The per-data limit is looked up with the spec's default as fallback; 0 means no limit.
        return DomainUtil.getIDOMaxResultCount(data, getDefaultMaxResult());
    }

    /**
     * <pre>
     * 실행 결과가 Error이고 throwErr가 true인 경우 JexBIZException을 발생한다.
     * </pre>
     * 
     * @param doc
     * @param throwErr
     * @return
     * @throws JexException
     * @throws JexBIZException
     */
    @Override
    protected JexData _execute(JexData doc, boolean throwErr) throws JexException, JexBIZException {
        JexDataOutIDO data = toJexDataOutIDO(_execute(doc));

        // Only with throwErr is an error result turned into an exception. Otherwise the error
        // travels inside the returned data.
        if (throwErr && DomainUtil.isError(data)) {
            throw new JexBIZException(data);
        }

        return data;
    }

    /**
     * <pre>
     * SELECT, INSERT, UPDATE, DELETE, EXECUTE 또는 STORED PROCEDURE를 수행한다.<br>
     * STORED PROCEDURE인 경우 Callable을 수행하고 그 외의 경우 Prepared를 수행한다.<br>
     * 수행시간이 3초를 넘으면 정보 로그를 출력한다.<br>
     * Exception이 발생한 경우 Reverse Data에 Error를 설정하여 Return한다.
     * </pre>
     * 
     * @param data
     *            : JexDataInIDO
     * @return JexDataOutIDO
     * @throws JexException
     *             : - 입력 데이터가 JexDataInIDO가 아닌 경우
     */
    @Override
    protected JexData _execute(JexData data) throws JexException {
        long lTime = System.currentTimeMillis();
        JexDataOutIDO result = null;
        IIDODataLoader agent = null;
        // Conversion sits outside the try, so input that is not a JexDataInIDO is thrown as
        // JexException instead of becoming error data.
        JexDataInIDO idoData = changeInputData(data);

        try {
            agent = getDataLoader(idoData._getTarget());

            if (idoData._getSQLType() == SQLType.STORED_PROCEDURE) {
                result = executeCallable(idoData, agent);
            } else {
                result = executePrepared(idoData, agent);
            }

            // Calls over 3000 ms are logged at info with the id, the elapsed milliseconds and the
            // SQL.
            if (ILOG.isInfo() && ((System.currentTimeMillis() - lTime) > 3000L)) {
                ILOG.info(data._getId() + ":::" + (System.currentTimeMillis() - lTime));
                printInputDebug(ILOG, makeSQL(idoData), idoData);
            }

        } catch (Throwable se) {
            if (isDDebug()) {
                DLOG.error(se);
            }

            // A failure can occur before any result exists. A fresh reverse data is made so the
            // caller always receives a JexDataOutIDO carrying the error.
            if (result == null) {
                result = (JexDataOutIDO) idoData.createReverseData();
            }

            Throwable org = ErrorManager.getOriginalException(se);
            // The SQLException is wrapped together with the input data so the error keeps the IDO
            // it came from.
            if (org instanceof SQLException) {
                org = new JexSQLException((SQLException) org, idoData);
            }

            DomainUtil.setErrorData(result, "JEXD3000000", null, org);
        }

        return result;
    }

    /**
     * <pre>
     * SELECT Statement인 경우 BATCH Transaction이면 JexDataListResultSet을 Return하고<br>
     * 그 외의 경우 Paging 설정과 Max Result Count/Max Result ErrorCode를 검사하여 JexDataRecordList에 담아 Return한다.<br>
     * BATCH Transaction이 아닌 경우 관련 Resource를 Release한다.
     * </pre>
     * 
     * @param data
     * @return
     * @throws JexException
     */
    @SuppressWarnings("unchecked")
    @Override
    protected JexDataList<JexData> _executeList(JexData data) throws JexException {
        JexDataInIDO idoData = changeInputData(data);
        SQLData sql = makeSQL(idoData);
        Connection con = null;
        ResultSet resultSet = null;
        PreparedStatement state = null;
        JexDataList result;
        long lTime = System.currentTimeMillis();
        IIDODataLoader agent = null;

        // A missing or 0 page size means no paging; rows are then limited only by the max result
        // count.
        int nPageSize = JexUtil.toInt(data.getAttribute("IDO_PAGE_SIZE"), 0);

        try {
            data._setState(JexState.INIT);

            if (isDDebug()) {
                printInputDebug(DLOG, sql, idoData);
            }

            con = getConnection();
            state = sql.createPreparedStatement(con, isSensitiveMode(data), sql.getSQL());
            agent = getDataLoader(idoData._getTarget());
            data._setState(JexState.RUNNABLE);

            Object objResult = execute(con, sql, state, idoData, agent);
            data._setState(JexState.SHUTDOWN);

            if (ILOG.isInfo() && ((System.currentTimeMillis() - lTime) > 3000L)) {
                ILOG.info(data._getId() + ":::" + (System.currentTimeMillis() - lTime));
                printInputDebug(ILOG, sql, idoData);
            }

            if (objResult instanceof ResultSet) {
                resultSet = (ResultSet) objResult;

                sql.movePage(resultSet);

                // In a BATCH transaction the statement and result set are handed to the streaming
                // list, which still reads from them after this method returns. The finally block
                // therefore skips closing them for BATCH.
                if (getTransactionType(idoData) == JexTransactionType.BATCH) {
                    result = new JexDataListResultSet(idoData, state, resultSet, agent, nPageSize);
                } else {
                    int nCount = 0;
                    JexDataOutIDO resultData = null;
                    int nMaxResultCount = getMaxResultCount(data);

                    JexDataRecordList<JexDataOutIDO> list = new JexDataRecordList<JexDataOutIDO>();
                    list.setAttribute("_NEXT_DATA_", false);

                    // The first next() positions the cursor before preMaxResultCount() runs, and
                    // the do-while then loads that same row. An empty result set leaves an empty
                    // list with _RESULT_COUNT_ 0 and _NEXT_DATA_ false.
                    if (resultSet.next()) {
                        sql.preMaxResultCount(resultSet, list);
                        do {
                            resultData = (JexDataOutIDO) idoData.createReverseData();
                            resultData.loadData(resultSet, agent);
                            list.add(resultData);
                            nCount++;

                            // Paging example with IDO_PAGE_SIZE 10: in next-page mode the loop
                            // keeps an eleventh row and sets _NEXT_DATA_ true. Otherwise it stops
                            // at ten rows and advances the cursor once only to learn whether more
                            // rows exist, without loading that row.
                            if (nPageSize > 0) {
                                if (sql.isGetNexPage() && (nCount > nPageSize)) {
                                    list.setAttribute("_NEXT_DATA_", true);
                                    break;
                                } else if (!sql.isGetNexPage() && (nCount >= nPageSize)) {
                                    list.setAttribute("_NEXT_DATA_", resultSet.next());
                                    break;
                                }
                            }

                            // The limit is checked after the row is added, so with a limit of 100
                            // the 101st row trips it. With an error code, the JexBIZException is
                            // caught below and returned as error data; without one, the loop stops
                            // with 101 rows in the list.
                            if (nMaxResultCount > 0 && list.size() > nMaxResultCount) {
                                if (getMaxResultErrorCode() != null) {
                                    throw new JexBIZException(getMaxResultErrorCode());
                                } else {
                                    break;
                                }
                            }
                        } while (resultSet.next());
                    }

                    if (isIDebug()) {
                        ILOG.debug(idoData._getId(), " IDO Result Size : ", list.size());
                    }

                    list.setAttribute("_RESULT_COUNT_", list.size());
                    sql.postMaxResultCount(resultSet, list);
                    result = list;
                }
            } else if (objResult != null) {
                // A non-ResultSet result is an update count, wrapped as one JexDataIDOCount
                // record. _RESULT_COUNT_ is therefore 1 here, not the update count.
                result = new JexDataRecordList<JexDataOutIDO>();
                ((JexDataRecordList<JexDataOutIDO>) result).add((JexDataOutIDO) new JexDataIDOCount(idoData._getId(), ((Integer) objResult).intValue()));
                result.setAttribute("_RESULT_COUNT_", 1);
            } else {
                // A null result, as execute() gives for stored procedures, yields an empty list.
                result = new JexDataRecordList<JexData>();
            }
        } catch (Exception se) {
            if (DLOG.isError()) {
                DLOG.error(se);
            }

            result = new JexDataRecordList<JexData>();

            Throwable org = ErrorManager.getOriginalException(se);
            if (org instanceof SQLException) {
                org = new JexSQLException((SQLException) org, idoData);
            }

            DomainUtil.setErrorData(result, "JEXD3000000", null, org);
        } finally {
            // Mirrors the BATCH branch above: closing here would cut off the JexDataListResultSet
            // that still reads from these objects.
            if (getTransactionType(idoData) != JexTransactionType.BATCH) {
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    } catch (Exception ignored) {
                        ;// do nothing
                    }
                }

                if (state != null) {
                    try {
                        state.close();
                    } catch (Exception ignored) {
                        ;// do nothing
                    }
                }
            }

            // For a type 4 or 5 connection this is a no-op, so a BATCH streaming list keeps its
            // connection.
            close(con);
        }

        return DomainUtil.toJexDataList(result);
    }

    /**
     * <pre>
     * 입력받은 JexData의 Sensitive Mode 여부를 Return한다.
     * </pre>
     * 
     * @param data
     * @return
     */
    protected boolean isSensitiveMode(JexData data) {
        // A connection-level false wins. Otherwise the per-data setting decides, with true as its
        // fallback.
        if (!_bSensitiveMode) {
            return false;
        }

        return DomainUtil.isIDOSensitiveMode(data, true);
    }

    /**
     * <pre>
     * 입력받은 JexDataInIDO에 설정된 Transaction Type을 Return하고, 없으면 Connection의 Transaction Type을 Return한다.
     * </pre>
     * 
     * @param idoIn
     * @return
     */
    protected JexTransactionType getTransactionType(JexDataInIDO idoIn) {
        return (idoIn != null && idoIn.getTransactionType() != null) ? idoIn.getTransactionType() : super.getTransactionType();
    }

    /**
     * <pre>
     * throwErr가 true이고 결과가 없거나 Error인 경우 JexBIZException을 발생한다.
     * </pre>
     * 
     * @param doc
     * @param throwErr
     * @return
     * @throws JexException
     * @throws JexBIZException
     */
    @Override
    protected JexDataList<JexData> _executeList(JexData doc, boolean throwErr) throws JexException, JexBIZException {
        JexDataList<JexData> result = _executeList(doc);

        // An empty list counts as an error only for fully loaded lists. A streaming
        // JexDataListResultSet is exempt from the emptiness check.
        if (throwErr && (((!(result instanceof JexDataListResultSet)) && !result.hasNext()) || DomainUtil.isError(result))) {
            throw new JexBIZException("JEXU5000001");
        }

        return result;
    }

    /**
     * <pre>
     * 입력 List의 각 데이터를 하나의 PreparedStatement에 Batch로 추가하여 수행하고<br>
     * 건별 Update Count를 Return한다.
     * </pre>
     * 
     * @param list
     * @return
     * @throws JexException
     */
    @SuppressWarnings("unchecked")
    @Override
    protected JexDataList<JexData> _executeBatch(JexDataList<JexData> list) throws JexException {
        long lTime = System.currentTimeMillis();

        // Rewinds a list that supports it, so items the caller already iterated are still batched.
        if (list.isSupportPrevious()) {
            list.beforeFirst();
        }

        JexDataInIDO idoData = null;
        Connection con = null;
        PreparedStatement state = null;
        JexDataRecordList<JexData> result = new JexDataRecordList<JexData>();
        JexData data = null;
        SQLData sql = null;
        IIDODataLoader agent = null;

        try {
            con = getConnection();

            while (list.next()) {
                data = list.get();
                if (data == null) {
                    continue;
                }

                idoData = changeInputData(data);
                agent = getDataLoader(idoData._getTarget());

                if (state == null) {
                    // The statement is prepared once, from the first non-null item, and reused for
                    // every later item. All items in the list must therefore produce the same SQL
                    // text.
                    sql = makeSQL(idoData);
                    state = con.prepareStatement(sql.getSQL());
                }

                if (isDDebug()) {
                    printInputDebug(DLOG, sql, idoData);
                }

                // setIDOValue returns the next free parameter index, so one item may bind several
                // placeholders. JDBC indexes start at 1.
                for (int i = 0, nIndex = 1, nMax = idoData._getItemSize(); i < nMax; i++) {
                    nIndex = agent.setIDOValue(con, state, nIndex, idoData, idoData._getDataItem(i));
                }

                state.addBatch();
            }

            // An empty list, or one holding only nulls, never prepares a statement and returns an
            // empty result without executing.
            if (state == null) {
                return result;
            }

            int[] resultData = state.executeBatch();

            // data is the last non-null item, so the slow-call log shows its id.
            if (ILOG.isInfo() && ((System.currentTimeMillis() - lTime) > 3000L)) {
                ILOG.info(data._getId() + ":::" + (System.currentTimeMillis() - lTime));
                printInputDebug(ILOG, makeSQL(idoData), idoData);
            }

            if (resultData != null) {
                int nTotalCount = 0;
                // Each per-row count is added as reported. A driver may report
                // Statement.SUCCESS_NO_INFO (-2) for a row, which then lowers the total.
                for (int i : resultData) {
                    result.add(getCountJexData(idoData, i));
                    nTotalCount += i;
                }

                result.setAttribute("_RESULT_COUNT_", nTotalCount);
            }

            return result;
        } catch (Throwable e) {
            if (DLOG.isError()) {
                DLOG.error(e);
            }

            Throwable org = ErrorManager.getOriginalException(e);
            if (org instanceof SQLException) {
                org = new JexSQLException((SQLException) org, idoData);
            }

            JexDataLinkedList<JexData> list2 = (JexDataLinkedList<JexData>) list;
            for (int i = 0; i < list2.size(); i++) {
                SQLData sql2 = makeSQL((JexDataInIDO) list2.get(i));
                DLOG.error(sql2.toString());
            }

            DomainUtil.setErrorData(result, "JEXD3000000", null, org);
        } finally {
            if (state != null) {
                try {
                    state.close();
                } catch (Exception ignored) {
                    ;// do nothing
                }
            }

            close(con);
        }

        return result;
    }

    /**
     * <pre>
     * Target ID에 등록된 Data Loader를 Return한다.<br>
     * 등록된 Data Loader가 없으면 ClassManager에 설정된 Data Loader를 Return한다.
     * </pre>
     * 
     * @param id
     * @return IIDODataLoader
     */
    protected IIDODataLoader getDataLoader(String id) {
        IIDODataLoader agent = IDODataLoaderManager.get(id);

        // Falls back to the class manager's default loader when no loader is registered for the
        // target id.
        return (agent != null) ? agent : JexSystem.getClassManager().getIDODataLoader();
    }

    /**
     * <pre>
     * Resource Spec의 ID를 Return한다.
     * </pre>
     * 
     * @return Resource Spec ID
     */
    @Override
    public String getId() {
        return getSpec().getId();
    }

    /**
     * <pre>
     * Resource ID를 Return한다.
     * </pre>
     * 
     * @return Resource ID
     */
    public String getResourceId() {
        return getSpec().getResourceId();
    }

    /**
     * <pre>
     * IDO를 정보Level의 Logging 여부를 정의한다.
     * </pre>
     * 
     * @return IDO 정보 Level Logging 여부
     */
    public boolean isIDebug() {
        // System mode suppresses info-level IDO debug output whatever the logger level.
        if (!isSystemMode() && ILOG.isDebug()) {
            return true;
        }

        return false;
    }

    /**
     * <pre>
     * IDO를 진단Level의 Logging 여부를 정의한다.
     * </pre>
     * 
     * @return IDO SQL 입력 파라미터 로깅 여부
     */
    public boolean isDDebug() {
        // The same rule applies to the diagnostic logger, which gates SQL input logging.
        if (!isSystemMode() && DLOG.isDebug()) {
            return true;
        }

        return false;
    }

    /**
     * <pre>
     * Getter for property _nConnType.
     * </pre>
     * 
     * @return Value for property _nConnType.
     */
    public int getConnectionType() {
        return _nConnType;
    }

    /**
     * <pre>
     * Setter for property _nConnType.
     * </pre>
     * 
     * @param n
     *            New value of property _nConnType.
     */
    protected void setConnectionType(int n) {
        _nConnType = n;
    }

    /**
     * <pre>
     * Connection Type 조건에 따라 Connection을 생성한다.
     * </pre>
     * 
     * @return IDO Connection
     * @throws JexException
     * @M1[오류테스트] Connection Type를 점검한다.
     * @M2[로깅] 진단 로그가 출력할 수 있다.
     * @M3[생성] Connection을 생성한다.
     * @M4[등록] Resource Manager에 등록한다.
     */
    protected Connection getConnection() throws JexException {
        // M1 ----------------------------------------------------------
        try {
            // M2 ----------------------------------------------------------
            if (isIDebug()) {
                ILOG.debug("getConnection() Connection Type ::: " + getConnectionType());
            }

            // With type 3, every call creates a new connection and registers it with the context's
            // resource manager. Types 4 and 5 fall through and share _con.
            if (getConnectionType() == CONNECTION_CLOSE_IMMEDIATELY) {
                Connection con;

                if (isIDebug()) {
                    ILOG.debug("DBConnection 반환 ::: ");
                }

                // M3
                con = createConnection();

                // M4
                if (JexContext.getContext(false) != null && JexContext.getContext(false).getResourceManager() != null) {
                    // Registering lets the context's resource manager see the connection; close()
                    // removes it again before closing.
                    JexContext.getContext(false).getResourceManager().addExtResource(con);
                }
                return con;
            }

            // The held connection is created lazily on first use and reused until _close() clears
            // it.
            if (_con == null) {
                _con = createConnection();

                if (isIDebug()) {
                    ILOG.debug("DBConnection 생성 ::: " + _con);
                }

                // _con is assigned before beginTransaction(), so a nested getConnection() such as
                // _beginTransaction() makes returns this connection instead of creating a second
                // one.
                if (getTransactionType() == JexTransactionType.CONTAINER) {
                    beginTransaction();
                }

            }

            return _con;
        } catch (Exception e) {
            throw ExceptionManager.toJexException("JEXR3000004", e, getResourceId());
        }
    }

    protected Connection createConnection() throws Exception {
        return DataBaseManager.getConnection(getResourceId());
    }

    /**
     * <pre>
     * Connection을 반환한다.
     * 
     * Connection Type이 CONNECTION_CLOSE_IMMEDIATELY인 경우에만
     * Resource Manager에서 Remove하고 Connection을 close한다.
     * </pre>
     * 
     * @param con
     */
    protected void close(Connection con) {
        close(con, false);
    }

    /**
     * <pre>
     * force가 true이면 Connection Type과 관계없이 close한다.
     * </pre>
     * 
     * @param con
     * @param force
     * @M1[진단 로깅] close 하지 않는 경우를 DEBUG 처리한다.
     * @M2[Remove] Resource Manager에서 Remove한다.
     * @M3[Close] Connection을 close한다.
     */
    protected void close(Connection con, boolean force) {
        // Without force, only a non-null type 3 connection is closed. Kept connections (4 or 5)
        // survive per-call close(con) and are released by _close(), which forces.
        if (force == false && (getConnectionType() != CONNECTION_CLOSE_IMMEDIATELY || con == null)) {
            // M1 ----------------------------------------------
            if (isIDebug()) {
                ILOG.debug("close Not close (" + con + ", " + force + ") Connection Type ::: " + getConnectionType());
            }

            return;
        }

        // M2 ----------------------------------------------------------
        try {
            if (JexContext.getContext(false) != null && JexContext.getContext(false).getResourceManager() != null) {
                JexContext.getContext().getResourceManager().removeExtResouce(con);
            }
        } catch (Exception e) {
            if (DLOG.isError()) {
                DLOG.error(e);
            }
        }

        // M3 ----------------------------------------------------------
        try {
            con.close();
        } catch (Exception ignored) {
        }

        if (isIDebug()) {
            ILOG.debug("close end (" + con + ", " + force + ") Connection Type ::: " + getConnectionType());
        }
    }

    /**
     * <pre>
     * Exception 발생 시 로깅 후 Process Exception을 Return한다.
     * </pre>
     * 
     * @param code
     *            Process Exception Error Code
     * @param se
     *            Exception
     * @M1 [로그] Exception을 진단 로깅한다.
     * @return
     */
    private JexException processException(String code, Exception se) {
        // M1 ----------------------------------------------------------
        if (DLOG.isError()) {
            DLOG.error(se);
        }

        // Existing JexExceptions pass through unchanged; others are wrapped with the given code.
        if (se instanceof JexException) {
            return (JexException) se;
        } else {
            return new JexException(code, se);
        }
    }

    @Override
    protected void _beginTransaction() throws JexException {
        // M1 ----------------------------------------------------------
        try {
            // M2 ----------------------------------------------------------
            if (isIDebug()) {
                ILOG.debug("beginTransaction () :: Connection Type0 ::: " + getConnectionType());
            }

            // auto management type keeps its connection until endTransaction (type 5)
            if ((getConnectionType() & CONNECTION_AUTO_MANAGERMENT) != 0) {
                // Because CONNECTION_CLOSE_IMMEDIATELY is 0x03, it already carries the 0x01 auto
                // bit. A default connection therefore becomes 0x04 | 0x01 = 5 here and keeps one
                // connection until endTransaction(). A plain CONNECTION_KEEP_CONNECTION (4 & 1 =
                // 0) is left at 4.
                setConnectionType(CONNECTION_KEEP_CONNECTION | CONNECTION_AUTO_MANAGERMENT);
            }

            if (isIDebug()) {
                ILOG.debug("beginTransaction () :: Connection Type ::: " + getConnectionType());
            }
            getConnection().setAutoCommit(false);
        } catch (Exception se) {
            throw processException("JEXD3000002", se);
        }
    }

    /**
     * <pre>
     * 보유 중인 Connection을 강제로 반환한다.
     * </pre>
     * 
     * @throws IOException
     * @M1[점검] 보유 중인 Connection이 있는지 점검한다.
     * @M2[Close] 즉시 Close 처리한다.
     */
    @Override
    protected void _close() throws IOException {
        // M1 ----------------------------------------------------------
        if (_con != null) {
            // M2 ----------------------------------------------------------
            close(_con, true);
            // Clearing _con makes the next getConnection() create a new connection.
            _con = null;
        }
    }

    /**
     * <pre>
     * 생성된 Connection Transaction Commit한다.
     * 
     * CONNECTION_CLOSE_IMMEDIATELY Type인 경우 Exception을 발생한다.
     * </pre>
     * 
     * @throws JexException
     * @M1[오류테스트] Connection Type 점검한다.
     * @M2[오류테스트] 기 생성된 접속정보가 없으면 RETURN한다.
     * @M3[Commit] Transaction Commit한다.
     * @M4[로깅] 정보 로그를 출력할 수 있다.
     */
    public void commit() throws JexException {
        // M1 ----------------------------------------------------------
        if (getConnectionType() == CONNECTION_CLOSE_IMMEDIATELY) {
            // Type 3 holds no connection across calls, so there is no transaction to commit.
            throw ExceptionManager.toJexException("JEXU3000002", String.valueOf(CONNECTION_CLOSE_IMMEDIATELY), String.valueOf(getConnectionType()));
        }

        // M2 ----------------------------------------------------------
        if (_con == null) {
            // Returning here avoids creating a connection only to commit nothing.
            return;
        }

        // M3 ----------------------------------------------------------
        try {
            getConnection().commit();
        } catch (SQLException se) {
            throw processException("JEXD3000001", se);
        }

        // M4 ----------------------------------------------------------
        if (isIDebug()) {
            ILOG.info("commit!! " + _con);
        }
    }

    /**
     * <pre>
     * Connection Transaction을 End한다.
     * 
     * CONNECTION_AUTO_MANAGERMENT bit가 설정된 경우 CONNECTION_CLOSE_IMMEDIATELY로 복구하고 Connection을 반환한다.
     * </pre>
     * 
     * @throws JexException
     * @M1[로깅] END TRANSACTION 로깅한다.
     * @M2[오류테스트] Connection type을 점검한다.
     * @M3[오류테스트] 기 생성된 접속정보가 없으면 commit(), setAutoCommit(true)은 처리하지 않는다.
     * @M4[Commit] Transaction Commit한다.
     * @M5[setAutoCommit()] 기 생성된 접속정보에 setAutoCommit(true)한다.
     * @M7[복구] Type을 CONNECTION_CLOSE_IMMEDIATELY로 복구한다.
     * @M8[Close] 즉시 반환한다.
     */
    @Override
    protected void _endTransaction() throws JexException {
        if (isIDebug()) {
            ILOG.debug("endTransaction () :: Connection Type0 ::: " + getConnectionType());
        }
        
        // M2 ----------------------------------------------------------
        if (getConnectionType() == CONNECTION_CLOSE_IMMEDIATELY) {
            // Type 3 at this point means no transaction is open, since _beginTransaction() turns 3
            // into 5.
            throw ExceptionManager.toJexException("JEXU3000002", String.valueOf(CONNECTION_CLOSE_IMMEDIATELY), String.valueOf(getConnectionType()));
        }

        try {
            // M3 ----------------------------------------------------------
            if (_con != null) {
                // M4 ----------------------------------------------------------
                commit();
                // M5 ----------------------------------------------------------
                getConnection().setAutoCommit(true);
            }

            // M7 ----------------------------------------------------------
            if ((getConnectionType() & CONNECTION_AUTO_MANAGERMENT) != 0) {
                // Only type 5 passes this test (5 & 1 = 1). It is reset to 3 only after the commit
                // and setAutoCommit(true) above, because commit() throws once the type is 3. A
                // type 4 connection stays held until _close().
                setConnectionType(CONNECTION_CLOSE_IMMEDIATELY);

                // M8 ----------------------------------------------------------
                close();
            }
        } catch (IOException ie) {
            if (DLOG.isError()) {
                DLOG.error(ie);
            }
        } catch (SQLException se) {
            throw processException("JEXD3000002", se);
        }
    }

    /**
     * <pre>
     * Transaction 중 여부를 판단한다.<br>
     * Autocommit인 경우 False이고 그렇지 않은 경우 True이다.
     * </pre>
     * 
     * @return
     * @throws JexException
     */
    @Override
    public boolean isTransaction() throws JexException {
        // Checked first so that asking about the transaction never creates a connection.
        if (getConnectionType() == CONNECTION_CLOSE_IMMEDIATELY || _con == null) {
            return false;
        }

        try {
            return !getConnection().getAutoCommit();
        } catch (SQLException se) {
            throw processException("JEXD3000003", se);
        }
    }

    /**
     * <pre>
     * 생성된 Connection Transaction을 Rollback한다.
     * </pre>
     * 
     * @throws JexException
     * @M1[오류테스트] Connection Type 점검한다.
     * @M2[오류테스트] 기생성된 접속 정보가 없으면 RETURN한다.
     * @M3[Rollback] Transaction을 Rollback한다.
     */
    public void rollback() throws JexException {
        // M1 ----------------------------------------------------------
        if (getConnectionType() == CONNECTION_CLOSE_IMMEDIATELY) {
            // Same rule as commit(): type 3 holds nothing to roll back.
            throw new JexException("JEXU3000002");
        }

        // M2 ----------------------------------------------------------
        if (_con == null) {
            return;
        }

        // M3 ----------------------------------------------------------
        try {
            getConnection().rollback();
        } catch (Exception se) {
            throw processException("JEXD3000001", se);
        }

        if (isIDebug()) {
            ILOG.info("rollback!! ::" + _con);
        }
    }

    /**
     * <pre>
     * 입력 데이터가 JexDataInIDO인 경우 변환하여 Return하고 그렇지 않으면 Exception을 발생한다.
     * </pre>
     * 
     * @param data
     * @return
     */
    private JexDataInIDO changeInputData(JexData data) throws JexException {
        if (data instanceof JexDataInIDO) {
            return toJexDataInIDO(data);
        }

        throw ExceptionManager.toJexException("JEXU3000001", data.getClass().toString());
    }

    /**
     * <pre>
     * Callable Statement에 값을 설정하고 수행한 다음 결과를 Reverse Data에 설정하여 Return한다.<br>
     * 진단 로그를 출력할 수 있다.<br>
     * 관련 Resource를 Release한다.
     * </pre>
     * 
     * @param data
     * @param agent
     * @return
     * @throws Exception
     * @M1[Push] Call Stack에 Push한다.
     * @M2[로깅] 진단 로그를 Logging 여부를 결정한다.
     * @M3[Connection] Connection을 얻고 Callable을 생성한다.
     * @M4[Execute] Callable을 수행한다.
     * @M5[Return] 결과를 Reverse Data에 설정한다.
     * @M6[State] 상태를 TERMINATED로 설정한다.
     * @M7[Pop] Call Stack에서 Pop한다.
     * @M8[Close] ResultSet Resource를 Release한다.
     * @M9[Close] Callable Resource를 Release한다.
     * @M10[Close] Connection Resource를 Release한다.
     */
    private JexDataOutIDO executeCallable(JexDataInIDO data, IIDODataLoader agent) throws Exception {
        SQLData sql = makeSQL(data);
        Connection con = null;
        ResultSet resultSet = null;
        CallableStatement cstmt = null;
        JexDataOutIDO resultData = null;

        try {
            // M1 ----------------------------------------------------------
            if (JexContext.hasContext()) {
                // Pushed before any work and popped in finally, so the call stack stays balanced
                // when execution fails.
                JexContext.getContext().pushCallStackData(data);
            }

            // M2 ----------------------------------------------------------
            if (isDDebug()) {
                printInputDebug(DLOG, sql, data);
            }

            // State goes INIT, RUNNABLE, SHUTDOWN, and then TERMINATED in finally, even on
            // failure.
            data._setState(JexState.INIT);

            // M3 ----------------------------------------------------------
            con = getConnection();
            cstmt = con.prepareCall(sql.getSQL());

            data._setState(JexState.RUNNABLE);

            // M4 ----------------------------------------------------------
            execute(con, sql, cstmt, data, agent);
            data._setState(JexState.SHUTDOWN);

            // M5 ----------------------------------------------------------
            resultData = (JexDataOutIDO) data.createReverseData();
            // Output values are read from the callable statement itself, not from a result set.
            resultData.loadData(cstmt, agent);
        } finally {
            // M6 ----------------------------------------------------------
            data._setState(JexState.TERMINATED);

            // M7 ----------------------------------------------------------
            if (JexContext.hasContext()) {
                JexContext.getContext().popCallStackData();
            }

            // M8 ----------------------------------------------------------
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception ignored) {
                    ;// do nothing
                }
            }

            // M9 ----------------------------------------------------------
            if (cstmt != null) {
                try {
                    cstmt.close();
                } catch (Exception ignored) {
                    ;// do nothing
                }
            }

            // M10 ---------------------------------------------------------
            close(con);
        }

        return resultData;
    }

    /**
     * <pre>
     * Prepared Statement에 값을 설정하고 수행한 다음 결과를 처리한다.<br>
     * 진단 로그를 출력할 수 있다.<br>
     * ResultSet인 경우 첫 Row를 Reverse Data에 설정하고 Update Count인 경우 Count Data를 Return한다.<br>
     * 관련 Resource를 Release한다.
     * </pre>
     * 
     * @param data
     * @param agent
     * @return
     * @throws Exception
     * @M1[Push] Call Stack에 Push한다.
     * @M2[로깅] 진단 로그를 Logging 여부를 결정한다.
     * @M3[Connection] Connection을 얻고 Prepared를 생성한다.
     * @M4[Execute] Prepared를 수행한다.
     * @M5[Return] 결과를 Reverse Data 또는 Count Data로 Return한다.
     * @M6[State] 상태를 TERMINATED로 설정한다.
     * @M7[Pop] Call Stack에서 Pop한다.
     * @M8[Close] ResultSet 관련 Resource를 Release한다.
     * @M9[Close] PreparedStatement 관련 Resource를 Release한다.
     * @M10[Close] Connection Resource를 Release한다.
     */
    private JexDataOutIDO executePrepared(JexDataInIDO data, IIDODataLoader agent) throws Exception {
        Connection con = null;
        SQLData sql = makeSQL(data);
        ResultSet resultSet = null;
        PreparedStatement state = null;

        try {
            // M1 ----------------------------------------------------------
            if (JexContext.hasContext()) {
                JexContext.getContext().pushCallStackData(data);
            }

            // M2 ----------------------------------------------------------
            if (isDDebug()) {
                printInputDebug(DLOG, sql, data);
            }

            data._setState(JexState.INIT);

            // M3 ----------------------------------------------------------
            con = getConnection();
            state = con.prepareStatement(sql.getSQL());

            if (getSoTimeout() > 0) {
                state.setQueryTimeout(getSoTimeout());
            }

            data._setState(JexState.RUNNABLE);

            // M4 ----------------------------------------------------------
            Object result = execute(con, sql, state, data, agent);
            data._setState(JexState.SHUTDOWN);

            // M5 ----------------------------------------------------------
            if (result instanceof ResultSet) {
                resultSet = (ResultSet) result;
                JexDataOutIDO resultData = (JexDataOutIDO) data.createReverseData();

                // Only the first row is loaded; _RESULT_COUNT_ is 1 or 0 no matter how many rows
                // match.
                if (resultSet.next()) {
                    resultData.setAttribute("_RESULT_COUNT_", 1);
                    resultData.loadData(resultSet, agent);
                } else {
                    resultData.setAttribute("_RESULT_COUNT_", 0);
                }

                resultData.lockData();
                return resultData;
            } else if (result != null) {
                return getCountJexData(data, ((Integer) result).intValue());
            } else {
                return (JexDataOutIDO) data.createReverseData();
            }
        } finally {
            // M6 ----------------------------------------------------------
            data._setState(JexState.TERMINATED);

            // M7 ----------------------------------------------------------
            if (JexContext.hasContext()) {
                JexContext.getContext().popCallStackData();
            }

            // M8 ----------------------------------------------------------
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception ignored) {
                    ;// do nothing
                }
            }

            // M9 ----------------------------------------------------------
            if (state != null) {
                try {
                    state.close();
                } catch (Exception ignored) {
                    ;// do nothing
                }
            }

            // M10 ---------------------------------------------------------
            close(con);
        }
    }

    /**
     * <pre>
     * Update Count를 설정한 Reverse Data를 Return한다.
     * </pre>
     * 
     * @param input
     * @param count
     * @return
     */
    private JexDataOutIDO getCountJexData(JexDataInIDO input, int count) {
        JexDataOutIDO resultIDO = (JexDataOutIDO) input.createReverseData();

        // COUNT is set only when the reverse data defines such a field; the attribute is always
        // set.
        if (DomainUtil.hasField(resultIDO, "COUNT", true)) {
            DomainUtil.setValue(resultIDO, "COUNT", count);
        }

        resultIDO.setAttribute("_RESULT_COUNT_", count);

        if (resultIDO instanceof JexDataIDOCount) {
            ((JexDataIDOCount) resultIDO).setCount(count);
        }

        return resultIDO;
    }

    /**
     * <pre>
     * 입력 데이터와 Resource Spec으로 SQLData를 생성한다.
     * </pre>
     * 
     * @param data
     * @return
     */
    private SQLData makeSQL(JexDataInIDO data) {
        try {
            // A new SQLData is built per call from the input and the spec.
            return (SQLData) _consSQLData.newInstance(data, getSpec());
        } catch (Throwable t) {
            throw new JexRuntimeException(t);
        }
    }

    /**
     * <pre>
     * Log가 꺼져있지 않은 경우 SQL 정보를 정보 로그로 출력한다.
     * </pre>
     * 
     * @param log
     * @param sql
     * @param data
     */
    private void printInputDebug(JexLogger log, SQLData sql, JexDataInIDO data) {
        // Output happens only at info level and when the input has not turned logging off.
        if (log.isInfo() && !data.isLogOff()) {
            log.info(sql.toString());
        }
    }

    /**
     * <pre>
     * 입력받은 값들을 설정하고 <br>
     * IDO Operator Type에 따라 알맞은 명령을 수행하고 이에 따른 결과를 Return한다.<br>
     * STORED PROCEDURE인 경우 수행 후 null을 Return한다.<br>
     * SELECT인 경우 ResultSet을 Return한다.<br>
     * INSERT, UPDATE, DELETE 중 하나에 해당하는 경우 Update Count를 Return한다.<br>
     * EXECUTE인 경우 수행 결과(Boolean)를 Return한다.<br>
     * 그 외의 경우 Exception을 발생한다.
     * </pre>
     * 
     * @param conn
     * @param sql
     * @param state
     * @param data
     * @param agent
     * @return
     * @throws Exception
     */
    private Object execute(Connection conn, SQLData sql, PreparedStatement state, JexDataInIDO data, IIDODataLoader agent) throws Exception {
        // A timeout is applied only when getSoTimeout() is positive; otherwise the driver default
        // stays.
        if (getSoTimeout() > 0) {
            state.setQueryTimeout(getSoTimeout());
        }

        if (data._getSQLType() == SQLType.STORED_PROCEDURE) {
            for (int i = 1, nIndex = 1, nMax = data._getItemSize(); i <= nMax; i++) {
                // Stored procedures require a statement from prepareCall(), since it is cast to
                // CallableStatement for binding.
                nIndex = agent.setIDOValue(conn, (CallableStatement) state, nIndex, data, data._getDataItem(i - 1));
            }

            state.execute();
            // Outputs are read by the caller from the statement, so nothing is returned.
            return null;
        }

        for (int i = 1, nIndex = 1, nMax = data._getItemSize(); i <= nMax; i++) {
            nIndex = agent.setIDOValue(conn, state, nIndex, data, data._getDataItem(i - 1));
        }

        switch (data._getSQLType()) {
        case SELECT:
            return state.executeQuery();
        case INSERT:
        case UPDATE:
        case DELETE:
            return Integer.valueOf(state.executeUpdate());
        case EXECUTE:
            // Per JDBC, execute() returning true means the first result is a ResultSet. Otherwise
            // the update count is returned, which is -1 when there is no result at all.
            return state.execute() ? state.getResultSet() : Integer.valueOf(state.getUpdateCount());
        default:
            // Any other SQL type is rejected with the type name.
            throw ExceptionManager.toJexException("JEXU3000001", String.valueOf(data._getSQLType()));
        }
    }

    /**
     * <pre>
     * Vendor 정보를 설정하고 Transaction 시작 로그 및 Interceptor 시작을 처리한다.
     * </pre>
     * 
     * @param data
     */
    @Override
    protected void executePrefix(JexDataList<?> data) {
        JexContext context = JexContext.getContext(false);

        // Vendor is set on the list even in system mode or without a context.
        if (getVendor() != null) {
            data.setAttribute("vendor", getVendor());
        }

        // Transaction 로그 정보를 초기화한다.
        SystemLoggerManager.initTrscStrLog(data);

        if (context != null && !isSystemMode()) {
            if (context.getInterceptorChain() != null) {
                context.getInterceptorChain().startIDO((JexDataList<JexData>) data);
            }

            SystemLoggerManager.makeTrscStrLog("IDO", data);
            // The depth counter is raised only with a context outside system mode, matching the
            // decrement in executeSuffix().
            context.incrementTrscDepNo();
        }
    }

    /**
     * <pre>
     * Transaction 시작 로그 및 Interceptor 시작을 처리한다.
     * </pre>
     * 
     * @param input
     */
    @Override
    protected void executePrefix(JexData input) {
        JexContext context = JexContext.getContext(false);

        if (context != null && !isSystemMode()) {
            // Incremented under the same condition that executeSuffix() decrements, keeping the
            // depth balanced.
            context.incrementTrscDepNo();

            /** Transaction 로그 정보를 초기화한다. */
            SystemLoggerManager.initTrscStrLog(input);

            if (context.getInterceptorChain() != null) {
                context.getInterceptorChain().startIDO((JexDataInIDO) input);
            }

            SystemLoggerManager.makeTrscStrLog("IDO", input);
        } else {
            /** Transaction 로그 정보를 초기화한다. */
            SystemLoggerManager.initTrscStrLog(input);
        }
    }

    /**
     * <pre>
     * Transaction 종료 로그 및 Interceptor 종료를 처리한다.
     * </pre>
     * 
     * @param time
     * @param input
     * @param result
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void executeSuffix(long time, JexDataList<?> input, Object result) {
        JexContext context = JexContext.getContext(false);

        if (context != null && !isSystemMode()) {
            context.decrementTrscDepNo();

            // Transaction 종료 로그를 출력한다.
            SystemLoggerManager.makeTrscEndLog("IDO", input, result, time);

            if (context.getInterceptorChain() != null) {
                if (result instanceof JexDataList) {
                    JexDataList<JexData> list = (JexDataList<JexData>) result;
                    // An error trace on the result list is passed to the interceptor as the
                    // failure instead of the list.
                    if (DomainUtil.getErrorTrace(list) instanceof Throwable) {
                        context.getInterceptorChain().endIDO((JexDataList<JexData>) input, (Throwable) DomainUtil.getErrorTrace(list));
                    } else {
                        context.getInterceptorChain().endIDO((JexDataList<JexData>) input, list);
                    }
                } else if (result instanceof Throwable) {
                    context.getInterceptorChain().endIDO((JexDataList<JexData>) input, (Throwable) result);
                }
            }
        }
    }

    /**
     * <pre>
     * Transaction 종료 로그 및 Interceptor 종료를 처리한다.
     * </pre>
     * 
     * @param time
     * @param input
     * @param result
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void executeSuffix(long time, JexData input, Object result) {
        JexContext context = JexContext.getContext(false);

        if (context != null && !isSystemMode()) {
            context.decrementTrscDepNo();

            // Transaction 종료 로그를 출력한다.
            SystemLoggerManager.makeTrscEndLog("IDO", input, result, time);

            if (context.getInterceptorChain() != null) {
                if (result instanceof JexData) {
                    JexData data = (JexData) result;
                    // An error trace on the result is passed to the interceptor as the failure
                    // instead of the data.
                    if (DomainUtil.getErrorTrace(data) instanceof Throwable) {
                        context.getInterceptorChain().endIDO((JexDataInIDO) input, (Throwable) DomainUtil.getErrorTrace(data));
                    } else {
                        context.getInterceptorChain().endIDO((JexDataInIDO) input, (JexDataOutIDO) result);
                    }
                } else if (result instanceof JexDataList) {
                    JexDataList<JexData> list = (JexDataList<JexData>) result;
                    if (DomainUtil.getErrorTrace(list) instanceof Throwable) {
                        context.getInterceptorChain().endIDO(input, (Throwable) DomainUtil.getErrorTrace(list));
                    } else {
                        context.getInterceptorChain().endIDO(input, list);
                    }
                } else if (result instanceof Throwable) {
                    context.getInterceptorChain().endIDO((JexDataInIDO) input, (Throwable) result);
                }
            }
        }
    }

    /**
     * <pre>
     * 입력 JexData를 JexDataInIDO Type으로 변환한다.
     * </pre>
     * 
     * @param rule
     * @return JexDataInIDO Type
     */
    protected JexDataInIDO toJexDataInIDO(JexData rule) {
        return (JexDataInIDO) rule;
    }

    /**
     * <pre>
     * 입력 JexData를 JexDataOutIDO Type으로 변환한다.
     * </pre>
     * 
     * @param rule
     * @return JexDataOutIDO Type
     */
    protected JexDataOutIDO toJexDataOutIDO(JexData rule) {
        return (JexDataOutIDO) rule;
    }
}
