/*
 * Holds configuration key names and a property store that is either a private copy of the JVM
 * system properties (context mode) or the live system properties object itself. Reads go through
 * getProperty, which passes each raw value to makeValue so that ${...} placeholders are expanded.
 * ENC: keys are decrypted, DATE: keys are formatted by DateTime, and any other key is looked up
 * again through getProperty, so nested placeholders resolve recursively. The mode is fixed once,
 * when the class loads.
 */
package jex;

import java.util.Properties;

import jex.exception.JexRuntimeException;
import jex.util.StringUtil;
import jex.util.crypto.CryptoUtil;
import jex.util.date.DateTime;

public class JexConst {

    public static final String JEX_HOME = "JEX_HOME";
    public static final String JEX_CONTEXT_MODE = "JEX_CONTEXT_MODE";
    public static final String JEX_CONTEXT_MODE2 = "JEX.context.mode";
    public static final String JEX_CONTEXT_HOME = "JEX_CONTEXT_HOME";
    public static final String JEX_CONTEXT_NAME = "JEX_CONTEXT_NAME";

    public static final String KEY_JEX_AGENT_PROJECT = "jex.agent.project.id";
    public static final String KEY_JEX_AGENT_BOX = "jex.agent.box.id";
    public static final String KEY_JEX_AGENT_ID = "jex.agent.id";

    public static final String KEY_EXTEND_PREFIX = "${";
    public static final String KEY_EXTEND_SUFFIX = "}";


    /**
     * True when either the JEX_CONTEXT_MODE or the JEX.context.mode system property equals "true",
     * ignoring case; read once at class load.
     */
    private static boolean _B_CONTEXT_MODE = "true".equalsIgnoreCase(System.getProperty(JEX_CONTEXT_MODE))
        || "true".equalsIgnoreCase(System.getProperty(JEX_CONTEXT_MODE2));
    private static Properties _PROP = null;

    // 초기화
    static {
        // In context mode a copy is taken, so setProperty changes stay in this class and later
        // System.setProperty calls are not seen; otherwise both share one object.
        if(_B_CONTEXT_MODE) {
            _PROP = new Properties();
            _PROP.putAll(System.getProperties());
        } else {
            _PROP = System.getProperties();
        }
    }

    
    public static boolean isContextMode() {
        return _B_CONTEXT_MODE;
    }

    /**
     * Returns the store built by the static block; the branch below only repeats that choice if
     * the field is null.
     */
    public static Properties getProperties() {
        if(_PROP!=null) {
            return _PROP;
        }
        if(isContextMode()) {
            _PROP = new Properties();
            _PROP.putAll(System.getProperties());
        } else {
            _PROP = System.getProperties();
        }

        return _PROP;
    }

    public static String setProperty(String key, String value) {
        // Returns the previous value, or null if the key was unset.
        return (String) getProperties().setProperty(key, value);
    }

    public static String getProperty(String key) {
        return getProperty(key, null);
    }

    /**
     * System Property
     *
     * @param key       			property name
     * @param def                   default value
     * @return                      property value
     **************************************************************************************************/
    public static String getProperty(String key, String def) {
        // The default also goes through makeValue, so it may contain placeholders.
        return makeValue(getProperties().getProperty(key, def));
    }

    public static String makeValue(String value) {
        // Values without "${" are returned unchanged, and so is null.
        if(value==null || value.indexOf(JexConst.KEY_EXTEND_PREFIX)==-1) {
            return value;
        }

        String strExtKey = null;
        String strValue = null;
        String strResult = value;
        String strKey = value;

        // strResult collects substitutions while strKey is the still unscanned rest; e.g.
        // "${home}/x" yields key "home", the value is substituted for "${home}" in strResult, then
        // strKey is cut to "/x", where no further key is found.
        while(true) {
            if(null== (strExtKey = getExtendKey(strKey))) {
                break;
            }
            // The whole key, prefix included, goes to decryptConfig; any failure is rethrown as
            // JexRuntimeException.
            if(strExtKey.startsWith("ENC:")) {
                try {
                    strValue = CryptoUtil.getInstance().decryptConfig(strExtKey);
                } catch (Throwable t) {
                    throw new JexRuntimeException("JEXS3000005", t);
                }

            } else if(strExtKey.startsWith("DATE:")) {
                // Text after the five-character "DATE:" prefix is handed to DateTime.getDate.
                strValue = DateTime.getInstance().getDate(strExtKey.substring(5));
            } else {
                strValue = getProperty(strExtKey, null);
            }

            // A placeholder whose value resolves to null stays in the result as written.
            if(strValue != null) {
                strResult = StringUtil.replace(strResult, new StringBuilder(KEY_EXTEND_PREFIX).append(strExtKey).append(KEY_EXTEND_SUFFIX).toString(), strValue);
            }
            // Skips past the key and its closing brace: for "${home}/x", indexOf gives 2, plus 4
            // plus 1 is 7, leaving "/x".
            strKey = strKey.substring(strKey.indexOf(strExtKey) + strExtKey.length() + 1);
        }
        return strResult;
    }

    /**
     * Returns the text between the first "${" and the next "}" after it, or null when either is
     * missing; "a${b}c" gives "b".
     */
    private static String getExtendKey(String s) {
        if(s==null) return null;

        int nBeginIndex = s.indexOf(KEY_EXTEND_PREFIX);
        if(nBeginIndex==-1) {
            return null;
        }
        int nEndIndex = s.indexOf(KEY_EXTEND_SUFFIX, nBeginIndex);
        if(nEndIndex==-1) {
            return null;
        }

        return s.substring(nBeginIndex + KEY_EXTEND_PREFIX.length(), nEndIndex);
    }
}
