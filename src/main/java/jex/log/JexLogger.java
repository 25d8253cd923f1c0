/*
 * Wraps a java.util.logging Logger, reached through a LoggerInfo, behind debug, info, warn, error
 * and fatal methods that map onto FINER, FINE, INFO, WARNING and SEVERE. Every call first asks
 * isLevelUP whether its level is enabled. The factory's force-logging flag wins, then a dynamic
 * level from the current JexContext, then the LoggerInfo's own level. The LoggerInfo is fetched
 * lazily from JexLogFactory and fetched again once it is missing or invalidated, so an existing
 * logger picks up reconfiguration. Varargs messages are flattened into one string by toString.
 */
package jex.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import jex.JexContext;
import jex.sys.JexSystem;
import jex.sys.excepiton.ExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexLogger{
    /**
     * Used only by debugString; the other levels log their text as one record, whatever its
     * length.
     */
    private static final int MAX_LENGTH = 21000;

    private LoggerInfo _loggerInfo = null;
    private Class<?> _caller = null;
    private String _strId;
    private boolean _bDefaultLogger = true;

    public JexLogger(String id, LoggerInfo handler, Class<?> caller ,boolean defaultLogger){
        _strId = id;
        _caller = caller;
        _loggerInfo = handler;
        _bDefaultLogger = defaultLogger;
    }

    protected JexLogFactory getLogFactory(){
        return JexLogFactory.getInstance();
    }

    public String getId(){
        return _strId;
    }

    public Class<?> getCaller(){
        return _caller;
    }

    public boolean isDefaultLoader(){
        return _bDefaultLogger;
    }

    public LoggerInfo getLoggerInfo(){
        // A null info, or an invalidated one (an invalidated ancestor counts, see
        // LoggerInfo.isValid), triggers a new lookup by id, caller and default flag. The result
        // replaces the cached one and may itself be null.
        if(_loggerInfo == null || !_loggerInfo.isValid()){
            _loggerInfo = getLogFactory().getLoggerInfo(getId(), getCaller(), isDefaultLoader());
        }
        return _loggerInfo;
    }

    private Level getDynamicLogLevel(){
        JexContext context = JexContext.getContext(false);
        // With no context there is no dynamic level, and isLevelUP falls back to the configured
        // level.
        return context != null? context.getDyanmicLogLevel():null;
    }

    public boolean isDebug() {
        return isLevelUP(Level.FINER);
    }

    public boolean isInfo() {
        return isLevelUP(Level.FINE);
    }

    public boolean isWarn() {
        return isLevelUP(Level.INFO);
    }

    public boolean isError() {
        return isLevelUP(Level.WARNING);
    }

    public boolean isFatal() {
        return isLevelUP(Level.SEVERE);
    }

    private boolean isLevelUP(Level checkLevel){
        // Force logging enables every level before the logger itself is checked.
        if(getLogFactory().isForceLogging()){
            return true;
        }
        if(getLoggerInfo() == null || getLoggerInfo().getLogger() == null){
            return false;
        }
        Level level = getDynamicLogLevel();
        // A lower intValue means more verbose. With a dynamic level of FINE (500), isDebug checks
        // FINER (400) and is false, while isInfo checks FINE and is true. A dynamic level replaces
        // the configured one in either direction.
        return (level != null)?level.intValue() <= checkLevel.intValue() : getLoggerInfo().getLevel().intValue() <= checkLevel.intValue();
    }
    //Debug
    public void debug(String log) {
    	if (isDebug()) {
    		debugString(log);
    	}
    }

    public void debug(Object... log) {
    	if (isDebug()) {
    		debugString(toString(log));
    	}
    }

    // Long messages are written in chunks of MAX_LENGTH characters
    protected void debugString(String s) {
    	if (s == null){
    	}else{
	    	// For example, 50000 characters give the pieces 0–21000 and 21000–42000, then
	    	// 42000–50000 via the one-argument substring, because 42000 + 21000 exceeds the
	    	// length. Exactly 42000 characters give two full pieces.
	    	int nDataSize = s.length();
	    	if(nDataSize > MAX_LENGTH){
	    		int nUtfLen = 0;
	    		int nIndex = 0;
	    		while(nIndex < nDataSize){
	    			if(nIndex + MAX_LENGTH > nDataSize){
	    				getLoggerInfo().getLogger().finer(s.substring(nIndex));
	    			}else{
	    				getLoggerInfo().getLogger().finer(s.substring(nIndex, nIndex + MAX_LENGTH));
	    			}
	    			nIndex = nIndex + MAX_LENGTH;
	    		}
	    		return;
	    	}
    	}
    	// Reached for texts of up to MAX_LENGTH characters and for null, which is passed to finer
    	// as it is.
    	getLoggerInfo().getLogger().finer(s);
    }

    //Info
    public void info(String log) {
        if (isInfo()) {
        	getLoggerInfo().getLogger().fine(log);
        }
    }
    public void info(Object... log) {
        if (isInfo()) {
        	getLoggerInfo().getLogger().fine(toString(log));
        }
    }

    public void error(String log) {
        if (isError()) {
        	getLoggerInfo().getLogger().warning(log);
        }
    }
    public void error(Object... log) {
        if (isError()) {
        	getLoggerInfo().getLogger().warning(toString(log));
        }
    }

    public void error(Throwable t) {
        if (isError()) {
            // Business exceptions recognised by ExceptionManager are logged only when JexSystem
            // allows business error messages. Other throwables are logged whenever WARNING is
            // enabled.
            if (JexSystem.isViewBizErrorMsg() || !(ExceptionManager.isJexBizException(t))) {
            	getLoggerInfo().getLogger().warning(StringUtil.toString(t));
            }
        }
    }

    public void error(String log, Throwable t) {
        if (isError()) {
            if (JexSystem.isViewBizErrorMsg() || !(ExceptionManager.isJexBizException(t))) {
                StringBuilder sb = new StringBuilder();
                sb.append(log).append(JexUtil.getLineSeparator());
                sb.append(StringUtil.toString(t));
                getLoggerInfo().getLogger().warning(sb.toString());
            }
        }
    }

    public void warn(String log) {
        if (isWarn()) {
        	// The concatenation turns a null message into the text "null".
        	getLoggerInfo().getLogger().info(""+log);
        }
    }

    public void warn(Object... log) {
        if (isWarn()) {
        	getLoggerInfo().getLogger().info(toString(log));
        }
    }

    //Fatal
     public void fatal(String log) {
        if (isFatal()) {
        	getLoggerInfo().getLogger().severe(log);
        }
    }
    /**
     * Unlike error, the fatal methods apply no business-exception filter.
     */
    public void fatal(Throwable t) {
        if (isFatal()) {
        	getLoggerInfo().getLogger().severe(StringUtil.toString(t));
        }
    }
    public void fatal(String log, Throwable t) {
        if (isFatal()) {
            StringBuilder sb = new StringBuilder();
            sb.append(log).append(JexUtil.getLineSeparator());
            sb.append(StringUtil.toString(t));
            getLoggerInfo().getLogger().severe(sb.toString());
        }
    }
    public void fatal(Object... logs) {
        if (isFatal()) {
        	getLoggerInfo().getLogger().severe(toString(logs));
        }
    }
    private void logImpl(LogRecord log){
        // Overwrites whatever logger name the record was built with.
        log.setLoggerName(getLoggerInfo().getLogger().getName());

        getLoggerInfo().getLogger().log(log);
    }
    //JexLog
    public void debug(LogRecord log) {
        if (isDebug()) {
            // Overwrites any level already on the record; the record is changed in place.
            log.setLevel(Level.FINER);
            logImpl(log);
        }
    }
    public void info(LogRecord log) {
        if (isInfo()) {
            log.setLevel(Level.FINE);
            logImpl(log);
        }
    }
    public void error(LogRecord log) {
        if (isError()) {
            log.setLevel(Level.WARNING);
            logImpl(log);
        }
    }
    public void warn(LogRecord log) {
        if (isWarn()) {
            log.setLevel(Level.INFO);
            logImpl(log);
        }
    }
    public void fatal(LogRecord log) {
        if (isFatal()) {
            log.setLevel(Level.SEVERE);
            logImpl(log);
        }
    }

    /**
     * Parts are joined with no separator, so debug("count=", 3) yields "count=3". A null array
     * itself yields "null".
     */
    protected String toString(Object... logs) {
    	if (logs == null)
    		return "null";
        StringBuilder sb = new StringBuilder();
        for(Object obj : logs) {
        	addLog(sb, obj);
        }
        return sb.toString();
    }
    private void addLog(StringBuilder sb, Object obj)
    {
        if (obj instanceof Throwable)
            sb.append(StringUtil.toString((Throwable) obj));
        else if (obj instanceof byte[]) {
            byte[] buff = (byte[]) obj;
            for(byte b : buff) {
                // Masking with 0xFF maps negative bytes to 0–255, and the padding gives two
                // lowercase hex digits per byte, so {0x0A, (byte)0xFF} becomes "0a ff".
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() < 2)
                    sb.append("0");
                sb.append(s).append(" ");
            }
            // drop the trailing separator
            if (buff.length > 0 && sb.length() > 0)
                sb.setLength(sb.length() - 1);
        }
        else if (obj instanceof Object[]) {
            // Nested arrays are flattened recursively; a null element falls to the last branch and
            // appends "null".
            for(Object sub : (Object[]) obj) {
            	addLog(sb, sub);
            }
        }
        else
        	sb.append(obj);

    }

}
