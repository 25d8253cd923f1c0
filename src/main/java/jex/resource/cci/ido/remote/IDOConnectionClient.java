/*
 * Sends IDO requests to a remote server and turns the JSON replies back into JexData. The
 * constructor reads the "adapter" attribute into a send type and a list of adapter ids. Each
 * _execute, _executeList and _executeBatch call builds one request with createRequest and passes
 * it to execute once per id, stopping at the first error reply. execute sends over HTTP only for
 * the http type and over a socket for every other type, and it resends once after uploading the
 * service input when the server reports the IDO as not found. The transaction and close hooks do
 * nothing, while executePrefix and executeSuffix feed the interceptor chain and transaction logs
 * unless there is no context or system mode is on.
 */
package jex.resource.cci.ido.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataLinkedList;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.impl.ido.JexDataOutIDO;
import jex.enums.JexTransactionType;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.SystemLoggerManager;
import jex.resource.ResourceSpec;
import jex.resource.cci.AbstractJexConnection;
import jex.resource.net.http.HttpClientAdapter;
import jex.resource.net.http.HttpClientManager;
import jex.resource.net.http.HttpParameter;
import jex.resource.net.http.HttpResult;
import jex.resource.net.socket.JexResourceSocket;
import jex.resource.net.socket.JexSocketCreator;
import jex.resource.net.socket.JexSocketFactory;
import jex.sys.ErrorManager;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StreamUtil;
import jex.util.base64.Base64;

/**
 * <pre>
 * IDO Remote Client. 클라이언트관점에서 사용시 
 * </pre>
 */
public class IDOConnectionClient extends AbstractJexConnection
{
    private static JexLogger                      LOG   = JexLogFactory.getLogger(IDOConnectionClient.class);

    /** adapter 설정 키 (type/id 형식) */
    public static final String                    KEY_ADAPTER            = "adapter";

    /** Http protocol 사용하는 경우*/
    public static final int                       TYPE_HTTP             = 1;

    /** Socket 사용하는 경우 */
    public static final int                       TYPE_SOCKET           = 2;

    /** Agent */
    public static final int                       TYPE_AGENT          = 4;

    /** client type */
    private int                                   _nSendType = TYPE_SOCKET;

    /** adapter id 목록 */
    private String[]                              _strIds = null;

    public IDOConnectionClient(ResourceSpec spec, JexTransactionType trtype)
    {
        super(spec, trtype);
        // The attribute has the form type/id[,id...], for example "http/a, b", which gives type
        // http and ids {"a","b"} once they are trimmed below. A value without '/' makes indexOf
        // return -1, and substring then throws.
        String strTmp = spec.getAttribute(KEY_ADAPTER);
        
        int nIndex = strTmp.indexOf('/');
        String strType = strTmp.substring(0, nIndex);
        String strId = strTmp.substring(nIndex + 1);
        
        // The type match ignores case, and any type other than http or agent falls back to socket.
        if ("http".equalsIgnoreCase(strType))
            _nSendType = TYPE_HTTP;
        else if("agent".equalsIgnoreCase(strType))
            _nSendType = TYPE_AGENT;
        else
            _nSendType = TYPE_SOCKET;
        
        _strIds = strId.split(",");
        
        for (int i = 0; i < _strIds.length; i++) 
            _strIds[i] = _strIds[i].trim();
        
    }

    /**
     * return communication method - 1 : HTTP, 2 : Socket, 4 : Agent
     */
    public int getAdapterType()
    {
        // Agent (4) is reported here, but execute only tests for HTTP, so agent traffic goes
        // through executeSocket.
        return _nSendType;
    }

    /**
     * adapter id 목록
     */
    public String[] getAdapterId()
    {
        // Returns the field array itself, so changing its elements changes the ids that later
        // executions contact.
        return _strIds;
    }

    /**
     * Commit and rollback do nothing because the remote call holds no local transaction state.
     */
    public void commit() throws JexException
    {

    }

    public void rollback() throws JexException
    {

    }

    @Override
    protected void _beginTransaction() throws JexException
    {

    }

    @Override
    protected void _endTransaction() throws JexException
    {

    }

    @Override
    protected void _close() throws IOException
    {

    }
    
    /**
     * <pre>
     *  adapter 유형에 따라 JSON 데이터 전송  
     * </pre>
     * @param json 전송할 데이터 
     */
    protected JSONObject execute(String id, JexData input, JSONObject json)
    {

        JSONObject result = null;
        // Runs at most two passes. If the first reply reports IDO-not-found, the service input is
        // uploaded, and if the upload succeeds, continue resends the original request. If the
        // second pass is not found again, the upload reply is what finally gets returned.
        for (int i = 0; i < 2; i++)
        {
            try
            {
                if (getAdapterType() == TYPE_HTTP)
                    result = executeHttp(id, json);
                else
                    result = executeSocket(id, json);
    
                if (result.getBoolean(IDORemoteServiceManager.KEY_IS_ERROR))
                {
                    String strErrorCode = result.getString(IDORemoteServiceManager.KEY_ERROR_CODE);
    
                    if (IDORemoteServiceManager.VALUE_CODE_IDO_NOTFOUND.equals(strErrorCode))
                    {// IDO가 없는경우 재요청
    
                        JSONObject jsonFile = new JSONObject();
                        InputStream in = null;
    
                        try
                        {
                            in = input._getServiceInfo().getServiceInputStream();
                            // With no service input stream to upload, the original not-found reply
                            // is returned as is.
                            if (in == null)
                                return result;
    
                            // Reads the whole service input into memory so it can be
                            // Base64-encoded into the upload message.
                            byte[] buff = StreamUtil.loadByte(in, -1);
    
                            jsonFile.put(IDORemoteServiceManager.KEY_IDO_ID, input._getId());
                            // The upload reuses the not-found code as its request type, together
                            // with the IDO id and the encoded file.
                            jsonFile.put(IDORemoteServiceManager.KEY_TYPE, IDORemoteServiceManager.VALUE_CODE_IDO_NOTFOUND);
                            jsonFile.put(IDORemoteServiceManager.KEY_INPUT, Base64.encodeBuffer(buff));
    
                            if (getAdapterType() == TYPE_HTTP)
                                result = executeHttp(id, jsonFile);
                            else
                                result = executeSocket(id, jsonFile);
    
                            if (result.getBoolean(IDORemoteServiceManager.KEY_IS_ERROR))
                                return result;
                            else
                                continue;
    
                        }
                        finally
                        {
                            // Runs on both the return and the continue path, so the input stream
                            // is closed before the next pass.
                            JexUtil.close(in);
                            in = null;
                        }
                    }
                }
                return result;
            } catch(Throwable t)
            {
                // Every failure, including an unreachable adapter or a non-200 HTTP status,
                // becomes an error reply carrying the Jex error code and message instead of being
                // thrown. Callers must therefore test KEY_IS_ERROR.
                if (LOG.isError())
                    LOG.error(t);
                
                result = new JSONObject();
                result.put(IDORemoteServiceManager.KEY_IS_ERROR, true);
                result.put(IDORemoteServiceManager.KEY_ERROR_CODE, ErrorManager.getJexErrorCode(t));
                result.put(IDORemoteServiceManager.KEY_ERROR_MSG, ErrorManager.getJexErrorMessage(t));
                return result;
            }
        }
        return result;
    }
    
    /**
     * <pre>
     * HTTP 프로토콜을 통해 IDORemote Server 에 JSON 전송
     * </pre>
     */
    protected JSONObject executeHttp(String id, JSONObject json) throws IOException, JexException
    {
        HttpClientAdapter client = HttpClientManager.getHttpClientAdapter(id, false);

        HttpResult httpResult = null;
        try
        {
            HttpParameter param = new HttpParameter();
            param.setCharSet("UTF-8");
            // The whole request travels as a single UTF-8 form parameter named _JSON_.
            param.setParameter("_JSON_", json.toString());
            
            httpResult = client.execute(param);
            
            // Any status other than 200 throws, and execute turns that into an error reply.
            if (httpResult.getResponseCode() != 200)
                throw new JexException("JEXN3000001", "Code : " + httpResult.getResponseCode());
            
            String strResult = httpResult.getResultString();
            // Trims the body and skips its first 8 characters before parsing. A body shorter than
            // 8 characters after trimming makes substring throw.
            return JSONObject.fromObject(strResult.trim().substring(8));
            
        }finally
        {
            if (httpResult != null)
            {
                try
                {
                    // Close failures are swallowed so they cannot replace the parsed result or the
                    // exception already in flight.
                    httpResult.close();
                    httpResult = null;
                } catch (Throwable ignore)
                {}
            }
        }
        
    }

    /**
     * <pre>
     * Socket 프로토콜을 통해 IDORemote Server 에 JSON 전송
     * </pre>
     */
    protected JSONObject executeSocket(String id, JSONObject json) throws IOException
    {
        JexSocketCreator creator = null;
        JexResourceSocket socket = null;
        
        InputStream in = null;
        OutputStream out = null;
        
        try
        {
            // Each request gets its own socket from the creator registered under the adapter id.
            // Both streams and the socket are closed in finally, streams first.
            creator = JexSocketFactory.getCreator(id);
            socket = creator.getSocket();
            
            in = socket.getInputStream();
            out = socket.getOutputStream();
            
            Util.sendData(out, json);
            return Util.toJSON(in);
            
        } finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                    in = null;
                } catch (Throwable ignore)
                {}
            }
            if (out != null)
            {
                try
                {
                    out.close();
                    out = null;
                } catch (Throwable ignore)
                {}
            }
            
            if (socket != null)
            {
                try
                {
                    socket.close();
                    socket = null;
                } catch (Throwable ignore)
                {}
            }
        }
    }

    @Override
    protected JexData _execute(JexData data) throws JexException
    {
        // The same request object is sent unchanged to every adapter id.
        JSONObject jsonSend = createRequest(data, IDORemoteServiceManager.VALUE_TYPE_EXECUTE);
        
        JexData resultData = null;
        
        for (String id : getAdapterId()) 
        {
            JSONObject jsonResult = execute(id, data, jsonSend);
            
            // A fresh reverse data is made for each id, so the returned data holds only the reply
            // of the last id reached.
            resultData = data.createReverseData();

            if (jsonResult.getBoolean(IDORemoteServiceManager.KEY_IS_ERROR))
            {// IDO 수행시 예외발생시 
                
                String strErrorCode = jsonResult.getString(IDORemoteServiceManager.KEY_ERROR_CODE);
                String strErrorMsg = jsonResult.getString(IDORemoteServiceManager.KEY_ERROR_MSG);
                
                DomainUtil.setErrorData(resultData, strErrorCode, strErrorMsg, null);
                // Stops at the first error, so later ids are never contacted and the error data is
                // returned.
                break;
            }else
            {
            	// Only the result section of the reply is copied into the output data.
            	jsonResult = jsonResult.getJSONObject(IDORemoteServiceManager.KEY_RESULT);
                //결과값 set
            	DomainUtil.setMap2JexData(resultData, jsonResult);
            }
        }
        
        return resultData;
    }

    @Override
    protected JexData _execute(JexData data, boolean throwErr) throws JexException, JexBIZException
    {
        // When throwErr is true, error data is turned into a JexBIZException instead of being
        // returned.
        JexData result = _execute(data);
        
        if (throwErr && DomainUtil.isError(result))
            throw new JexBIZException(result);
        
        return result;
    }

    @Override
    protected JexDataList<JexData>  _executeBatch(JexDataList<JexData> list) throws JexException
    {
        // The list must be a JexDataLinkedList, otherwise the cast throws ClassCastException.
        JexDataLinkedList<JexData> inputList = (JexDataLinkedList<JexData>) list;

        JSONObject jsonSend = null;
        JexData idoData = null;
        
        JSONArray inputArray = new JSONArray();
        
        for (int i=0; i<inputList.size(); i++) 
        {
            idoData = inputList.get(i);
            
            // jsonSend 데이터 중 IDO목록을 제외한 데이터 설정
            if (jsonSend == null)
                jsonSend = createRequest(idoData, IDORemoteServiceManager.VALUE_TYPE_BATCH);
            
            // An empty list leaves jsonSend null, so the put after the loop throws
            // NullPointerException.
            inputArray.add(idoData.toJSON());
        }
        
        //IDO목록 항목 설정
        jsonSend.put(IDORemoteServiceManager.KEY_INPUT, inputArray);
        
        // idoData is now the last element. It creates the reverse data for each result row and
        // supplies the service input if a not-found upload is needed.
        return _executeList(idoData, jsonSend);
    }

    @Override
    protected JexDataList<JexData> _executeList(JexData data) throws JexException
    {       
        // The input must be a JexDataInIDO, or the cast throws.
        JexDataInIDO idoData = (JexDataInIDO) data;
        JSONObject jsonSend = createRequest(idoData, IDORemoteServiceManager.VALUE_TYPE_EXECUTE_LIST);

        return _executeList(idoData, jsonSend);
    }
    
    /**
     * <pre>
     * 요청을 전송하고 결과 목록을 JexData 목록으로 변환
     * </pre>
     */
    protected JexDataList<JexData> _executeList(JexData data, JSONObject json) throws JexException
    {
        // Unlike _execute, rows from every id are appended to one list. For example, ids a and b
        // returning 2 and 3 rows give 5 entries.
        JexDataList<JexData> resultData = new JexDataLinkedList<JexData>();
        
        for (String id : getAdapterId()) 
        {
            JSONObject jsonResult = execute(id, data, json);
            
            if (jsonResult.getBoolean(IDORemoteServiceManager.KEY_IS_ERROR))
            {
                String strErrorCode = jsonResult.getString(IDORemoteServiceManager.KEY_ERROR_CODE);
                String strErrorMsg = jsonResult.getString(IDORemoteServiceManager.KEY_ERROR_MSG);
                // The error is marked on the list, and rows already added from earlier ids stay in
                // it.
                DomainUtil.setErrorData(resultData, strErrorCode, strErrorMsg, null);
                break;
            }
            
            JSONArray arrayResult = jsonResult.getJSONArray(IDORemoteServiceManager.KEY_RESULT);
            
            // A null result array adds no rows for this id, and the loop moves on to the next one.
            if (arrayResult != null)
            {
                JexData rec = null;
                for(int i=0; i<arrayResult.size(); i++) 
                {
                    rec = data.createReverseData();
                    resultData.add(rec);
                    
                    DomainUtil.setMap2JexData(rec, arrayResult.getJSONObject(i));
                }
            }
        }
        return resultData;        
    }

    @Override
    protected JexDataList<JexData> _executeList(JexData data, boolean throwErr) throws JexException, JexBIZException
    {
        JexDataList<JexData> result = _executeList(data);
        if (throwErr && DomainUtil.isError(result))
            throw new JexBIZException(result);

        return result;
    }

    @Override
    protected void executePrefix(JexData input)
    {
        JexContext context = JexContext.getContext(false);
    
        // With no current context or in system mode, neither the interceptors nor the start log
        // run.
        if(context == null || this.isSystemMode())
            return;
        
        // Listener 실행
        if (context.getInterceptorChain() != null)
        {
            // The single-data path requires a JexDataInIDO input, or the cast throws.
            context.getInterceptorChain().startIDO((JexDataInIDO) input);
        }
        
        // 서비스 시작로그
        SystemLoggerManager.makeTrscStrLog("IDO", input);
    }
    
    @Override
    protected void executeSuffix(long time, JexData input, Object result)
    {
        JexContext context = JexContext.getContext(false);
        
        if(context==null || this.isSystemMode())
            return;
        
        // 서비스 종료로그
        SystemLoggerManager.makeTrscEndLog("IDO", input, result, time);
        
        // Listener 실행 endIDO 
        if (context.getInterceptorChain() != null)
        {
            // The interceptor call is chosen by result kind. Data carrying a Throwable error trace
            // is reported as a failure, otherwise it is cast to JexDataOutIDO. A list is reported
            // the same way, and a bare Throwable is passed straight through.
            if(result instanceof JexData)
            {
                JexData data = (JexData) result;
                if(DomainUtil.getErrorTrace(data) instanceof Throwable)
                    context.getInterceptorChain().endIDO((JexDataInIDO) input, (Throwable)DomainUtil.getErrorTrace(data));
                else
                    context.getInterceptorChain().endIDO((JexDataInIDO)input, (JexDataOutIDO)result);
            } else if(result instanceof JexDataList<?>)
            {
                // Data carrying a Throwable error trace is reported as a failure, and other data
                // goes through the JexDataOutIDO overload.
                JexDataList<JexData> list = (JexDataList<JexData>) result;
                if(DomainUtil.getErrorTrace(list) instanceof Throwable)
                    context.getInterceptorChain().endIDO(input, (Throwable)DomainUtil.getErrorTrace(list));
                else
                    context.getInterceptorChain().endIDO(input, list);
            } else if(result instanceof Throwable)
            {
                context.getInterceptorChain().endIDO((JexDataInIDO)input, (Throwable)result);
            }
        }
    }

    @Override
    protected void executeSuffix(long time, JexDataList<?> input, Object result)
    {
        JexContext context = JexContext.getContext(false);
        
        if(context==null || this.isSystemMode())
            return;
        
        // 서비스 종료로그
        SystemLoggerManager.makeTrscEndLog("IDO", input, result, time);
        
        // Listener 실행 endIDO 
        if (context.getInterceptorChain() != null)
        {
            // A list result with a Throwable error trace is reported as a failure, otherwise the
            // list is passed as the result. A bare Throwable is passed straight through.
            if(result instanceof JexDataList<?>)
            {
                JexDataList<JexData> list = (JexDataList<JexData>) result;
                if(DomainUtil.getErrorTrace(list) instanceof Throwable)
                    context.getInterceptorChain().endIDO((JexDataList<JexData>) input, (Throwable)DomainUtil.getErrorTrace(list));
                else
                    context.getInterceptorChain().endIDO((JexDataList<JexData>) input, list);
            } else if(result instanceof Throwable)
            {
                context.getInterceptorChain().endIDO((JexDataList<JexData>) input, (Throwable)result);
            }
        }
    }

    @Override
    protected void executePrefix(JexDataList<?> data)
    {
        JexContext context = JexContext.getContext(false);
        
        // The vendor is set before the context check, so it is attached even in system mode or
        // with no context.
        if(this.getVendor() != null)
            data.setAttribute("vendor", this.getVendor());
        
        if(context==null || this.isSystemMode())
            return;
        
        // Listener 실행
        if (context.getInterceptorChain() != null)
        {
            context.getInterceptorChain().startIDO((JexDataList<JexData>) data);
        }
        
        // 서비스 시작로그
        SystemLoggerManager.makeTrscStrLog("IDO", data);
    }

    
    /**
     * <pre>
     *  IDO실행을 위한 JSONObject(Map) 생성 
     * </pre>
     * @param data JEXData
     * @param strType 요청 유형 (E, L, B)
     */
    protected JSONObject createRequest(JexData data, String strType)
    {
        // The request holds the IDO id, the type code (E, L or B per the doc), the input as JSON,
        // and the service version. _executeBatch later overwrites the input with an array.
        JSONObject result = new JSONObject();
        result.put(IDORemoteServiceManager.KEY_IDO_ID, data._getId());
        result.put(IDORemoteServiceManager.KEY_TYPE, strType);
        result.put(IDORemoteServiceManager.KEY_INPUT, data.toJSON());
        result.put(IDORemoteServiceManager.KEY_VERSION, data._getServiceInfo().getVersion());
        
        return result;
    }
}
