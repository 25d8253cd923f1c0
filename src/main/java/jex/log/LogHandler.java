/*
 * Base for log handlers that take their settings from a property map through initiation. Each
 * carries an id that can be set only once, which SystemLogger.getHandler matches against. The
 * constructor reads the JEX_NAMESPACE system property and keeps null for a blank value.
 */
package jex.log;

import java.io.Closeable;
import java.io.File;
import java.util.Map;
import java.util.logging.Handler;

import jex.exception.JexException;
import jex.util.StringUtil;

public abstract class LogHandler extends Handler implements Closeable{
    public static final String KEY_JEX_LOG_NAMESPACE = "JEX_NAMESPACE";

    private String _strLogNameSpace = null;
    private String _strId = null;

    public LogHandler(){
        _strLogNameSpace = System.getProperty("JEX_NAMESPACE");
        if(!StringUtil.isBlank(_strLogNameSpace)){
            // Both kinds of separator become the platform's own, so "a\b/c" becomes "a/b/c" on
            // Unix.
            _strLogNameSpace = _strLogNameSpace.replace('\\', '/');
            _strLogNameSpace = _strLogNameSpace.replace('/', File.separatorChar);
        }else{
            _strLogNameSpace = null;
        }
    }

    public void setId(String id){
        // A second call throws even when it passes the same id.
        if(_strId != null){
            throw new IllegalStateException();
        }
        _strId = id;
    }
    public String getId(){
        return _strId;
    }
    public String getLogNameSpace() {
        return _strLogNameSpace;
    }

    public abstract void initiation(Map<String, String> properties) throws JexException;


}
