package jex.resource.cci.imo.http;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.imo.JexDataInIMO;
import jex.data.impl.imo.JexDataOutIMO;
import jex.enums.JexState;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.ResourceSpec;
import jex.resource.cci.imo.IMOConnection;
import jex.resource.cci.imo.parser.IJexParser;
import jex.resource.cci.imo.parser.impl.JexIMOParser;
import jex.resource.net.http.HttpClientAdapter;
import jex.resource.net.http.HttpClientManager;
import jex.resource.net.http.HttpCookieManager;
import jex.resource.net.http.HttpParameter;
import jex.resource.net.http.HttpResult;
import jex.resource.net.socket.JexSocketConfig;
import jex.util.ByteUtil;
import jex.util.DomainUtil;
import jex.util.StreamUtil;
import jex.util.StringUtil;

/**
 * IMO Connection over Http.
 */
public class IMOHttpConnection extends IMOConnection
{
    protected static JexLogger LOG_IMO = JexLogFactory.getLogger("imo", IMOConnection.class);

    public static final String KEY_SESSION_KEY = "___SESSION_MANAGER___";
    public static final String KEY_CALL_TYPE = "type";     // <<String>>
    public static final String KEY_APPEND_URL = "_IMO_APPEND_URL";

    /**
     * Cache of length-mask formats keyed by mask string; Hashtable keeps get/put synchronized
     * across connections.
     */
    protected static Map<String, DecimalFormat> _formatPool = new Hashtable<String, DecimalFormat>();

    // Instance of Connection
    protected HttpClientAdapter _http = null;
    // Configurations of this connection.
    protected IMOHttpConnectionConfig _configHttp = null;
    // Socket configure
    protected JexSocketConfig _configSocket = null;

    /**
     * Constructor.
     * 
     * @param spec spec of resource
     */
    public IMOHttpConnection(ResourceSpec spec)
    {
        super(spec);
    }

    /**
     * Initiates the instance using resource spec.
     */
    @Override
    protected void initiation()
    {
        super.initiation();
        // create configuration
        _configHttp = IMOHttpConnectionConfig.parserConfig(getSpec());
        // create socket configuration
        _configSocket = JexSocketConfig.parserConfig(getSpec());
    }

    /**
     * Executes a transaction using input data.<br>
     * This method will create an input parser(instance of {@link jex.resource.cci.imo.parser.IJexParser}) corresponded to transactions and
     * send message to adaptor.
     * 
     * @param data transaction information.
     * @return Result data of transaction
     */
    @Override
    public JexData executeImpl(JexData data) throws Throwable
    {
        return executeImpl((JexDataInIMO) data);
    }

    /**
     * Executes a transaction using input data.<br>
     * This method will create an input parser(instance of {@link jex.resource.cci.imo.parser.IJexParser}) corresponded to transactions and
     * send message to adaptor.
     * 
     * @param data transaction information.
     * @return Result data of transaction
     */
    protected JexDataOutIMO executeImpl(JexDataInIMO data) throws Throwable
    {
        // State moves INIT, RUNNABLE, SHUTDOWN, TERMINATED; an exception leaves the last state
        // reached.
        data._setState(JexState.INIT);

        JexDataOutIMO result = (JexDataOutIMO) data.createReverseData();
        IJexParser parser = null;
        byte[] inputBuffer = null, outputBuffer = null;
        // 1. create input parser and make byte array
        parser = createParser(data);
        // make byte array to send.
        inputBuffer = parser.makeBytes(data);
        HttpResult httpResult = null;
        try
        {
            data._setState(JexState.RUNNABLE);
            if (inputBuffer != null) data._setData(inputBuffer);
            // 2. communication with adaptor
            httpResult = sendTransactionImpl(data, makeSendData(inputBuffer));
            // Any status other than 200 fails the transaction before the body is read.
            if (httpResult.getResponseCode() != 200) throw new JexException("JEXN3000001", "Http:" + httpResult.getResponseCode());

            // Push transactions expect no reply, so the result is returned without data.
            if (!DomainUtil.isPushTransaction(data))     // push transaction finishes now. don't have return
                outputBuffer = readTransactionData(httpResult);

            // 3. make output data.
            data._setState(JexState.SHUTDOWN);
            if (outputBuffer != null)
            {
                result._setData(outputBuffer);
                if (getSocketConfig().isHexaDump())
                    LOG_IMO.debug(StringUtil.setMessageDump("Response Data" + data._getId(), outputBuffer, new Date(), false));
                if (getSocketConfig().isDataLog())
                    if (httpResult.getCharSet() != null)
                        LOG_IMO.debug("[" + new String(outputBuffer, httpResult.getCharSet()) + "]");
                    else
                        LOG_IMO.debug("[" + new String(outputBuffer) + "]");
            }
            if (outputBuffer != null) parser.makeJexData(result, outputBuffer);
            data._setState(JexState.TERMINATED);
        }
        finally
        {
            // Close failures are swallowed so they never replace an exception from the
            // transaction.
            if (httpResult != null) try
            {
                httpResult.close();
            }
            catch (Throwable ignore)
            {
            }
        }
        if (LOG.isDebug()) LOG.debug("Receive JSon : " + DomainUtil.toJSONString(result));

        return result;
    }

    /**
     * Returns configurations of this connection
     * 
     * @return configurations of this connection
     */
    public IMOHttpConnectionConfig getConfig()
    {
        return _configHttp;
    }

    /**
     * Reads message from response stream.
     * 
     * @param result Http Result
     * @return bytes of message
     */
    protected byte[] readTransactionData(HttpResult result) throws IOException
    {
        return StreamUtil.loadStream(result.getInputStream(), result.getContentLength());
    }

    /**
     * Does not implements method for search transaction
     */
    @Override
    protected JexDataList<JexData> executeListImpl(JexData data) throws Throwable
    {
        // List transactions are not supported; callers always receive null.
        return null;
    }

    /**
     * Creates Http parameter object for sending message to Adaptor client
     * 
     * @return Http parameter object for sending message to Adaptor client.
     */
    protected HttpParameter createHttpParameter(JexData data)
    {
        HttpParameter result = new HttpParameter();
        if (data != null && data.getAttribute(KEY_APPEND_URL) != null)
            result.setURL(StringUtil.null2void(getConfig().getURL()) + data.getAttribute(KEY_APPEND_URL));
        // A connection-level timeout (-1 means unset) takes precedence over the request's own
        // timeout.
        if (getSoTimeout() != -1)
            result.setTimeOut(getSoTimeout());
        else if (data instanceof JexDataInIMO)
        {
            int n = ((JexDataInIMO) data).getSoTimeout();
            if (n != -1) result.setTimeOut(n);
        }
        return result;
    }

    /**
     * Proceeds a transaction corresponded to request data through Http connection.
     * 
     * @param data transaction information.
     * @param buff message to send
     */
    protected HttpResult sendTransactionImpl(JexData data, byte[] buff) throws IOException
    {
        HttpResult result = null;
        close();
        HttpParameter input = createHttpParameter(data);

        // One cookie manager per session, created on first use and reused, so cookies persist
        // across calls in the same session. Any other object stored under the key is replaced.
        if (getConfig().isSuportSession())
        {
            JexContext context = JexContext.getContext();
            Object obj = context.getSessionAttribute(KEY_SESSION_KEY);
            if (obj instanceof HttpCookieManager)
                input.setCookieManager((HttpCookieManager) obj);
            else
            {
                // create in first
                HttpCookieManager manager = HttpCookieManager.createCookieManager();
                input.setCookieManager(manager);
                context.setSessionAttribute(KEY_SESSION_KEY, manager);
            }
        }

        // Config values only fill settings still unset, so an appended URL and a request timeout
        // are kept; a timeout below 1 counts as unset.
        if (input.getURL() == null && getConfig().getURL() != null) input.setURL(getConfig().getURL());
        if (input.getTimeOut() < 1 && getConfig().getTimeout() > 0) input.setTimeOut(getConfig().getTimeout());
        if (input.getCharSet() == null && getConfig().getCharSet() != null) input.setCharSet(getConfig().getCharSet());
        if (buff != null)
        {
            // Request dumps are written only when the main logger is in debug mode.
            if (LOG.isDebug())
            {
                if (getSocketConfig().isHexaDump())
                    LOG_IMO.debug(StringUtil.setMessageDump("Request Data" + data._getId(), buff, new Date(), false));
                if (getSocketConfig().isDataLog())
                    if (input.getCharSet() != null)
                        LOG_IMO.debug("[" + new String(buff, input.getCharSet()) + "]");
                    else
                        LOG_IMO.debug("[" + new String(buff) + "]");
            }
            input.setBytesData(buff);
        }
        result = getClient().execute(input);

        return result;
    }

    /**
     * Returns SocketConfig.
     * 
     * @return SocketConfig
     */
    protected JexSocketConfig getSocketConfig()
    {
        return _configSocket;
    }

    /**
     * Returns Send data with message tail (size of message, message) type.
     * 
     * @param buff Response data was converted from object
     * @return message tail (size of message, message)
     * @throws IOException when made error while processing stream.
     */
    protected byte[] makeSendData(byte[] buff) throws IOException
    {
        byte[] sendData = null;
        // if existing exist send length mask
        if (getSocketConfig().getLengthMask() != null)
        {
            String strLength = null;
            int nLength = 0;
            // buff must not be null whenever a length mask is configured.
            if (getSocketConfig().isLengthPlus())
            {
                if (getSocketConfig().getLengthPosition() < 0)   // head tail
                {
                    // Length counts the length field too, e.g. a 120-byte body with mask "0000"
                    // (size 4) gives 124, plus the send count.
                    nLength = buff.length + getSocketConfig().getLengthMaskSize();
                }
                else
                    // head
                    nLength = buff.length;
            }
            else
            {
                if (getSocketConfig().getLengthPosition() < 0)   // tail
                    nLength = buff.length;
                else
                    // head
                    nLength = (buff.length - getSocketConfig().getLengthMaskSize()) - getSocketConfig().getLengthPosition();
            }
            nLength = nLength + getSocketConfig().getLengthSendCount();
            strLength = this.getDecimalFormat(getSocketConfig().getLengthMask()).format(nLength);

            byte[] buffLength = null;
            if (getConfig().getCharSet() != null)
                buffLength = strLength.getBytes(getConfig().getCharSet());
            else
                buffLength = strLength.getBytes();

            if (getSocketConfig().getLengthPosition() < 0)   // tail
                sendData = ByteUtil.mergeByte(buffLength, buff);
            else
            {
                // head change
                System.arraycopy(buffLength, 0, buff, getSocketConfig().getLengthPosition(), buffLength.length);
                sendData = buff;
            }
        }
        else
        {
            if (LOG.isDebug()) LOG.debug("LengthMask Null !! > ", getSocketConfig().getConfig());
            // if not exist length mask
            sendData = buff;
        }
        // Second stage wraps the framed bytes as a form parameter when one is configured.
        return makeSendData(sendData, null);
    }

    /**
     * get & create Decimal Format for length mask
     * 
     * @param mask String "0000" or "###,###.###"
     * @return check length mask exist in the _formatPool
     */
    protected DecimalFormat getDecimalFormat(String mask)
    {
        DecimalFormat format = _formatPool.get(mask);
        if (format == null)
        {
            format = new DecimalFormat(mask);
            _formatPool.put(mask, format);
        }
        // Clones the pooled instance because DecimalFormat is not thread-safe and the pool is
        // shared by all connections. Two threads missing the pool at once may each create and
        // store a format for the same mask, and either one serves later calls.
        return (DecimalFormat) format.clone();
    }

    /**
     * Returns Send data with body message.
     * 
     * @param buff Response data was converted from object
     * @return message body
     * @throws IOException when made error while processing stream.
     */
    protected byte[] makeSendData(byte[] buff, JexIMOParser parser) throws IOException
    {
        if (getConfig().getParameterName() != null)
        {
            if (getConfig().getURLEncodingType() == IMOHttpConnectionConfig.VALUE_URL_ENCODING_NOT)
            {
                // Unencoded mode sends the raw body after "name="; the name is always encoded with
                // the platform default charset.
                return ByteUtil.appendByte((getConfig().getParameterName() + "=").getBytes(), buff);
            }
            else
                if (getConfig().getCharSet() != null)
                {
                    String strMsg = new String(buff, getConfig().getCharSet());
                    // Percent-encoded output is ASCII, so the default and charset branches differ
                    // only in how that string becomes bytes.
                    if (getConfig().getURLEncodingType() == IMOHttpConnectionConfig.VALUE_URL_ENCODING_DEFAULT)
                        return ByteUtil.appendByte((getConfig().getParameterName() + "=").getBytes(), URLEncoder.encode(strMsg,
                                                                                                                            getConfig().getCharSet())
                                                                                                                .getBytes());
                    else
                        return ByteUtil.appendByte((getConfig().getParameterName() + "=").getBytes(), URLEncoder.encode(strMsg,
                                                                                                                             getConfig().getCharSet())
                                .getBytes(getConfig().getCharSet()));
                }
                else
                    return ByteUtil.appendByte((getConfig().getParameterName() + "=").getBytes(),
                                               URLEncoder.encode(new String(buff)).getBytes());
        }
        return buff;
    }

    /**
     * Returns IMO Http client.
     * 
     * @return IMO Http client.
     */
    protected HttpClientAdapter getClient()
    {
        // Client is looked up by config id once and cached for this connection.
        if (_http == null) _http = HttpClientManager.getHttpClientAdapter(getConfig().getId());
        return _http;
    }
}
