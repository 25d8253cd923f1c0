/*
 * Resolves parser settings once from a key/value map into boolean switches and three charset
 * names. The static factories build instances, and the two-argument one caches them per id in a
 * shared concurrent map. The constructor stores the map and runs init, which reads each setting
 * through getProperty (prefixed key first). Blank values keep the field defaults, and each named
 * charset is checked by encoding an empty string, so an unknown charset makes construction throw.
 * The getters afterwards just return the resolved fields.
 */
package jex.resource.cci.imo.parser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.excepiton.ExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexParserConfig
{
    private static JexLogger LOG = JexLogFactory.getLogger(JexParserConfig.class);

    /** 설정 키 앞에 붙는 접두어. 접두어 없는 키보다 우선한다. */
    private static final String KEY_PARSER = "parser.";

    public static final String KEY_TRIM_DATA = "trimData";

    public static final String KEY_REMOVE_PADDING = "removePadding";

    public static final String KEY_SERVER_CHAR = "serverCharset";

    public static final String KEY_CLIENT_CHAR = "clientCharset";

    public static final String KEY_CHARSET = "charset";

    public static final String KEY_CHARSET2 = "charSet";

    public static final String KEY_CHECK_MAX_SIZE = "checkMaxSize";

    public static final String KEY_CHECK_ERROR_CODE = "checkError";

    public static final String KEY_MAKE_DOT = "makeDot";

    public static final String KEY_FIRST_SIGN = "firstSign";

    /** id별로 캐시된 설정. */
    public static Map<String, JexParserConfig> _pool = new ConcurrentHashMap<String, JexParserConfig>();

    /**
     * Builds a new instance on every call, with no caching.
     */
    public static JexParserConfig parserConfig(Map<?, ?> config)
    {
        return new JexParserConfig(config);
    }

    /**
     * id가 null이 아니면 같은 id에 대해 캐시된 설정을 돌려준다.
     */
    public static JexParserConfig parserConfig(String id, Map<?, ?> config)
    {
        // A null id skips the pool entirely, so each such call parses the map again.
        if (id == null)
        {
            return new JexParserConfig(config);
        }

        // A cached entry wins even when the caller passes a different map, so later config maps
        // for an id already seen are ignored. The lookup and the put are separate steps, so
        // concurrent first calls for one id may each build an instance, and the later put replaces
        // the earlier.
        if (_pool.get(id) != null)
        {
            return _pool.get(id);
        }

        // If init throws on a bad charset, the put below is never reached and nothing is cached
        // for this id.
        JexParserConfig result = new JexParserConfig(config);

        _pool.put(id, result);

        return result;
    }

    /** 수신IMO에 여백을 제거 한다. */
    private boolean _bTrimData = true;

    /** IMO 필드의 여백을 제거 한다. */
    private boolean _bRemovePadding = true;

    private String _strServerChar = null;

    private String _strClientChar = null;

    private String _strCharSet = null;

    private boolean _bCheckErrorCode = false;

    private boolean _bCheckMaxSize = false;

    private boolean _bMakeDot = false;

    private boolean _bFirstSign = false;

    /**
     * Kept as given and read during construction; it must be non-null because getProperty
     * dereferences it.
     */
    private Map<?, ?> _config = null;

    private JexParserConfig(Map<?, ?> config)
    {
        _config = config;

        init();
    }

    public Map<?, ?> getConfig()
    {
        return _config;
    }

    /**
     * Returns the raw value as a string, or null when neither key is present. For example, with
     * "parser.trimData"="false" and "trimData"="true", the lookup for trimData yields "false".
     */
    private String getProperty(String key)
    {
        Object obj = getConfig().get(KEY_PARSER + key);

        if (obj == null)
        {
            obj = getConfig().get(key);
        }

        return obj != null ? obj.toString() : null;
    }

    /**
     * 설정 값을 읽고, 지정된 문자셋은 사용 가능한지 확인한다.
     */
    private void init()
    {
        // Each boolean is assigned only when its value is non-blank, so a missing or blank entry
        // keeps the field default; the current default is also passed to toBoolean as its
        // fallback.
        if (!StringUtil.isBlank(getProperty(KEY_REMOVE_PADDING)))
        {
            _bRemovePadding = JexUtil.toBoolean(getProperty(KEY_REMOVE_PADDING).trim(),
                                                _bRemovePadding);
        }

        if (!StringUtil.isBlank(getProperty(KEY_TRIM_DATA)))
        {
            _bTrimData = JexUtil.toBoolean(getProperty(KEY_TRIM_DATA).trim(), _bTrimData);
        }

        if (!StringUtil.isBlank(getProperty(KEY_SERVER_CHAR)))
        {
            try
            {
                // Encoding an empty string fails for a charset name the JVM does not support, and
                // that failure is rethrown as a runtime exception after logging.
                _strServerChar = getProperty(KEY_SERVER_CHAR).trim();
                "".getBytes(_strServerChar);
            }
            catch (Throwable t)
            {
                if (LOG.isError())
                {
                    LOG.error("server char check error :: " + getProperty(KEY_SERVER_CHAR), t);
                }

                throw ExceptionManager.toJexRuntimeException(t);
            }
        }

        if (!StringUtil.isBlank(getProperty(KEY_CLIENT_CHAR)))
        {
            try
            {
                _strClientChar = getProperty(KEY_CLIENT_CHAR).trim();
                "".getBytes(_strClientChar);
            }
            catch (Throwable t)
            {
                if (LOG.isError())
                {
                    LOG.error("client char check error :: " + getProperty(KEY_CLIENT_CHAR), t);
                }

                throw ExceptionManager.toJexRuntimeException(t);
            }
        }

        // Both spellings are accepted; since each goes through getProperty, the order is
        // parser.charset, charset, parser.charSet, then charSet.
        String strTmp = getProperty(KEY_CHARSET);

        if (StringUtil.isBlank(strTmp))
        {
            strTmp = getProperty(KEY_CHARSET2);
        }

        if (!StringUtil.isBlank(strTmp))
        {
            try
            {
                // The trimmed name is stored before validation, but a failure aborts construction,
                // so no instance keeps an invalid name.
                _strCharSet = strTmp.trim();
                "".getBytes(_strCharSet);
            }
            catch (Throwable t)
            {
                if (LOG.isError())
                {
                    LOG.error("client char check error :: " + strTmp, t);
                }

                throw ExceptionManager.toJexRuntimeException(t);
            }
        }

        if (!StringUtil.isBlank(getProperty(KEY_CHECK_ERROR_CODE)))
        {
            _bCheckErrorCode = JexUtil.toBoolean(getProperty(KEY_CHECK_ERROR_CODE).trim(),
                                                 _bCheckErrorCode);
        }

        if (!StringUtil.isBlank(getProperty(KEY_CHECK_MAX_SIZE)))
        {
            _bCheckMaxSize = JexUtil.toBoolean(getProperty(KEY_CHECK_MAX_SIZE).trim(),
                                               _bCheckMaxSize);
        }

        if (!StringUtil.isBlank(getProperty(KEY_MAKE_DOT)))
        {
            _bMakeDot = JexUtil.toBoolean(getProperty(KEY_MAKE_DOT).trim(), _bMakeDot);
        }

        if (!StringUtil.isBlank(getProperty(KEY_FIRST_SIGN)))
        {
            _bFirstSign = JexUtil.toBoolean(getProperty(KEY_FIRST_SIGN).trim(), _bFirstSign);
        }
    }

    public boolean isMakeDot()
    {
        return _bMakeDot;
    }

    public boolean isFirstSign()
    {
        return _bFirstSign;
    }

    public boolean isTrimData()
    {
        return _bTrimData;
    }

    public boolean isRemovePadding()
    {
        return _bRemovePadding;
    }

    /**
     * Returns null when no serverCharset was configured; the same holds for the other two charset
     * getters.
     */
    public String getServerCharset()
    {
        return _strServerChar;
    }

    public String getClientCharset()
    {
        return _strClientChar;
    }

    public String getCharset()
    {
        return _strCharSet;
    }

    public boolean isCheckErrorCode()
    {
        return _bCheckErrorCode;
    }

    public boolean isCheckMaxSize()
    {
        return _bCheckMaxSize;
    }
}
