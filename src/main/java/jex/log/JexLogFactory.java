/*
 * Keeps one factory that maps logger ids to LoggerInfo entries loaded from XML log configuration,
 * and hands out JexLogger wrappers over those entries. The static getLogger overloads and the
 * level lookups all delegate to that single instance. It is configured during static
 * initialization and torn down when the context listener reports shutdown. Loading fills the pool
 * and four dynamic-rule maps (user, IP, package, service) that map keys to Level overrides, and a
 * loaded file is registered with FileMonitor so that changeFile reloads it. The setters change
 * these levels at run time, and toJSON reports the current state.
 */
package jex.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import jex.IContextListener;
import jex.JexContextManager;
import jex.file.FileMonitor;
import jex.file.FileMonitorListener;
import jex.json.JSONObject;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;
import jex.util.config.impl.XMLConfig;

public class JexLogFactory implements FileMonitorListener {
    public static final String KEY_JEX_LOG_FORCE = "JEX.log.force";

    /**
     * System property naming an XML log configuration file; when it is set, initiation uses it
     * ahead of every other source.
     */
    public static final String KEY_JEX_LOG_CONFIG_FILE = "JEX.log.config.file";

    /**
     * Each of the four dynamic paths is read by loadDynamicRule into its own map from key to
     * Level.
     */
    private static final String KEY_JEX_LOG_DYNAMIC_RULE_USER = "logs/dynamic/user";

    private static final String KEY_JEX_LOG_DYNAMIC_RULE_IP = "logs/dynamic/ip";

    private static final String KEY_JEX_LOG_DYNAMIC_RULE_PACKAGE = "logs/dynamic/package";

    private static final String KEY_JEX_LOG_DYNAMIC_RULE_SERVICE = "logs/dynamic/service";

    /**
     * Id of the fallback entry from which missing loggers are derived; after destroyImpl this is
     * the only entry, and it is set to OFF.
     */
    private static final String KEY_JEX_LOG_DEFAULT = "default";

    private static final String KEY_CONTROLLER = "controller";

    private static final String KEY_LOGS = "logs";

    private static final String KEY_JEX_LOGS = "jex/logs";

    private static final String KEY_FILE = "file";

    private static final String KEY_DYNAMIC_LOAD = "dynamicLoad";

    // 
    // static section
    // 
    private static JexLogFactory _instance = new JexLogFactory();

    /**
     * Always returns false, whatever class is passed.
     */
    public static boolean isDebugMode(Class<?> clazz) {
        return false;
    }

    public static JexLogger getLogger(Class<?> clazz) {
        return getLogger(KEY_JEX_LOG_DEFAULT, clazz);
    }

    /**
     * The object's runtime class is used as the caller; a null object means no caller, so no
     * package rule is applied.
     */
    public static JexLogger getLogger(Object argObject) {
        if (argObject == null) {
            return getLogger(KEY_JEX_LOG_DEFAULT, null);
        }
        return getLogger(KEY_JEX_LOG_DEFAULT, argObject.getClass());
    }

    public static JexLogger getLogger(String id, Object argObject) {
        if (argObject == null) {
            return getLogger(id, null);
        }
        return getLogger(id, argObject.getClass());
    }

    public static JexLogger getLogger(String id, Class<?> clazz) {
        return getLogger(id, clazz, true);
    }

    /**
     * For an id missing from the pool, bDefault chooses between deriving the entry from the
     * default entry and creating it switched OFF; see getLoggerInfo.
     */
    public static JexLogger getLogger(String id, Class<?> clazz, boolean bDefault) {
        return getInstance().getLoggerImpl(id, clazz, bDefault);
    }

    public static boolean hasDynamicLogRule() {
        return getInstance().hasDynamicLogRuleImpl();
    }

    public static Level getServiceLogLevel(String svcId) {
        return getInstance().getServiceLogLevelImpl(svcId);
    }

    public static Level getUserLogLevel(String userId) {
        return getInstance().getUserLogLevelImpl(userId);
    }

    public static Level getUserIPLogLevel(String userIp) {
        return getInstance().getUserIPLogLevelImpl(userIp);
    }

    protected static final void destroy() {
        getInstance().destroyImpl();
    }

    // 
    // instance section
    // 
    private ILogController _controller = null;

    /**
     * True when the user, IP or service map is present; the package map does not count.
     */
    private boolean _bDynamicRule = false;

    private Map<String, Level> _mapDynamicUser = null;

    private Map<String, Level> _mapDynamicIP = null;

    private Map<String, Level> _mapDynamicPackage = null;

    private Map<String, Level> _mapDynamicService = null;

    /**
     * Maps logger id to LoggerInfo. On reload, on a package-level change and in destroyImpl the
     * whole map is replaced rather than edited in place.
     */
    private Map<String, LoggerInfo> _POOL = new Hashtable<String, LoggerInfo>();

    static {
        // _instance is declared above this block, so it already exists with an empty Hashtable
        // pool when initiation runs. A RuntimeException thrown here makes class initialization
        // fail.
        _instance.initiation();
        JexContextManager.addContextListener(new IContextListener() {

            public void contextInitialized() {
                // do Nothing
            }

            // Runs the same teardown that destroy and finalize run.
            public void contextDestroyed() {
                if (_instance != null) {
                    _instance.destroyImpl();
                }
            }
        });

    }

    protected static JexLogFactory getInstance() {
        return _instance;
    }

    private JexLogFactory() {
        // do Nothing
    }

    @Override
    protected void finalize() {
        destroyImpl();
    }

    private void initiation() {
        File file = null;
        System.out.println("Jex Force Logger : " + _LogUtil.isForceLogging() + ":" + System.getProperty(KEY_JEX_LOG_FORCE));

        try {
            // An optional controller class named in the logs config is created through its no-arg
            // constructor and given this factory before any configuration is loaded.
            String strClass = JexSystemConfig.get(KEY_LOGS, KEY_CONTROLLER);
            if (!StringUtil.isBlank(strClass)) {
                _controller = (ILogController) Class.forName(strClass).newInstance();
                _controller.setLogFactory(this);
            }

            // Sources are tried in a fixed order and the first that applies wins: the system
            // property file, then the logs file entry, then a scan of the system config files when
            // dynamicLoad is true, and last the jex/logs section of the system config.
            if (JexSystem.getProperty(KEY_JEX_LOG_CONFIG_FILE) != null) {
                file = new File(JexSystem.getProperty(KEY_JEX_LOG_CONFIG_FILE));
                _POOL = loadXMLConfig(file);
                return;
            }

            String strFile = JexSystemConfig.get(KEY_LOGS, KEY_FILE);
            if (!StringUtil.isBlank(strFile)) {
                _POOL = loadXMLConfig(new File(strFile));
                return;
            }

            // With dynamicLoad on, the first system config file that has a jex/logs section is
            // loaded and monitored; if no file has one, the method returns and the pool keeps its
            // initial contents.
            if (StringUtil.toBoolean(JexSystemConfig.get(KEY_LOGS, KEY_DYNAMIC_LOAD), false)) {
                File[] logFiles = JexSystemConfig.getInstance().getSystemConfigFile();
                for (File f : logFiles) {
                    XMLConfig config = new XMLConfig(f, true);
                    XMLConfig subConfig = config.getSubConfig(KEY_JEX_LOGS, 0);
                    if (subConfig != null) {
                        _POOL = loadXMLConfig(f);
                        return;
                    }
                }
                return;
            }

            _POOL = loadXMLConfig((XMLConfig) JexSystemConfig.getSubConfig(KEY_JEX_LOGS, 0));
        } catch (Throwable t) {
            // A missing file or a missing class leaves the pool as it was, normally the empty
            // initial one; any other failure is rethrown wrapped in a RuntimeException.
            if (t instanceof FileNotFoundException || t instanceof NoClassDefFoundError) {
                return;
            }
            throw new RuntimeException(t); 
        }
    }

    public boolean isForceLogging() {
        return _LogUtil.isForceLogging();
    }

    /**
     * After loading, this factory is registered with FileMonitor for the file, so later changes to
     * it arrive through changeFile.
     */
    protected Map<String, LoggerInfo> loadXMLConfig(File file) throws IOException {
        XMLConfig config = _LogUtil.toXMLConfig(file);

        Map<String, LoggerInfo> result = loadXMLConfig(config);
        FileMonitor.addFile(this, file);
        return result;
    }

    /**
     * Hands the current pool to _LogUtil and reloads all four dynamic maps from the same config;
     * callers assign the returned map to _POOL.
     */
    protected Map<String, LoggerInfo> loadXMLConfig(XMLConfig config) {
        Map<String, LoggerInfo> result = _LogUtil.loadXMLConfig(_POOL, config);
        loadDynamicRule(config);
        return result;
    }

    public ILogController getLogController() {
        return _controller;
    }

    /**
     * Each map is replaced by what _LogUtil returns for its path. If a step fails, the error is
     * printed to stderr and stdout, the maps already assigned keep their new rules, the rest keep
     * their old ones, and the flag is not refreshed.
     */
    private void loadDynamicRule(XMLConfig config) {
        try {
            _mapDynamicUser = _LogUtil.loadLogRule(config, KEY_JEX_LOG_DYNAMIC_RULE_USER);
            _mapDynamicPackage = _LogUtil.loadLogRule(config, KEY_JEX_LOG_DYNAMIC_RULE_PACKAGE);
            _mapDynamicIP = _LogUtil.loadLogRule(config, KEY_JEX_LOG_DYNAMIC_RULE_IP);
            _mapDynamicService = _LogUtil.loadLogRule(config, KEY_JEX_LOG_DYNAMIC_RULE_SERVICE);
            updateDynamicLogRule();
        } catch (Throwable t) {
            t.printStackTrace();
            t.printStackTrace(System.out);
        }
    }

    /**
     * A new JexLogger is built on every call; only the LoggerInfo can be shared through the pool.
     */
    private JexLogger getLoggerImpl(String id, Class<?> aCaller, boolean useDefault) {
        LoggerInfo handler = getLoggerInfo(id, aCaller, useDefault);
        return new JexLogger(id, handler, aCaller, useDefault);
    }

    protected LoggerInfo getLoggerInfo(String id, boolean useDefault) {
        return getLoggerInfo(id, null, useDefault);
    }

    @SuppressWarnings("deprecation")
    protected synchronized LoggerInfo getLoggerInfo(String id, Class<?> aCaller, boolean useDefault) {
        LoggerInfo result = null;

        if (id != null) {
            result = _POOL.get(id);
        }

        if (result == null && useDefault) {
            LoggerInfo defaultInfo = _POOL.get(KEY_JEX_LOG_DEFAULT);
            if (id != null && defaultInfo != null) {
                LoggerInfo newInfo = createSubLogInfo(defaultInfo, id, null);
                _POOL.put(newInfo.getId(), newInfo);
                result = newInfo;
            }
        }

        if (result != null && aCaller != null) {
            if (aCaller.getPackage() != null) {
                Level level = getPackageLogLevel(aCaller.getPackage());
                if (level != null) {
                    // The override entry is named after the package rather than the id and is not
                    // cached, so it is rebuilt on each call.
                    result = createSubLogInfo(result, aCaller.getPackage().getName(), level);
                }
            }
        }

        // 
        // 그래도 값이 없으면
        // 그냥 만들어 버린다.
        if (result == null) {
            // The default id itself is never created here, so a missing default entry stays
            // missing.
            if (id != null && !KEY_JEX_LOG_DEFAULT.equals(id)) {
                result = new LoggerInfo(id, SystemLogger.createLogger(id), _POOL.get(KEY_JEX_LOG_DEFAULT));
                result.setLevel(Level.OFF);
                _POOL.put(result.getId(), result);
            }
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    protected LoggerInfo createSubLogInfo(LoggerInfo parent, String subId, Level level) {
        LoggerInfo result = new LoggerInfo(subId, SystemLogger.createLogger(subId), parent);
        if (level != null) {
            result.setLevel(level);
        } else {
            result.setLevel(parent.getLevel());
        }

        return result;
    }

    /**
     * 
     * @see jex.file.FileMonitorListener#changeFile(java.io.File)
     */
    public void changeFile(File file) {
        // Uses the XMLConfig overload, so the file is not passed to FileMonitor.addFile again.
        // Only IOException is caught here; any other failure reaches the caller.
        try {
            _POOL = loadXMLConfig(_LogUtil.toXMLConfig(file));
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    public boolean hasDynamicLogRuleImpl() {
        return _bDynamicRule;
    }

    protected void updateDynamicLogRule() {
        _bDynamicRule = (_mapDynamicUser != null) || (_mapDynamicIP != null) || (_mapDynamicService != null);
    }

    /**
     * Returns a snapshot array of the pool's entries, or null when there is no pool.
     */
    public LoggerInfo[] getLoggerInfos() {
        if (_POOL == null) {
            return null;
        }
        Collection<LoggerInfo> infos = _POOL.values();
        return infos.toArray(new LoggerInfo[infos.size()]);
    }

    /**
     * A Hashtable pool supplies its own key enumeration; any other Map, such as the
     * ConcurrentHashMap that destroyImpl installs, is first copied into a Vector.
     */
    public Enumeration<String> keys() {
        if (_POOL instanceof Hashtable) {
            return ((Hashtable<String, LoggerInfo>) _POOL).keys();
        }

        Vector<String> result = new Vector<String>();
        Iterator<String> ite = _POOL.keySet().iterator();
        while (ite != null && ite.hasNext()) {
            result.add((String) ite.next());
        }

        return result.elements();
    }

    public void setLoggerInfoLevel(String id, String level) {
        // id may hold several logger ids separated by whitespace, so "a b" updates both; ids not
        // in the pool are skipped.
        StringTokenizer st = new StringTokenizer(id);
        while (st.hasMoreTokens()) {
            LoggerInfo info = _POOL.get(st.nextToken().trim());
            if (info != null) {
                info.setLevel(_LogUtil.toLevel(level));
            }
        }
    }

    /**
     * An exact match on the package name wins. Otherwise prefixes are tried from the shortest up,
     * each with .* appended. For com.x.y the lookups are com.x.y, then com.*, com.x.* and
     * com.x.y.*, and the first hit is returned, so a broader wildcard beats a narrower one.
     * Returns null when nothing matches.
     */
    public Level getPackageLogLevel(Package callerPackage) {
        if (callerPackage == null || _mapDynamicPackage == null) {
            return null;
        }

        Level result = _mapDynamicPackage.get(callerPackage.getName());
        if (result != null) {
            return result;
        }

        StringBuilder sb = new StringBuilder();
        StringTokenizer st = new StringTokenizer(callerPackage.getName(), ".");
        while (st.hasMoreTokens()) {
            if (sb.length() > 0) {
                sb.append(".");
            }

            sb.append(st.nextToken().trim());

            result = _mapDynamicPackage.get(sb.append(".*").toString());
            if (result != null) {
                return result;
            }
            // 뒤에 .* 제거
            sb.setLength(sb.length() - 2);
        }

        return result;
    }

    /**
     * Package levels take effect only when getLoggerInfo builds an entry, so the pool is swapped
     * for a copy from _LogUtil. Unlike the other setters, this one does not refresh _bDynamicRule.
     */
    public void setPackageLogLevel(String pkg, String level) {
        _mapDynamicPackage = _LogUtil.updateDyanmicLogLevel(_mapDynamicPackage, pkg, level);

        // 
        // make new pool to update the package level
        _POOL = _LogUtil.copyNewPool(_POOL);
    }

    /**
     * Exact lookup by service id; returns null when either the id or the service map is null.
     */
    public Level getServiceLogLevelImpl(String svcId) {
        if (svcId == null || _mapDynamicService == null) {
            return null;
        }
        return _mapDynamicService.get(svcId);
    }

    public void setServiceLogLevel(String svcId, String level) {
        // Each of these setters replaces its map with what _LogUtil returns and then refreshes the
        // dynamic-rule flag.
        _mapDynamicService = _LogUtil.updateDyanmicLogLevel(_mapDynamicService, svcId, level);
        updateDynamicLogRule();
    }

    /**
     * Takes an Object, so it matches only a key equal to the object passed; the user lookup below
     * works the same way.
     */
    public Level getUserIPLogLevelImpl(Object userIp) {
        if (userIp == null || _mapDynamicIP == null) {
            return null;
        }
        return _mapDynamicIP.get(userIp);
    }

    public void setUserIPLogLevel(String userIp, String level) {
        _mapDynamicIP = _LogUtil.updateDyanmicLogLevel(_mapDynamicIP, userIp, level);
        updateDynamicLogRule();
    }

    public Level getUserLogLevelImpl(Object userId) {
        if (userId == null || _mapDynamicUser == null) {
            return null;
        }
        return _mapDynamicUser.get(userId);
    }

    public void setUserLogLevel(String userId, String level) {
        _mapDynamicUser = _LogUtil.updateDyanmicLogLevel(_mapDynamicUser, userId, level);
        updateDynamicLogRule();
    }

    /**
     * The report has the keys LOGGER (every pool id with its level string), PACKAGE, USER_ID,
     * USER_IP and SERVICE.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();

        // LOGGER LEVEL
        JSONObject json = new JSONObject();
        result.put("LOGGER", json);
        LoggerInfo[] infos = getLoggerInfos();
        if (infos != null) {
            for (LoggerInfo info : infos) {
                json.put(info.getId(), _LogUtil.toLevel(info.getLevel()));
            }
        }

        // PACKAGE LEVEL
        result.put("PACKAGE", toJSON(_mapDynamicPackage));

        result.put("USER_ID", toJSON(_mapDynamicUser));

        result.put("USER_IP", toJSON(_mapDynamicIP));

        result.put("SERVICE", toJSON(_mapDynamicService));

        return result;
    }

    /**
     * Inverts a rule map into level string mapped to comma-joined ids. If u1 and u2 share level L,
     * the entry is L -> "u1,u2", in the order of the key array. Ids with a null level are skipped,
     * and a null map gives an empty object.
     */
    private JSONObject toJSON(Map<String, Level> map) {
        JSONObject result = new JSONObject();

        if (map != null) {
            String[] ids = map.keySet().toArray(new String[map.size()]);

            // groups the ids by level name as a comma-separated string
            for (String id : ids) {
                Level level = map.get(id);
                if (level == null) {
                    continue;
                }
                String sLevel = _LogUtil.toLevel(level);
                String sTmp = result.getString(sLevel);
                if (sTmp != null) {
                    sTmp += "," + id;
                } else {
                    sTmp = id;
                }
                result.put(sLevel, sTmp);

            }

            return result;
        }
        return result;
    }

    private final void destroyImpl() {
        // A fresh pool holding only an OFF default is installed before the old entries are torn
        // down, so lookups made during or after teardown derive OFF loggers from it.
        Map<String, LoggerInfo> destroyPool = new ConcurrentHashMap<String, LoggerInfo>();
        LoggerInfo logHandler = new LoggerInfo(KEY_JEX_LOG_DEFAULT, Level.OFF);
        destroyPool.put(KEY_JEX_LOG_DEFAULT, logHandler);
        Map<String, LoggerInfo> tmpPool = _POOL;
        _POOL = destroyPool;
        if (tmpPool == null) {
            return;
        }
        LoggerInfo[] infos = tmpPool.values().toArray(new LoggerInfo[tmpPool.size()]);
        if (infos == null || infos.length < 1) {
            return;
        }
        // Teardown is tried on every entry; a failure on one is swallowed so the others still run.
        for (LoggerInfo info : infos) {
            try {
                info.destory();
            } catch (Throwable t) {
                // do NOTHING
            }
        }
        tmpPool.clear();

        // With the rule maps cleared, every level lookup returns null and hasDynamicLogRule
        // reports false.
        if (_mapDynamicUser != null) {
            _mapDynamicUser = null;
        }

        if (_mapDynamicIP != null) {
            _mapDynamicIP = null;
        }

        if (_mapDynamicPackage != null) {
            _mapDynamicPackage = null;
        }

        if (_mapDynamicService != null) {
            _mapDynamicService = null;
        }

        _bDynamicRule = false;
    }
}
