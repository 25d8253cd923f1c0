/*
 * Produces sequence numbers by running a database request whose output field NOGT_SEQ holds the
 * next value. The constructor reads date and time formats and either an SQL definition (sqlId) or
 * an IDO ID (idoId) from the attributes, then prepares one default request. Further requests, one
 * per sub ID, are created on first use and cached. Each getStringSeq call refreshes the date,
 * time, update and start fields the request declares, opens a system IDO connection, executes,
 * turns any error into a runtime exception and closes the connection. The base class then bounds
 * and formats the returned text.
 */
package jex.util.seq.impl;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.data.JexData;
import jex.data.ido.SQLType;
import jex.data.impl.ido.JexDataIDO;
import jex.data.item.DataItemForIDO;
import jex.data.loader.JexDataCreator;
import jex.exception.JexRuntimeException;
import jex.resource.cci.JexConnection;
import jex.resource.cci.SystemConnectionManager;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.ExceptionManager;
import jex.util.DomainUtil;
import jex.util.StringUtil;
import jex.util.date.DateTime;
import jex.util.seq.Sequence;
import jex.util.seq.impl.ido.DJEX_NGMG_P_A_FIn;

/***************************************************************************************************
 * DBMS 기능을 이용해서 시퀀스를 생성한다.
 **************************************************************************************************/
public class SeqForDBFunction extends Sequence {

    /** DATE */
    private String _strPvdate = null;

    /** TIME */
    private String _strPvtime = null;

    /** SQL */
    private String _strSQL = null;

    /** SQL Type */
    private SQLType _sqlType = SQLType.STORED_PROCEDURE;

    /** IDO ID */
    private String _strIDOId = null;

    /** JexData Cache */
    private ConcurrentHashMap<String, JexData> _pools = new ConcurrentHashMap<String, JexData>();

    /** Input Data Items */
    private DataItemForIDO[] _dataIn = null;

    /** Output Data Items */
    private DataItemForIDO[] _dataOut = null;

    /** Default Marker */
    private static final String DEFAULT = "__DEFAULT__";

    /***********************************************************************************************
     * 생성자
     * 
     * @param id 시퀀스 ID
     * @param resource 시퀀스 제공 장소 ID
     * @param length 시퀀스 길이
     * @param max 시퀀스 최대값
     * @param att
     **********************************************************************************************/
    public SeqForDBFunction(String id, String resource, int length, int max, int startSeq, Map<String, String> att) {

        // The base constructor runs before this class's field initializers, so _pools and _sqlType
        // get their values only after it returns, before the body below.
        super(id, resource, length, max, startSeq, att);

        if (getAttribute() != null) {
            // pvdate wins over date when both are set; with neither, no date format is kept and
            // NOGT_DT is removed from each request.
            if (!StringUtil.isBlank(getAttribute().get("pvdate"))) {
                _strPvdate = getAttribute().get("pvdate");
            }
            else if (!StringUtil.isBlank(getAttribute().get("date"))) {
                _strPvdate = getAttribute().get("date");
            }

            if (!StringUtil.isBlank(getAttribute().get("pvtime"))) {
                _strPvtime = getAttribute().get("pvtime");
            }
            else if (!StringUtil.isBlank(getAttribute().get("time"))) {
                _strPvtime = getAttribute().get("time");
            }

            String strTmp = getAttribute().get("sqlId");

            // sqlId takes precedence: when it is set, idoId is ignored and the request is built
            // from the loaded SQL.
            if (!StringUtil.isBlank(strTmp)) {
                loadSQL(strTmp);
            }
            else {
                strTmp = getAttribute().get("idoId");

                if (!StringUtil.isBlank(strTmp)) {
                    _strIDOId = strTmp;
                }
            }
        }

        // Must come after the attribute handling, since createJexData reads _strIDOId and the
        // loaded SQL; the default request gets the plain sequence ID as NOGT_ID.
        JexData dbin = createJexData(getId());

        _pools.put(DEFAULT, dbin);
    }

    /***********************************************************************************************
     * 시퀀스 채번을 위한 SQL 을 로딩한다.
     * 
     * @param id
     **********************************************************************************************/
    private void loadSQL(String id) {
        // Reads the SQL text and type from sequence/sql/<id>, then builds the input and output
        // item arrays from its in and out children.
        _strSQL = JexSystemConfig.get("sequence/sql/" + id, "sql");
        String strTmp = JexSystemConfig.get("sequence/sql/" + id, "type");
        SQLType sqlType = null;

        if (!StringUtil.isBlank(strTmp)) {
            try {
                // The type text must match an SQLType constant name exactly; any failure leaves
                // sqlType null so the guess below applies.
                sqlType = SQLType.valueOf(strTmp);
            }
            catch (Throwable e) {
            }
        }

        // Without a usable type, SQL containing SELECT in any letter case is treated as a query,
        // and anything else as a stored procedure.
        if (sqlType == null) {
            strTmp = _strSQL.toUpperCase();

            if (strTmp.indexOf("SELECT") != -1) {
                _sqlType = SQLType.SELECT;
            }
            else {
                _sqlType = SQLType.STORED_PROCEDURE;
            }
        }
        else {
            _sqlType = sqlType;
        }

        List<String> list = JexSystemConfig.keys("sequence/sql/" + id + "/in");
        List<DataItemForIDO> items = new LinkedList<DataItemForIDO>();

        if (list != null) {
            Map<String, String> map = null;

            for (String s : list) {
                map = JexSystemConfig.getAttributes("sequence/sql/" + id + "/in/" + s);

                // An item without its own id attribute takes its configuration key as the id.
                if (map.get("id") == null) {
                    map.put("id", s);
                }

                items.add(DomainUtil.parseIDODataItem(map));
            }
        }

        // The arrays are empty, not null, when no in or out items are configured; the list is
        // cleared so it can be reused for the output items.
        _dataIn = items.toArray(new DataItemForIDO[items.size()]);
        items.clear();
        list = JexSystemConfig.keys("sequence/sql/" + id + "/out");

        if (list != null) {
            Map<String, String> map = null;

            for (String s : list) {
                map = JexSystemConfig.getAttributes("sequence/sql/" + id + "/out/" + s);

                if (map.get("id") == null) {
                    map.put("id", s);
                }

                items.add(DomainUtil.parseIDODataItem(map));
            }
        }

        _dataOut = items.toArray(new DataItemForIDO[items.size()]);
    }

    /***********************************************************************************************
     * DATE
     **********************************************************************************************/
    public String getDateFormat() {
        return _strPvdate;
    }

    /***********************************************************************************************
     * TIME
     **********************************************************************************************/
    public String getTimeFormat() {
        return _strPvtime;
    }

    /***********************************************************************************************
     * JexData 생성 및 반환
     **********************************************************************************************/
    protected JexData getJexData(String subId) {

        // A null subId selects the default request built in the constructor.
        if (subId == null) {
            return _pools.get(DEFAULT);
        }

        // For a sequence ID "ORDER" and subId "A", the request is cached under "ORDER_A", which
        // also becomes its NOGT_ID value.
        String strId = getId() + "_" + subId;
        JexData result = _pools.get(strId);

        if (result == null) {
            result = createJexData(strId);
            _pools.put(strId, result);
        }

        return result;
    }

    /***********************************************************************************************
     * SQL 반환
     **********************************************************************************************/
    protected String getSQL() {
        return _strSQL;
    }

    /***********************************************************************************************
     * Input DataItem
     **********************************************************************************************/
    protected DataItemForIDO[] getInputDataItem() {
        return _dataIn;
    }

    /***********************************************************************************************
     * Output DataItem
     **********************************************************************************************/
    protected DataItemForIDO[] getOutputDataItem() {
        return _dataOut;
    }

    /***********************************************************************************************
     * SQL Type
     **********************************************************************************************/
    protected SQLType getSQLType() {
        return _sqlType;
    }

    /***********************************************************************************************
     * GetSeq 수행을 위한 JexData 생성
     * 
     * @param nogtId
     **********************************************************************************************/
    protected JexData createJexData(String nogtId) {
        JexDataIDO result = null;

        // An IDO ID, when configured, replaces the SQL-based request entirely; otherwise the
        // request is built from the SQL, its type and the in and out items.
        if (_strIDOId != null) {
            result = JexDataCreator.createIDOData(_strIDOId);
        }
        else {
            result = new DJEX_NGMG_P_A_FIn(getSQL(), getSQLType(), getInputDataItem(), getOutputDataItem());
        }

        // Every request is aimed at the configured resource.
        result._setTarget(getResource());

        // NOGT_ID is filled only when the request declares that field.
        if (result.hasField("NOGT_ID")) {
            result.put("NOGT_ID", nogtId);
        }

        return result;
    }

    /***********************************************************************************************
     * 시퀀스 생성 및 반환
     **********************************************************************************************/
    @Override
    public String getStringSeq() {
        return getSeq(getJexData(null));
    }

    /***********************************************************************************************
     * 시퀀스 생성 및 반환
     **********************************************************************************************/
    @Override
    public String getStringSeq(String subId) {
        return getSeq(getJexData(subId));
    }

    /***********************************************************************************************
     * 시퀀스 생성
     * 
     * @param dbin
     **********************************************************************************************/
    private String getSeq(JexData dbin) {
        // The cached request object is changed in place on each call before it is executed.
        JexConnection con = null;

        try {
            if (dbin.hasField("NOGT_DT")) {
                if (!StringUtil.isBlank(getDateFormat())) {
                    // The current date or time, in the configured pattern, is written on every
                    // call; without a pattern the field is removed from the request instead.
                    dbin.put("NOGT_DT", DateTime.getInstance().getDate(getDateFormat()));
                }
                else {
                    dbin.remove("NOGT_DT");
                }
            }

            if (dbin.hasField("NOGT_TM")) {
                if (!StringUtil.isBlank(getTimeFormat())) {
                    dbin.put("NOGT_TM", DateTime.getInstance().getDate(getTimeFormat()));
                }
                else {
                    dbin.remove("NOGT_TM");
                }
            }

            if (dbin.hasField("NOGT_UPDATE")) {
                // Set to the fixed value 1 whenever the request declares NOGT_UPDATE.
                dbin.put("NOGT_UPDATE", 1);
            }

            if (dbin.hasField("STR_SEQ")) {
                // Passes the base class start number, which is at least 1.
                dbin.put("STR_SEQ", getStartSeq());
            }

            // A new connection is opened for each call and closed in the finally block.
            con = SystemConnectionManager.createSystemIDOConnection();

            JexData out = con.execute(dbin);

            // An error result is rethrown as its recorded Throwable when there is one, and
            // otherwise as a JexRuntimeException carrying the error code.
            if (DomainUtil.isError(out)) {
                Throwable t = DomainUtil.getErrorTrace(out);

                if (t != null) throw t;

                throw new JexRuntimeException(DomainUtil.getErrorCode(out));
            }

            // This text is then converted, wrapped to the max and formatted by Sequence.
            return out.getString("NOGT_SEQ");
        }
        catch (Throwable e) {
            // Every failure, including those thrown above, leaves as the runtime exception that
            // ExceptionManager builds from it.
            throw ExceptionManager.toJexRuntimeException(e);
        }
        finally {
            if (con != null) {
                try {
                    // Errors while closing are ignored, so they cannot replace the result or the
                    // original exception.
                    con.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    @Override
    public String toString() {

        // Adds the date, time, SQL and SQL type below the base settings dump.
        StringBuilder result = new StringBuilder();
        result.append(super.toString());
        result.append("========================================================================").append("\n");
        result.append("|                          DB FunctionOption                           |").append("\n");
        result.append("========================================================================").append("\n");
        result.append("| Date      |").append(getDateFormat()).append("\n");
        result.append("| Time      |").append(getTimeFormat()).append("\n");
        result.append("| SQL       |").append(getSQL()).append("\n");
        result.append("| SQL Type  |").append(getSQLType()).append("\n");
        result.append("========================================================================").append("\n");
        return result.toString();
    }

}
