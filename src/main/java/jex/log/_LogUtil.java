/*
 * Builds the pool of configured loggers from an XML config and converts between the config's level
 * names and java.util.logging levels. loadXMLConfig reads each rule under logs/rule, gives it a
 * LoggerInfo whose SystemLogger gets handlers from logs/handlers, and links parents by id. It then
 * retires the old pool: unmatched entries are destroyed, matched ones invalidated, and old
 * handlers the new logger did not take over are closed. copyNewPool clones a pool instead. Both
 * empty the map passed in, so callers must switch to the returned map. loadLogRule and
 * updateDyanmicLogLevel keep a separate id-to-level map.
 */
package jex.log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jex.log.handler.ConsoleHandler;
import jex.util.StringUtil;
import jex.util.config.Config;
import jex.util.config.impl.XMLConfig;

class _LogUtil {

    /** Logger 아이디 */
    public static final String KEY_LOGGER    = "LOGGER";

    /** 패키지 아이디 */
    public static final String KEY_PACKAGE    = "PACKAGE";

    /** 사용자ID */
    public static final String KEY_USER_ID = "USER_ID";
    /** 사용자IP */
    public static final String KEY_USER_IP = "USER_IP";

    /** SERVICE 아이디 */
    public static final String KEY_SERVICE    = "SERVICE";

    public static final String KEY_JEX_LOG_FORCE = "JEX.log.force";
    public static final String KEY_JEX_LOG_CONFIG_FILE = "JEX.log.config.file";

    private static final String KEY_JEX_LOG_HANDLER_PREFIX = "JEX_";
    private static final String KEY_JEX_LOG_HANDLER_SUFFIX = "_LOGGER";

    private static final String KEY_JEX_LOG_GROUP = "logs/rule";
    private static final String KEY_JEX_LOG_HANDLER = "logs/handlers";


    /**
     * Read once when the class loads; only "true" in any case enables it, and later changes to the
     * property are not seen.
     */
    private static boolean _bForceLogging = "true".equalsIgnoreCase(System.getProperty(KEY_JEX_LOG_FORCE));
    public static boolean isForceLogging() { return _bForceLogging; }

    /**
     * Cached by getLogNameSpace; stays null while the JEX_NAMESPACE property is blank.
     */
    private static String _strLogNameSpace = null;


    /*****
     * XML 설정 파일을 로드한다.
     *
     * @param  file
     * @return XMLConfig
     * @throws IOException
     *****/
    static XMLConfig toXMLConfig(final File file) throws IOException {
        XMLConfig result = new XMLConfig(file, true);
        // When the document has a jex/logs element, later lookups work on the first such subtree;
        // otherwise the whole document is used.
        if (result.getCount("jex/logs") > 0) { result = result.getSubConfig("jex/logs", 0); }
        return result;
    }

    /*****
     * XML POOL 클래스 로드
     *
     * @param  oldPool
     * @param  file
     * @return Map<String, LoggerInfo>
     * @throws IOException
     *****/
    protected static Map<String, LoggerInfo> loadXMLConfig(Map<String, LoggerInfo> oldPool, final File file) throws IOException {
        return loadXMLConfig(oldPool, toXMLConfig(file));
    }

    /*****
     * XML POOL 클래스 로드
     *
     * @param  oldPool
     * @param  config
     * @return Map<String, LoggerInfo>
     *****/
    protected static Map<String, LoggerInfo> loadXMLConfig(Map<String, LoggerInfo> oldPool, final XMLConfig config) {
        // A Hashtable, so a null key or value would throw.
        Map<String, LoggerInfo> result = new Hashtable<String, LoggerInfo>();
        if (config == null) {
            // With no config, only force logging yields a logger: a "default" rule at DEBUG with
            // pattern %g%n, and createLogHandler falls back to ConsoleHandler because config is
            // null. The empty new map is passed as the pool, so no old handler is reused.
            if (isForceLogging()) {
                System.out.println("default 로거를  console 로 출력 합니다.");
                LoggerInfo info = createLoggerInfo(result, config, "default", "console", "DEBUG", "%g%n", null, new HashMap<String, String>());
                result.put(info.getId(), info);
            }
            // Early returns leave oldPool untouched: it is neither cleared nor destroyed.
            return result;
        }


        List<String> list = config.keys(KEY_JEX_LOG_GROUP);  // logs/rule
        System.out.println(new StringBuilder("JexLoggroup : ").append(list).toString());
        if (list == null || list.size() < 1) {
            // Here config is not null, so the "console" handler needs a class under
            // logs/handlers/console, or only an error line is printed and the logger has no
            // handler.
            if (isForceLogging()) {
                System.out.println("default 로거를  console 로 출력 합니다.");
                LoggerInfo info = createLoggerInfo(result, config, "default", "console", "DEBUG", "%g%n", null, new HashMap<String, String>());
                result.put(info.getId(), info);
            }
            return result;
        }

        String strKey = null;
        String strLevel = null;
        String strFormat = null;
        String strHandler = null;
        String strParent = null;
        LoggerInfo info = null;
        Map<String, String> att = null;
        Iterator<String> ite = list.iterator();
        while (ite.hasNext()) {
            strKey = ite.next();

            // A rule without a level becomes OFF; pattern, handler and parent default to null.
            strLevel = config.get(new StringBuilder(KEY_JEX_LOG_GROUP).append("/").append(strKey).toString(), "level", "OFF");
            strFormat = config.get(new StringBuilder(KEY_JEX_LOG_GROUP).append("/").append(strKey).toString(), "pattern", null);
            strHandler = config.get(new StringBuilder(KEY_JEX_LOG_GROUP).append("/").append(strKey).toString(), "handler", null);
            strParent = config.get(new StringBuilder(KEY_JEX_LOG_GROUP).append("/").append(strKey).toString(), "parent", null);
            att = config.getAttributes(new StringBuilder(KEY_JEX_LOG_GROUP).append("/").append(strKey).toString());
            System.out.println(new StringBuilder("JexLoFactory :: ").append(strKey).append("::").append(strHandler).append("::").append(strLevel).append("::").append(strFormat).append("::").append(att).toString());
            // oldPool is passed so createLogHandler can move handlers with the same id from the
            // old logger of this rule.
            info = createLoggerInfo(oldPool, config, strKey, strHandler, strLevel, strFormat, strParent, att);
            result.put(strKey, info);
        }

        // parent 로거 할당 하기
        ite = result.keySet().iterator();
        LoggerInfo parentInfo = null;
        while (ite.hasNext()) {
            strKey = ite.next();
            info = result.get(strKey);
            if (info != null) {
                // Parent ids are resolved only among the new rules; an unknown parent id leaves
                // the parent unset without error.
                if (info.getParentId() != null) {
                    parentInfo = result.get(info.getParentId());
                    if (parentInfo != null) { info.setParent(parentInfo); }
                }
            }
        }

        Map<String, LoggerInfo> tmp = oldPool;
        // On the first load there is nothing to retire.
        if (tmp == null || tmp.size() <= 0) { return result; }

        LoggerInfo newInfo = null;
        LoggerInfo[] infos = new LoggerInfo[tmp.size()];
        tmp.values().toArray(infos);
        // Works on an array copy of the old values rather than the live map view, which is cleared
        // at the end.
        for (LoggerInfo oldInfo : infos) {
            newInfo = result.get(oldInfo.getId());
            // 존재하지 않으면 destroy() 함수 호출하여 리소스를 소거함.
            if (newInfo == null) {
                // A rule missing from the new config has its old entry torn down; any error is
                // ignored.
                try { oldInfo.destory(); } catch (Throwable e) { }
                continue;
            }

            // 존재하므로.. 이전 설정 임시 구조체에서 제거
            try { oldInfo.invalidate(); } catch (Throwable e) { }

            Handler[] handlers = oldInfo.getLogger().getHandlers();
            if (handlers == null) { continue; }
            LogHandler logHandler = null;
            SystemLogger logger = null;

            // An old handler is closed only when the new logger has no handler with its id. A
            // reused handler is the same object now attached to the new logger, so closing it
            // would close the new logger's handler. Example: old handlers "file,console", new
            // "console": file is closed, console stays open.
            for (Handler handler : handlers) {
                if (newInfo.getLogger() instanceof SystemLogger
                && handler instanceof LogHandler) {
                    logger = (SystemLogger) newInfo.getLogger();
                    logHandler = (LogHandler) handler;

                    if (logger.getHandler(logHandler.getId()) == null) {
                        try { logHandler.close(); } catch(Throwable e) { }
                    }
                }
            }
        }
        // Empties the caller's map, so the old pool must not be used after this call.
        tmp.clear();

        return result;
    }



    static Map<String, LoggerInfo> copyNewPool(Map<String, LoggerInfo> oldPool) {
        // Null or empty input is returned unchanged, not copied.
        if (oldPool == null || oldPool.size() <= 0) { return oldPool; }

        // NEW POOL
        Map<String, LoggerInfo> result = new Hashtable<String, LoggerInfo>();

        LoggerInfo info = null;
        LoggerInfo newInfo = null;
        LoggerInfo[] infos = new LoggerInfo[oldPool.size()];
        oldPool.values().toArray(infos);
        for (LoggerInfo oldInfo : infos) {
            // Each entry is cloned; parents are re-linked below so each clone's parent is an entry
            // of the new pool.
            newInfo = oldInfo.clone();
            result.put(newInfo.getId(), newInfo);
        }

        // parent 로거 할당 하기
        Iterator<String> ite = result.keySet().iterator();
        LoggerInfo parentInfo = null;
        String strKey = null;
        while (ite.hasNext()) {
            strKey = ite.next();
            info = result.get(strKey);
            if (info != null) {
                if (info.getParentId() == null) { continue; }
                parentInfo = result.get(info.getParentId());
                if (parentInfo != null) { info.setParent(parentInfo, false); }
            }
        }

        for (LoggerInfo oldInfo : infos) {
            // Old entries are invalidated only after all clones exist.
            try { oldInfo.invalidate(); } catch (Throwable e) { }
        }

        oldPool.clear();
        // Clearing empties the caller's map; setting null only affects the local variable.
        oldPool = null;

        return result;
    }

    public static String getLogNameSpace() {
        // Because a blank property leaves the field null, the property is read again on each call
        // until it holds a value.
        if (_strLogNameSpace == null) {
            _strLogNameSpace = System.getProperty("JEX_NAMESPACE");
            if (!StringUtil.isBlank(_strLogNameSpace)) {
                // Example: "a\b/c" becomes "a/b/c", then each '/' becomes the platform separator,
                // giving "a\b\c" on Windows.
                _strLogNameSpace = _strLogNameSpace.replace('\\', '/');
                _strLogNameSpace = _strLogNameSpace.replace('/', File.separatorChar);
            } else {
                _strLogNameSpace = null;
            }
        }
        return _strLogNameSpace;
    }

    private static String makeLogId(String id) {
        // Example with namespace "ns" and id "default": "ns::JEX_default_LOGGER"; with no
        // namespace String.valueOf gives "null::JEX_default_LOGGER".
        return new StringBuilder(String.valueOf(getLogNameSpace())).append("::").append(KEY_JEX_LOG_HANDLER_PREFIX).append(id).append(KEY_JEX_LOG_HANDLER_SUFFIX).toString();
    }

    protected static LoggerInfo createLoggerInfo(Map<String, LoggerInfo> pool, XMLConfig config, String id, String handler, String level, String format, String parent, Map<String, String> attribute) {
        LoggerInfo result = new LoggerInfo(id);
        result.setParentId(parent);
        result.setLevel(toLevel(level));

        // A blank handler leaves the LoggerInfo with no logger.
        if (!StringUtil.isBlank(handler)) {
            result.setLogger(createLogHandler(pool, config, id, handler, format, attribute));
            System.out.println(new StringBuilder("JexLogFactory : createHandler :: ").append(id).append("::").append(result.getLevel()).append("::").append(result.getLogger()).append("::").append(parent).toString());
        }
        return result;
    }

    protected static Level toLevel(String level) {
        // Force logging makes every name FINER. Otherwise names map one step down,
        // case-insensitively: FATAL to SEVERE, ERROR to WARNING, WARN to INFO, INFO to FINE, DEBUG
        // to FINER, anything else, null included, to OFF.
        return
        (isForceLogging() ? Level.FINER:
            ("FATAL".equalsIgnoreCase(level) ? Level.SEVERE :
             ("ERROR".equalsIgnoreCase(level) ? Level.WARNING :
              ("WARN".equalsIgnoreCase(level) ? Level.INFO :
               ("INFO".equalsIgnoreCase(level) ? Level.FINE:
            	   ("DEBUG".equalsIgnoreCase(level) ? Level.FINER : Level.OFF
               ))))));
    }

    protected static String toLevel(Level level) {
    	// Reverse of the name mapping, compared by identity against the standard constants; any
    	// other level, such as ALL, CONFIG or FINEST, gives "OFF". Example: "debug" to FINER and
    	// back gives "DEBUG".
    	return
      (Level.SEVERE   ==  level? "FATAL" :
        (Level.WARNING ==  level? "ERROR" :
          (Level.INFO == level? "WARN" :
            (Level.FINE     ==  level? "INFO" :
              (Level.FINER == level ? "DEBUG" : "OFF"
      ))))) ;
    }

    private static Logger createLogHandler(Map<String, LoggerInfo> pool, XMLConfig config, String loggerId, String handlerId, String format, Map<String, String> attribute) {
        if (handlerId == null) { return null; }
        // Ids are used exactly as split, with no trimming.
        String[] ids = handlerId.split(",");
        String strLoggerId = makeLogId(loggerId);
        SystemLogger result = SystemLogger.createLogger(strLoggerId);
        // The logger writes only to its own handlers and passes every record to them; the rule's
        // level is kept on the LoggerInfo.
        result.setUseParentHandlers(false);
        result.setLevel(Level.ALL);

        SystemLogger oldLogger = null;
        if (pool != null) {
            LoggerInfo oldInfo = pool.get(loggerId);
            // The old logger for the same rule id, if any, supplies handlers for reuse; it is cast
            // to SystemLogger.
            if (oldInfo != null) { oldLogger = (SystemLogger) oldInfo.getLogger(); }
        }

        Map<String, String> att = null;
        String strClassName = null;

        LogHandler handler = null;
        // One formatter instance is shared by all handlers of this logger.
        LogFormatter formatter = new LogFormatter(format);
        for (String id : ids) {
            handler = null;
            // Handler attributes from logs/handlers/<id> are used when present, with the rule's
            // attributes put over them, so the rule wins on a duplicate key; otherwise the rule's
            // attributes alone are used.
            att = (config == null ? null : config.getAttributes(new StringBuilder(KEY_JEX_LOG_HANDLER).append("/").append(id).toString()));
            if (att == null) {
                att = attribute;
            } else if (attribute != null) {
                att.putAll(attribute);
            }

            // A handler with this id on the old logger is moved over and re-initialized instead of
            // created anew.
            if (oldLogger != null) { handler = oldLogger.getHandler(id); }

            if (handler != null) {
                try {
                    handler.setFormatter(formatter);
                    handler.initiation(att);
                    result.addHandler(handler);
                } catch (Exception e) {
                    System.err.println(new StringBuilder("LOG Handler [").append(id).append("] 생성중 오류 발생 ").append(e).toString());
                    e.printStackTrace();
                }
            } else {
                try {
                    // Without a config every handler is a ConsoleHandler.
                    strClassName = (config == null ? ConsoleHandler.class.getName() : config.get(new StringBuilder(KEY_JEX_LOG_HANDLER).append("/").append(id).toString(), "class", null));
                    if (strClassName == null) {
                        System.err.println(new StringBuilder("LOG Handler [").append(id).append("] 가 정의되지 않았습니다.").toString());
                    } else {
                        // Created by reflection through its no-arg constructor; a class that fails
                        // to load or is not a LogHandler throws an exception that is caught below.
                        handler = (LogHandler) Class.forName(strClassName).newInstance() ;
                        handler.setId(id);
                        handler.setLevel(Level.ALL);
                        handler.setFormatter(formatter);
                        handler.initiation(att);
                        result.addHandler(handler);
                    }
                } catch (Exception e) {
                    // A failing handler is reported and skipped; the logger is still returned with
                    // the remaining handlers.
                    System.err.println(new StringBuilder("LOG Handler [").append(id).append("] 생성중 오류 발생 ").append(e).toString());
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /*****
     * XML 설정에서 Map정보를 로딩한다.
     *
     * @param   config
     * @param   root
     * @return  Map<String, Level>
     *****/
    static Map<String, Level> loadLogRule(Config config, String root) {
        if (config == null) { return null; }
        // Each key under root is a level name whose value is a comma list of ids. Example: DEBUG =
        // "a, b" gives {a: FINER, b: FINER}; an id under several levels keeps the one processed
        // last.
        List<String> list = config.keys(root);
        if (list == null || list.size() <= 0) { return null; }
        Map<String, Level> result = new Hashtable<String, Level>();
        String strValue = null;
        for (String strLevel : list) {
            if (StringUtil.isBlank(strLevel)) { continue; }
            strValue = config.get(root, strLevel);
            toMap(result, strValue, toLevel(strLevel));
        }

        // Null, not an empty map, when no id was found.
        return (result == null || result.size() <= 0? null : result);
    }

    protected static Map<String, Level> toMap(String id, String level) {
    	return toMap(id, toLevel(level));
    }

    protected static Map<String, Level> toMap(String id, Level level) {
        Map<String, Level> result = new Hashtable<String, Level>();
        toMap(result, id, level);
        return result;
    }

    /*****
     * 문자열을 Tocken 파싱하여 Map 에 반환한다.
     *
     * @param  result
     * @param  id
     * @param  level
     *****/
    protected static void toMap(Map<String, Level> result, String id, Level level) {
        if (id == null) { return; }
        // Each comma part is trimmed before it is used as a key.
        for (String s : id.split(",")) {
            result.put(s.trim(), level);
        }
    }

    /*****
     * 다이나믹하게 로거 Logging Level 을 수정한다.
     *
     * @param  pool
     * @param  id
     * @param  lv
     * @return Map<String, Level>
     *****/
    protected static Map<String, Level> updateDyanmicLogLevel(Map<String, Level> pool, String id, String lv) {
        Level level = toLevel(lv);
        Map<String, Level> tmp = toMap(id, level);
        // tmp is never null and is empty only when id is null; then every pool entry whose level
        // is the given level is removed. Example: null id with "INFO" drops all entries at FINE.
        if (tmp == null || tmp.size() < 1) {
            if (pool != null) {
                Iterator<Level> ite = pool.values().iterator();
                while (ite.hasNext()) {
                    Level level2 = ite.next();
                    if (level == level2) { ite.remove(); }
                }
            }
        } else {
        	// Otherwise the new ids overwrite existing ones, or become the pool when there was
        	// none.
        	if (pool != null) { pool.putAll(tmp); } else { pool = tmp; }
        }
        // An empty result is returned as null.
        return (pool == null || pool.size() < 1? null : pool);
    }
}
