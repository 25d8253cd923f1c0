/*
 * Abstract base for IMO connections. It picks a concrete connection by the spec's resource target,
 * reads echo settings from the spec, and runs each single or list request through the subclass's
 * executeImpl or executeListImpl. In echo mode, a single request can instead be answered from a
 * JSON file. Failures are not thrown; they become error data in the result. The connection is
 * closed after every call. createInstance calls setTransactionType and then initiation, so a
 * subclass built any other way must call initiation itself before executing.
 */
package jex.resource.cci.imo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Properties;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataLinkedList;
import jex.data.impl.imo.JexDataIMO;
import jex.data.impl.imo.JexDataInIMO;
import jex.data.impl.imo.JexDataOutIMO;
import jex.enums.JexTransactionType;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.SystemLoggerManager;
import jex.resource.ResourceSpec;
import jex.resource.cci.AbstractJexConnection;
import jex.resource.cci.imo.http.IMOHttpConnection;
import jex.resource.cci.imo.parser.IJexParser;
import jex.resource.cci.imo.parser.JexParserConfig;
import jex.resource.cci.imo.parser.impl.JexIMOParser;
import jex.resource.cci.imo.socket.IMOSocketConnection;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.ExceptionManager;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StreamUtil;
import jex.util.StringUtil;

public abstract class IMOConnection extends AbstractJexConnection {
    protected static JexLogger LOG = JexLogFactory.getLogger(IMOConnection.class);

    /**
     * Attribute names read from the resource spec. The parser key is the one createParser looks up
     * by its literal value.
     */
    public static final String KEY_PARSER = "parser";
    public static final String KEY_SOURCE_CHARSET = "sourcecharset";
    public static final String KEY_TARGET_CHARSET = "targetcharset";
    public static final String KEY_LENGTH_CHECK = "lengthcheck";
    public static final String KEY_REMOVE_PADDING = "removepadding";
    public static final String KEY_CHECK_ERROR = "checkerror";

    /**
     * Echo settings: echomode turns on file-based replies, echofilepath is the folder that holds
     * them, echonotfile is a properties file listing ids to exclude, and echotime is a wait in
     * milliseconds.
     */
    public static final String KEY_ECHO_MODE = "echomode";
    public static final String KEY_ECHO_FILE_PATH = "echofilepath";
    public static final String KEY_ECHO_NOT_FILE_LIST = "echonotfile";
    public static final String KEY_ECHO_Time = "echotime";

    public static IMOConnection createInstance(ResourceSpec spec, JexTransactionType trtype) {
        IMOConnection result = null;
        // The target is matched without regard to case. ejb, rmi, soap and web fall through with
        // result left null, so the caller gets null rather than an exception. Only an unknown
        // target, or user without a user class, throws JEXR0000001.
        if ("http".equalsIgnoreCase(spec.getResourceTarget())) {
            result = new IMOHttpConnection(spec);
        } else if ("socket".equalsIgnoreCase(spec.getResourceTarget())) {
            result = new IMOSocketConnection(spec);
        } else if ("ejb".equalsIgnoreCase(spec.getResourceTarget())
                || "rmi".equalsIgnoreCase(spec.getResourceTarget())
                || "soap".equalsIgnoreCase(spec.getResourceTarget())
                || "web".equalsIgnoreCase(spec.getResourceTarget())) {
          // these targets are not supported; no connection is created
        } else if ("user".equalsIgnoreCase(spec.getResourceTarget()) && spec.getUserClass() != null) {
            try {
                // The user class must have a constructor taking a ResourceSpec. Any reflection or
                // constructor failure is wrapped as JEXR0000001 with the spec id.
                result = (IMOConnection)spec.getUserClass().getConstructor(ResourceSpec.class).newInstance(spec);
            } catch (Throwable e) { throw ExceptionManager.toJexRuntimeException("JEXR0000001", e, spec.getId()); }
        } else { throw ExceptionManager.toJexRuntimeException("JEXR0000001", spec.getId()); }

        // Only a created connection is set up, and setTransactionType runs before initiation.
        if (result != null) {
            result.setTransactionType(trtype);
            result.initiation();
        }
        return result;
    }

    public IMOConnection(ResourceSpec spec) {
        this(spec, null);
    }

    public IMOConnection(ResourceSpec spec, JexTransactionType trtype) {
        super(spec, trtype);
    }

    private String _strId = null;

    private boolean _bEchoMode = false;

    private String _strEchoFilePath = null;

    private String _strEchoNotFileList = null;

    private int _nEchoTime = -1;

    private java.util.Properties _propEchoNotList = null;

    private long _lTime = 0l;

    protected void initiation() {
        // A spec with a blank or missing id is rejected before any field is set.
        if (getSpec() == null || StringUtil.isBlank(getSpec().getId())) { throw ExceptionManager.toJexRuntimeException("JEXR0000001"); }
        this._strId = getSpec().getId();
        this._bEchoMode = JexUtil.toBoolean(getSpec().getAttribute(KEY_ECHO_MODE), false);
        this._strEchoFilePath = getSpec().getAttribute(KEY_ECHO_FILE_PATH);
        this._strEchoNotFileList = getSpec().getAttribute(KEY_ECHO_NOT_FILE_LIST);
        // A missing or unparsable echotime gives -1, which makes loadEchoData skip the wait.
        this._nEchoTime = JexUtil.toInt(getSpec().getAttribute(KEY_ECHO_Time), -1);
        // Echo mode stays on only when a file path is also set. For example, echomode=true with no
        // echofilepath leaves it false.
        this._bEchoMode = this._bEchoMode && (_strEchoFilePath != null);

        if (LOG.isDebug()) {
            LOG.debug("JexIMOConnection :: " + getSpec().getAttribute());
            LOG.debug("JexIMOConnection :: id :: " + this._strId);
            LOG.debug("JexIMOConnection :: echomode :: " + this._bEchoMode);
            LOG.debug("JexIMOConnection :: echofilepath :: " + this._strEchoFilePath);
            LOG.debug("JexIMOConnection :: echonotfile :: " + this._strEchoNotFileList);
            LOG.debug("JexIMOConnection :: echotime :: " + this._nEchoTime);
        }
    }

    public boolean isEchoMode() { return this._bEchoMode; }

    /**
     * IMO에서 처리 가능한 데이터 타입으로 변환에 사용될 Parser 설정
     * @deprecated createParser(JexDataIMO input)
     * @see createParser(JexDataIMO input)
     */
    @Deprecated
    protected IJexParser createParser() throws IOException { return createParser(null); }

    protected IJexParser createParser(JexDataIMO input) throws IOException {
        IJexParser parser = null;
        // The parser class is looked up by name and instantiated reflectively. A failure is only
        // logged, and the code falls back to JexIMOParser.
        if (getSpec().getAttribute("parser") != null) {
            try {
                parser = (IJexParser)JexSystemClassManager.getClass(getSpec().getAttribute("parser")).newInstance();
            } catch(java.lang.Exception e) { LOG.error(e); }
        }
        if (parser == null) { parser = new JexIMOParser(); }

        parser.setJexPaserConfig(JexParserConfig.parserConfig(getSpec().getId(), getSpec().getAttribute()));
        // For push transactions, the parser is stored on the input under the IJexParser class name
        // so later steps can find it.
        if (input != null && DomainUtil.isPushTransaction(input)) { input.setAttribute(IJexParser.class.getName(), parser); }
        return parser;
    }

    /**
     * ECHO 대상 확인
     * @param data
     * @return
     */
    protected boolean checkEchoList(JexData data) {
        // The default is true: any id is echoed unless the exclusion file exists and names it, and
        // read errors keep that default.
        boolean result = true;
        if (this._strEchoNotFileList != null) {
            File file = null;
            InputStream input = null;
            try {
                file = new File(this._strEchoNotFileList);
                if (file.exists()) {
                    // The exclusion list is reloaded only when the file's modification time
                    // differs from the cached one in _lTime, so repeated calls reuse the loaded
                    // Properties.
                    if (file.lastModified() != this._lTime) {
                        input = new FileInputStream(file);
                        if (this._propEchoNotList == null) { this._propEchoNotList = new java.util.Properties(); }
                        this._propEchoNotList.clear();
                        this._propEchoNotList.load(input);
                        if (LOG.isDebug()) { LOG.debug("::" + this._propEchoNotList); }
                        this._lTime = file.lastModified();
                    }
                    // The id is matched with indexOf, so it counts as excluded if it appears
                    // anywhere inside the LIST value. With no LIST key, the empty default matches
                    // nothing.
                    if (this._propEchoNotList.getProperty("LIST", "").indexOf(data._getId()) > -1) { result = false; }
                }
            } catch(Exception e) {
                if (LOG.isError()) { LOG.error(e); }
            } finally {
                if (input != null) { try { input.close(); } catch(Exception ee) {}; }
            }
        }
        return result;
    }

    protected JexData loadEchoData(JexData data) {
        // An excluded id returns null, which makes _execute fall back to the real call.
        if (!checkEchoList(data)) { return null; }
        File file = null;
        InputStream input = null;
        JexData result = null;
        try {
            if (data.getAttribute("_ECHO_") != null) {
                // The file name includes the _ECHO_ attribute when one is present. For example, id
                // A01 with _ECHO_ 2 reads ECHO.A01_2.json from the echo folder, and without it
                // reads ECHO.A01.json.
                file = new File(this._strEchoFilePath, "ECHO." + data._getId() + "_" + data.getAttribute("_ECHO_")+ ".json");
            } else {
                file = new File(this._strEchoFilePath, "ECHO." + data._getId() + ".json");
            }
            if (file.exists()) {
                input = new FileInputStream(file);
                byte[] buff = StreamUtil.loadStream(input, -1);
                // An empty file or an empty JSON object returns null, so the real call is made
                // instead.
                if (buff == null || buff.length < 1) { return null; }
                JSONObject json = JSONObject.fromObject(new String(buff));
                if (json == null || json.size() < 1) { return null; }
                // The reply is built as the input's reverse data and filled from the JSON map.
                result = data.createReverseData();
                DomainUtil.setMap2JexData(result, json);

                if (LOG.isDebug()) {
                    LOG.debug("===============================================================================\n"
                            + " ECHO FILE :: " + file.getAbsolutePath() + "\n" 
                            + "===============================================================================\n"
                            + " ECHO WAIT TIME :: " + this._nEchoTime + "\n" 
                            + "===============================================================================\n"
                            + " SEND DATA :: " + DomainUtil.toJSONString(data) + "\n" 
                            + "===============================================================================\n"
                            + " ECHO DATA :: " + new String(buff) + "\n" 
                            + "===============================================================================");
                }
            } else {
                if (LOG.isDebug()) { LOG.debug("echo file not exists :: " + file.getAbsolutePath()); }
                return null;
            }

            if (this._nEchoTime > 0) {
                // Waits on this object's monitor for echotime milliseconds to delay the echo
                // reply. An interrupt or other throwable just ends the wait early.
                synchronized (this) { try { this.wait(this._nEchoTime); } catch (Throwable e) {} }
            }
        } catch (Exception e) {
            if (LOG.isError()) { LOG.error(e); }
        } finally {
            if (input != null) { try { input.close(); } catch(Exception ee) {}; }
        }
        return result;
    }

    /**
     * IMO Data Interface Method
     */
    protected JexData _execute(JexData data) throws JexException {
        JexData result = null;
        try {
            if (LOG.isDebug()) { LOG.debug("Send JSON :: " + isEchoMode() + "::" + DomainUtil.toJSONString(data)); } 
            // Echo data is tried only in echo mode. A null from loadEchoData, whether excluded,
            // missing, empty or failed, sends the request through executeImpl.
            if (!isEchoMode() || (result = loadEchoData(data)) == null) { result = executeImpl(data); }

            if (LOG.isDebug()) { LOG.debug("Receive JSon : " + DomainUtil.toJSONString(result)); }
        } catch(Throwable e) {
            if (LOG.isError()) { LOG.error(e); }
            // The exception is unwrapped first so that the classification below sees the
            // underlying cause.
            e = ExceptionManager.getOriginalException(e);
            result = data.createReverseData();
            // IJexExceptionInfo keeps its own code and message. UnknownHostException is tested
            // before IOException because it is a subclass of it and would otherwise get
            // JEXN3000001. Anything else becomes JEXS0000000.
            if (e instanceof IJexExceptionInfo) {
                IJexExceptionInfo je = (IJexExceptionInfo)e;
                DomainUtil.setErrorData(result, je.getCode(), je.getMessage(), e);
            } else if(e instanceof UnknownHostException) {
                DomainUtil.setErrorData(result, "JEXN0000001", null, e);
            } else if(e instanceof IOException) {
                DomainUtil.setErrorData(result, "JEXN3000001", null, e);
            } else { DomainUtil.setErrorData(result, "JEXS0000000", null, e); }
        } finally {
            // Runs on success and on error alike, so the input is linked to its output whenever
            // both have the IMO in and out types.
            if (data instanceof JexDataInIMO && result instanceof JexDataOutIMO) {
                JexDataInIMO ind = (JexDataInIMO)data;
                JexDataOutIMO outd = (JexDataOutIMO)result;
                ind._setReverseData(outd);
            }
            // The connection is closed after every call, and close failures are ignored so they
            // cannot replace the result.
            try { close(); } catch(Throwable e) {}
        }

        return result;
    }

    protected JexData _execute(JexData data, boolean throwErr) throws JexException, JexBIZException {
        JexData result = _execute(data);
        // With throwErr set, an error result, including one built from a caught exception, is
        // raised as JexBIZException carrying that result.
        if (throwErr && DomainUtil.isError(result)) { throw new JexBIZException(result); }
        return result;
    }

    /**
     * IMO Data Interface Method
     */
    protected JexDataList<JexData> _executeList(JexData data) throws JexException {
        JexDataList<JexData> result = null;
        try {
            if (LOG.isDebug()) { LOG.debug("Send JSON :: " + DomainUtil.toJSONString(data)); } 
            // The list path does not use echo files and always calls executeListImpl.
            result = executeListImpl(data);

            if (LOG.isDebug()) { LOG.debug("Receive JSon : " + result); }
        } catch(Throwable e) {
            if (LOG.isError()) { LOG.error(e); }
            // On failure, an empty linked list carries the error. Exceptions are classified as
            // thrown, without unwrapping and without an IJexExceptionInfo branch, so such
            // exceptions get JEXS0000000.
            result = new jex.data.impl.JexDataLinkedList();
            if (e instanceof UnknownHostException) {
                DomainUtil.setErrorData(result, "JEXN0000001", null, e);
            } else if(e instanceof IOException) {
                DomainUtil.setErrorData(result, "JEXN3000001", null, e);
            } else { DomainUtil.setErrorData(result, "JEXS0000000", null, e); }
        } finally { try { close(); } catch(Throwable e) {} }

        return result;
    }

    protected JexDataList<JexData> _executeList(JexData data, boolean throwErr) throws JexException, JexBIZException {
        JexDataList<JexData> result = _executeList(data);
        if (throwErr && DomainUtil.isError(result)) { throw new JexBIZException(result); }
        return result;
    }

    protected JexDataList<JexData> _executeBatch(JexDataList<JexData> list) throws JexException {
        // Batch execution is not offered by this connection type and always throws JEXU3000003.
        throw ExceptionManager.toJexRuntimeException("JEXU3000003");
    }

    /**
     * resource is transaction resource
     * @return
     */
    public boolean isTransaction() throws JexException { return false; }

    protected void executePrefix(JexDataList<?> data) { SystemLoggerManager.initTrscStrLog(data); }

    protected void executePrefix(JexData data) {
        // Depth and interceptor handling happen only when a context is returned; otherwise only
        // the transaction log is initialised.
        JexContext context = JexContext.getContext(false);
        if (context != null) {
            // The depth increment here is undone by the decrement in executeSuffix, so the two
            // must stay paired.
            context.incrementTrscDepNo();
            SystemLoggerManager.initTrscStrLog(data);
            // When an interceptor chain exists, data is cast to JexDataInIMO, so other JexData
            // types would fail here.
            if (context.getInterceptorChain() != null) { context.getInterceptorChain().startIMO((JexDataInIMO)data); } 
            SystemLoggerManager.makeTrscStrLog("IMO", data);
        } else { SystemLoggerManager.initTrscStrLog(data); }
    }

    protected void executeSuffix(long time, JexDataList<?> input, Object result) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void executeSuffix(long time, JexData input, Object result) {
        try {
            JexContext context = JexContext.getContext(false);
            if (context != null) {
                context.decrementTrscDepNo();
                SystemLoggerManager.makeTrscEndLog("IMO", input, result, time);
                if (context.getInterceptorChain() != null) {
                    if (result instanceof JexDataOutIMO) {
                        context.getInterceptorChain().endIMO((JexDataInIMO)input, (JexDataOutIMO)result);
                    } else if (result instanceof JexDataList) {
                        context.getInterceptorChain().endIMO((JexDataInIMO)input, (JexDataList)result);
                    } else if (result instanceof Throwable) {
                        context.getInterceptorChain().endIMO((JexDataInIMO)input, (Throwable)result);
                    }
                }
            }
        } catch (Throwable t) { if (LOG.isError()) { LOG.error(t); } }
    }

    public void commit() throws JexException {}

    public void rollback() throws JexException {}

    // 애플리케이션 트랜잭션 선언에 의해 연결이 들어오면 Resource Manager로부터 호출되는 메소드
    protected void _beginTransaction() throws JexException { }

    protected void _endTransaction() throws JexException { }

    /**
     * 실제 리소스가 종료되었을때 시스템 내부에서 호출하는 메소드
     */
    protected void _close() throws IOException { }

    /**
     * Subclasses perform the real single-record exchange here. Anything they throw is turned into
     * error data by _execute.
     */
    protected abstract JexData executeImpl(JexData data) throws Throwable;

    protected abstract JexDataList<JexData> executeListImpl(JexData data) throws Throwable;
}
