package jex.resource.cci.imo.http;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.resource.ResourceSpec;
import jex.sys.JexSystem;
import jex.sys.excepiton.ExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * IMOHttpConnection's Configurations.
 */
public class IMOHttpConnectionConfig
{
    //Keys of attributes from resource spec.
    public static final String KEY_TIME_OUT = "timeout";     // <<Integer>>
    public static final String KEY_PARAMETER_NAME = "parameter_name";     // <<String>>
    public static final String KEY_PARAMETER_NAME2 = "parametername";     // <<String>>
    public static final String KEY_SESSION = "session";     // <<Boolean>> false
    public static final String KEY_URL = "url";     // <<String>>
    public static final String KEY_CHAR_SET = "char_set";     // <<String>>
    public static final String KEY_URL_ENCODING = "url_encoding";     // <<Integer>> 1
    public static final int VALUE_URL_ENCODING_DEFAULT = 1;
    public static final int VALUE_URL_ENCODING_CHARSET = 2;
    public static final int VALUE_URL_ENCODING_NOT = 4;

    private static Map<ResourceSpec, IMOHttpConnectionConfig> _pool = new ConcurrentHashMap<ResourceSpec, IMOHttpConnectionConfig>();

    //Id of Connection.
    private String _strId;

    // Timeout
    private int _nTimeout = 0;

    // Parameter name for HttpProtocol Post Message.
    // if it is null, the original message is sent.
    private String _strParameterName = null;

    // Boolean flag about the connection should have session for continue SessionId.
    private boolean _bSession = false;

    // URL address of the adaptor.
    private String _strURL = null;

    // charset of request data.
    private String _strCharSet = null;

    // value of URL Encoding Type.
    private int _nURLEncoding = IMOHttpConnectionConfig.VALUE_URL_ENCODING_DEFAULT;

    /**
     * Parses the spec to the instance of IMOHttpConnectionConfig
     * 
     */
    public static IMOHttpConnectionConfig parserConfig(ResourceSpec spec)
    {
        IMOHttpConnectionConfig result = _pool.get(spec);
        if (result == null)
        {
            result = new IMOHttpConnectionConfig(spec);
            _pool.put(spec, result);
        }
        return result;
    }

    /**
     * Sets the name/value parts of the spec using spec.<br>
     * The name of Http parameter, session, charset from the spec.
     */
    private IMOHttpConnectionConfig(ResourceSpec spec)
    {
        _strId = spec.getResourceId();
        _strParameterName = spec.getAttribute(KEY_PARAMETER_NAME);
        if (StringUtil.isBlank(_strParameterName)) _strParameterName = spec.getAttribute(KEY_PARAMETER_NAME2);
        _nTimeout = JexUtil.toInt(spec.getAttribute(KEY_TIME_OUT), -1);
        _bSession = JexUtil.toBoolean(spec.getAttribute(KEY_SESSION), false);
        _strURL = spec.getAttribute(KEY_URL);
        _nURLEncoding = JexUtil.toInt(spec.getAttribute(KEY_URL_ENCODING), _nURLEncoding);
        if (!StringUtil.isBlank(spec.getAttribute(KEY_CHAR_SET)))
            try
            {
                // validates the charset
                "".getBytes(spec.getAttribute(KEY_CHAR_SET));
                _strCharSet = spec.getAttribute(KEY_CHAR_SET);
            }
            catch (UnsupportedEncodingException e)
            {
                throw ExceptionManager.toJexRuntimeException(e);
            }
        else
            _strCharSet = JexSystem.getCharSet();
    }

    /**
     * @return URLEncodingType
     */
    public int getURLEncodingType()
    {
        return _nURLEncoding;
    }

    /**
     * @return charset of request data
     */
    public String getCharSet()
    {
        return _strCharSet;
    }

    /**
     * @return URL address of the adaptor
     */
    public String getURL()
    {
        return _strURL;
    }

    /**
     * @return flag to support Http connection with session
     */
    public boolean isSuportSession()
    {
        return _bSession;
    }

    /**
     * @return Connection Timeout
     */
    public int getTimeout()
    {
        return _nTimeout;
    }

    /**
     * @return id of Connection.
     */
    public String getId()
    {
        return _strId;
    }

    /**
     * @return parameter name of the message.
     */
    public String getParameterName()
    {
        return _strParameterName;
    }
}
