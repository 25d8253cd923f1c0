/*
 * Runs IDO requests that arrive as JSON over HTTP, a socket, a stream or an NIO channel, and
 * writes the JSON result back. Each transport entry point decodes the request and passes it to
 * process(JSONObject); socket, stream and channel requests are decoded through Util's
 * length-framed reading. The result is encoded with Util.sendData. The core method builds IDO data
 * for the requested id and runs it on a system IDO connection as a single execute, a list execute
 * or a batch, then reports the outcome under fixed result keys. No per-request state is kept, so
 * one shared instance serves all callers.
 */
package jex.resource.cci.ido.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.ByteChannel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.JexDataLinkedList;
import jex.data.loader.JexDataCreator;
import jex.exception.JexBIZException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.resource.cci.JexConnection;
import jex.resource.cci.SystemConnectionManager;
import jex.sys.ErrorManager;
import jex.util.DomainUtil;
import jex.util.StringUtil;

/**
 * IDO Server Manager
 */
public class IDORemoteServiceManager
{
    /**
     * _ID, _TP and _INPUT are the request keys that process(JSONObject) reads.
     */
    public static final String KEY_IDO_ID = "_ID";

    public static final String KEY_TYPE = "_TP";

    public static final String KEY_INPUT = "_INPUT";

    public static final String KEY_VERSION = "_VER";

    /**
     * On success a response holds _RESULT and _ER=false. On failure it holds _ER=true, an error
     * code under _ER_C and the message text under _ER_M.
     */
    public static final String KEY_RESULT = "_RESULT";

    public static final String KEY_IS_ERROR = "_ER";

    public static final String KEY_ERROR_MSG = "_ER_M";

    public static final String KEY_ERROR_CODE = "_ER_C";

    /**
     * Values of _TP: "B" selects a batch and "L" a list execute. Any other value, "E" included,
     * falls through to a single execute.
     */
    public static final String VALUE_TYPE_EXECUTE = "E";

    public static final String VALUE_TYPE_EXECUTE_LIST = "L";

    public static final String VALUE_TYPE_BATCH = "B";

    public static final String VALUE_CODE_IDO_NOTFOUND = "_IDO_NOT_";

    /**
     * Created eagerly with a private constructor, so getInstance always returns this one object.
     */
    private static final IDORemoteServiceManager _instance = new IDORemoteServiceManager();

    public static IDORemoteServiceManager getInstance()
    {
        return _instance;
    }

    private IDORemoteServiceManager()
    {
        initiation();
    }

    private void initiation()
    {
        
    }

    public void process(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // The HTTP request is carried whole in the _JSON_ parameter. The reply goes to the
        // response body with the same framing used for socket replies.
        String strJSON = request.getParameter("_JSON_");
        
        JSONObject json = JSONObject.fromObject(strJSON);
        
        JSONObject result = process(json);

        Util.sendData(response.getOutputStream(), result);
    }

    /**
     * <pre>
     * Socket 으로 요청을 받아 처리
     * </pre>
     * @throws IOException
     */
    public void process(Socket socket) throws IOException
    {
        process(socket.getInputStream(), socket.getOutputStream());
    }

    /**
     * <pre>
     * Channel 로 요청을 받아 처리
     * </pre>
     * @throws IOException
     */
    public void process(ByteChannel channel) throws IOException
    {
        // The full framed request is read before processing starts. The reply is written to the
        // same channel, and closing it is left to the caller.
        process(Util.toJSON(channel), channel);
    }

    /**
     * <pre>
     * 요청을 처리하고 결과를 Channel 로 전송
     * </pre>
     * @throws IOException
     */
    public void process(JSONObject json, ByteChannel channel) throws IOException
    {
        JSONObject result = process(json);

        Util.sendData(channel, result);
    }
    
    public void process(InputStream in, OutputStream out) throws IOException
    {
        process(Util.toJSON(in), out);
    }
    
    public void process(JSONObject json, OutputStream out) throws IOException
    {
        JSONObject result = process(json);
        Util.sendData(out, result);
    }
    
    /**
     * The caller gets an object for every handled request, not an exception. For example,
     * {"_ID":"A","_TP":"L","_INPUT":{...}} yields {"_RESULT":[...],"_ER":false}, or _ER=true with
     * _ER_C and _ER_M if the list execute fails.
     */
    public JSONObject process(JSONObject input) throws IOException
    {
        String strId = input.getString(KEY_IDO_ID);
        String strType = input.getString(KEY_TYPE);
        JSONObject result = new JSONObject();

        Object objInput = input.get(KEY_INPUT);
        
        // Without _INPUT nothing is executed, and the result comes back with no keys at all, not
        // even _ER.
        if (objInput == null)
            return result;

        if (VALUE_TYPE_BATCH.equals(strType))
        {
            // A batch input must be a JSON array. This cast is outside the try, so a wrong type
            // propagates as an exception rather than becoming an _ER response.
            JSONArray jsonInput = (JSONArray) objInput;
            
            JexData data = null;
            
            JSONObject json = null;
            
            JexDataLinkedList<JexData> recs = new JexDataLinkedList<JexData>();

            // An empty array skips execution and also returns an object with no keys.
            if(jsonInput.size() > 0)
            {
                JexConnection con = null;
                try
                {
            // Each array element becomes its own data record for the same IDO id. All records are
            // built before a connection is opened, so a bad element fails without acquiring one.
            for (int i = 0; i < jsonInput.size(); i++)
            {
                json = jsonInput.getJSONObject(i);
                data = JexDataCreator.createIDOData(strId);
                data._setData(json);
                recs.add(data);
            }
            
                    // The whole batch runs in a single executeBatch call. An error flagged inside
                    // the result list is converted to a JexBIZException so that it is reported
                    // through the same catch path as thrown failures.
                    con = SystemConnectionManager.createSystemIDOConnection();
                    JexDataList<JexData> resultList = con.executeBatch(recs);
                    if (DomainUtil.isError(resultList))
                        throw new JexBIZException(resultList);
                    
                    result.put(KEY_RESULT, resultList.toJSON());
                    result.put(KEY_IS_ERROR, false);
                } catch (Throwable t)
                {
                    String strError = StringUtil.toString(t);
                    result.put(KEY_IS_ERROR, true);
                    result.put(KEY_ERROR_CODE, ErrorManager.getJexErrorCode(t));
                    result.put(KEY_ERROR_MSG, strError);
                } finally
                {
                    // Failures while closing are swallowed so they cannot replace a result that is
                    // already built.
                    if (con != null)
                        try
                        {
                            con.close();
                            con = null;
                        } catch (Throwable ignore)
                        {}
                }                
            }
            
        } else
        {
            // As in the batch branch, a non-object _INPUT throws from outside the try and is not
            // turned into an _ER response.
            JSONObject jsonInput = input.getJSONObject(KEY_INPUT);
            
            JexConnection con = null;
            
            try
            {
                JexData data = JexDataCreator.createIDOData(strId);
                        
                data._setData(jsonInput);
                
                con = SystemConnectionManager.createSystemIDOConnection();
                
                // Only "L" uses executeList. Every other non-batch type runs execute on the single
                // record.
                if(VALUE_TYPE_EXECUTE_LIST.equals(strType)) {
                    JexDataList<JexData> resultList = con.executeList(data);
                    if (DomainUtil.isError(resultList))
                        throw new JexBIZException(resultList);
                    result.put(KEY_RESULT, resultList.toJSON());
                    
                }else
                {
                    JexData resultData = con.execute(data);
                    if (DomainUtil.isError(resultData))
                        throw new JexBIZException(resultData);
                    
                    result.put(KEY_RESULT, resultData.toJSON());
                }
                
                result.put(KEY_IS_ERROR, false);
                
            } catch(Throwable t)
            {
                String strError = StringUtil.toString(t);
                result.put(KEY_IS_ERROR, true);
                result.put(KEY_ERROR_CODE, ErrorManager.getJexErrorCode(t));
                result.put(KEY_ERROR_MSG, strError);
                
            } finally
            {
                if (con != null)
                    try
                    {
                        con.close();
                        con = null;
                    } catch (Throwable ignore)
                    {}
            }
        }

        return result;
    }
}
