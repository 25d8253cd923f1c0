/*
 * Resolves task class names and loads classes through a class loader that can be replaced while
 * the system runs. When the configured reload type is auto or user, the singleton builds a
 * SystemClassLoader over class directories and registers context and deploy listeners. In auto
 * mode it also starts a thread that polls for changed class files. When a change is found, a new
 * loader is built, the old one is destroyed and the service cache is cleared. Otherwise the
 * manager's own class loader is used. Every static lookup goes through getClass, where a system
 * property named after a class can redirect it to a subclass.
 */
package jex.sys;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import jex.IContextListener;
import jex.JexContextManager;
import jex.enums.JexServiceType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.loader.SystemClassLoader;
import jex.task.IAsyncService;
import jex.task.ITask;
import jex.util.JexThread;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexSystemClassManager {
    
    /**
     * Config group that holds the class loader settings read below: reloadbleType, path, exclusion
     * and inclusion.
     */
    private static final String KEY_CLASSLOADER = "class/classLoader";
    
    /** Log */
    private static JexLogger LOG = JexLogFactory.getLogger(JexSystemClassManager.class);
    
    /**
     * Global singleton
     */
    private static JexSystemClassManager _instance = new JexSystemClassManager();
    
    /**
     * get full class name of task
     * 
     * @param strTaskId
     * @return
     */
    public static String getFullClassName(String strTaskId, String businessPackage,
            JexServiceType calleeType) {
        
        String strResult = null;
        
        // Builds the dotted name by callee type. For SVC with prefix "a.b", business package
        // "biz", suffix "svc" and id "T1", it yields "a.b.biz.svc.T1". For WSVC with the same
        // package and id, it yields "biz.T1_act". BCS works like SVC but uses the class/bcs prefix
        // and suffix.
        switch (calleeType) {
        case SVC:
            strResult = new StringBuilder().append(
                    JexSystem.getInstance().getClassInfo("class/svc/@package.prefix")).append(".")
                    .append(StringUtil.null2void(businessPackage)).append(".").append(
                            JexSystem.getInstance().getClassInfo("class/svc/@package.suffix"))
                    .append(".").append(strTaskId).toString();
            break;
        
        case WSVC:
            strResult = new StringBuilder().append(StringUtil.null2void(businessPackage)).append(
                    ".").append(strTaskId).append("_act").toString();
            break;
        
        case BCS:
            strResult = new StringBuilder().append(
                    JexSystem.getInstance().getClassInfo("class/bcs/@package.prefix")).append(".")
                    .append(StringUtil.null2void(businessPackage)).append(".").append(
                            JexSystem.getInstance().getClassInfo("class/bcs/@package.suffix"))
                    .append(".").append(strTaskId).toString();
            break;
        
        default:
            strResult = null;
            break;
        }
        
        // A null result here means the type matched no case, so the exception reports the task id,
        // the package and the type.
        if (strResult != null) {
            return StringUtil.toPackageFormat(strResult);
        }
        throw new JexRuntimeException("JEXS3000001", strTaskId, businessPackage, String
                .valueOf(calleeType));
    }
    
    public static Class<?> getClass(String strClassName) throws ClassNotFoundException {
        // Uses the manager's current loader, which changes after each reload.
        return getClass(strClassName, getSystemClassLoader());
    }
    
    public static Class<?> getClass(String strClassName, ClassLoader loader)
            throws ClassNotFoundException {
        // The given loader is tried first. Any Throwable on that path is only logged at debug
        // level, and the code falls back to Class.forName: a missing class, a null loader or a
        // failure in the redirect step. The last case includes a redirect target that is not a
        // subclass.
        try {
            
            if (loader != null) {
                return getClass(
                        loader.loadClass(strClassName), loader);
            }
        } catch (Throwable e) {
            
            if (LOG.isDebug()) {
                LOG.debug("CalssName : ", strClassName, "\n", e);
            }
        }
        // Fallback: resolves the name through Class.forName, then applies the same property
        // redirect.
        return getClass(Class.forName(strClassName), Class.class.getClassLoader());
    }
    
    /**
     * 현재 실행용 Class로 등록되어 있는 클래스를 반환한다.
     * 
     * @throws ClassNotFoundException
     */
    public static Class<?> getClass(Class<?> className) throws ClassNotFoundException {
        // Applies the redirect using the manager's current loader.
        return getClass(className, getSystemClassLoader());
    }
    public static Class<?> getClass(Class<?> className, ClassLoader loader)
            throws ClassNotFoundException {
        Class<?> resultClass = className;
        
        // Redirect rule: if a system property keyed by this class's name holds another class name,
        // that class is loaded through the given loader. asSubclass then requires it to extend the
        // requested class, or a ClassCastException is thrown. Example: property "x.Foo" =
        // "x.FooImpl" returns FooImpl, and with no property Foo itself is returned.
        String strClassName = JexSystem.getProperty(className.getName());
        if (!StringUtil.isBlank(strClassName)) {
            resultClass = loader.loadClass(strClassName);
            resultClass = resultClass.asSubclass(className);
        }
        
        return resultClass;
    }
    
    /**
     * Returns true if the task class and its task superclasses declare only
     * final or static fields, so that an instance can be cached and shared.
     */
    public static boolean isCashingTask(Class<?> task) {
        Class<?> cc = task;
        
        if (!ITask.class.isAssignableFrom(cc)) {
            return false;
        }
        
        // Walks only the ITask part of the hierarchy and stops at the first superclass that does
        // not implement ITask, so fields above that point are not checked.
        while (cc != null && ITask.class.isAssignableFrom(cc)) {
            
            Field[] fields = cc.getDeclaredFields();
            if (fields != null && fields.length >= 1) {
                for (Field field : fields) {
                    int nMod = field.getModifiers();
                    // A single instance field that is neither final nor static anywhere in the
                    // walked chain makes the task unsafe to share, so the method returns false.
                    if (!(Modifier.isFinal(nMod) || Modifier.isStatic(nMod))) {
                        return false;
                    }
                }
            }
            
            cc = cc.getSuperclass();
        }
        
        return true;
    }
    
    /**
     * Returns true when the task, or a superclass in its ITask chain, is assignable to
     * IAsyncService. Classes that are not tasks return false at once.
     */
    public static boolean isAsyncService(Class<?> task) {
        Class<?> cc = task;
        
        if (!ITask.class.isAssignableFrom(cc)) {
            return false;
        }
        
        while (cc != null && ITask.class.isAssignableFrom(cc)) {
            if (IAsyncService.class.isAssignableFrom(cc)) {
                return true;
            }
            cc = cc.getSuperclass();
        }
        
        return false;
    }
    
    public static ClassLoader findParentClassLoader(Class<?> checkClass) {
        // Fallback chain: the class's own loader, which is null for bootstrap classes, then
        // JexSystem's loader, then the JVM system loader.
        ClassLoader parent = checkClass.getClassLoader();
        
        if (parent == null) {
            parent = JexSystem.class.getClassLoader();
        }
        
        if (parent == null) {
            parent = ClassLoader.getSystemClassLoader();
        }
        
        return parent;
    }
    
    public static Object newInstance(Class<?> className) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        // Instantiates the possibly redirected class through its no-argument constructor.
        return getClass(className).newInstance();
    }
    
    public static Constructor<?> getConstructor(Class<?> userClass, Class<?>... parameterTypes)
            throws SecurityException, NoSuchMethodException, ClassNotFoundException {
        // Looks up the public constructor on the redirected class, not on userClass itself.
        return getClass(userClass).getConstructor(parameterTypes);
    }
    
    protected static ClassLoader getSystemClassLoader() {
        // Reads the field on every call, because reload and destory replace it.
        return getInstance()._classLoader;
    }
    
    public static void checkReload() {
        // Has no effect unless the reload type is auto or user.
        getInstance().checkReloadImpl();
    }
    
    /**
     * 클래스 로더가 실제로 관리되고 있는 Manager Instance를 반환한다.
     * 
     * @return
     */
    private static JexSystemClassManager getInstance() {
        return _instance;
    }
    
    //=========================================================================
    
    private ClassLoader _classLoader = null;

    /**
     * Created only in auto reload mode, and cleared again by destory.
     */
    private ClassChangeCheacker _checker = null;
    
    /**
     * Runs once, while the static singleton is initialized; any failure in setup is wrapped in a
     * JexRuntimeException.
     */
    private JexSystemClassManager() {
        try {
            initiation();
        } catch (Throwable t) {
            throw new JexRuntimeException(t);
        }
    }
    
    protected File getChangeClass() {
        // Returns null when reloading is off; otherwise it returns the changed file the
        // SystemClassLoader reports, and null means nothing changed.
        if (!isReload()) {
            return null;
        }
        
        SystemClassLoader loader = (SystemClassLoader) getSystemClassLoader();
        return loader.getChangeClass();
    }
    
    private static final int RELOAD_NOT = 0;
    private static final int RELOAD_AUTO = 1;
    private static final int RELOAD_USER = 2;
    /**
     * Reload type codes: 0 off, 1 auto (polling thread), 2 user (explicit checks only). -1 means
     * the setting has not been read yet.
     */
    private int _nReloadbleType = -1;
    
    protected int getReloadbleType() {
        // Read lazily once and cached. A numeric value is stored as given, so "1" selects auto,
        // while "5" is kept but counts as off in isReload. Text "auto" or "user" is matched
        // case-insensitively. Anything else, or a blank value, gives RELOAD_NOT.
        if (_nReloadbleType == -1) {
            String strTmp = JexSystemConfig.get(KEY_CLASSLOADER, "reloadbleType");
            if (!StringUtil.isBlank(strTmp)) {
                int nTmp = JexUtil.toInt(strTmp, -1);
                if (nTmp != -1) {
                    _nReloadbleType = nTmp;
                } else {
                    if ("auto".equalsIgnoreCase(strTmp)) {
                        _nReloadbleType = RELOAD_AUTO;
                    } else if ("user".equalsIgnoreCase(strTmp)) {
                        _nReloadbleType = RELOAD_USER;
                    } else {
                        _nReloadbleType = RELOAD_NOT;
                    }
                }
            } else {
                _nReloadbleType = RELOAD_NOT;
            }
            
            if (LOG.isInfo()) {
                LOG.info(getClass().getName(), "[RELOAD_TPE] ", _nReloadbleType);
            }
        }
        
        return _nReloadbleType;
    }

    protected boolean isReload() {
        // Only codes 1 and 2 enable reloading.
        if (!(getReloadbleType() == RELOAD_AUTO || getReloadbleType() == RELOAD_USER)) {
            return false;
        }
        return true;
    }
    
    private void initiation() throws MalformedURLException {
        
        if (isReload()) {
            // The loader is created before the checker thread starts and before the listeners are
            // added, so any reload they trigger has a loader to replace.
            _classLoader = createClassLoader();
            
            // Only auto mode polls; user mode relies on checkReload calls and redeploy events.
            if (getReloadbleType() == RELOAD_AUTO) {
                _checker = new ClassChangeCheacker();
                _checker.start();
            }
            
            JexContextManager.addContextListener(new IContextListener() {
                public void contextInitialized() {
                    // ignore
                }
                
                // On context shutdown, destory stops the polling thread and releases the
                // reloadable loader.
                public void contextDestroyed() {
                    destory();
                }
            });
            
            DeployManager.addDeployListener(new IDepolyListener() {
                // A redeploy runs the same change check the polling thread uses.
                public void redepoly() {
                    checkReloadImpl();
                }
            });
        } else {
            // With reloading off, classes come from the loader that loaded this manager.
            _classLoader = this.getClass().getClassLoader();
        }
    }
    
    /**
     * Polling thread for auto reload mode.
     */
    class ClassChangeCheacker extends JexThread {
        ClassChangeCheacker() {
            super("Class ChangeCheacker");
        }
        
        /**
         * run is synchronized on the thread object so that wait is legal. It checks for changed
         * classes, then waits about three seconds, and loops until isRunThread turns false. Errors
         * are logged at info level and do not end the loop.
         */
        public synchronized void run() {
            
            while (isRunThread()) {
                
                try {
                    checkReloadImpl();
                    this.wait(2999);
                } catch (Throwable t) {
                    if (LOG.isInfo()) {
                        LOG.info(t);
                    }
                }
            }
        }
    }
    
    /**
     * Builds a SystemClassLoader over class directories when reloading is on. If no directory is
     * found, the loader stays null and null is returned.
     */
    private ClassLoader createClassLoader() throws MalformedURLException {
        if (isReload()) {
            SystemClassLoader loader = null;
            
            List<File> list = new LinkedList<File>();
            
            // set class url
            String strTmp = JexSystemConfig.get(KEY_CLASSLOADER, "path");
            
            if (!StringUtil.isBlank(strTmp)) {
                // Configured path: a comma-separated list, with each entry trimmed and added
                // whether or not it exists.
                StringTokenizer st = new StringTokenizer(strTmp, ",");
                while (st.hasMoreTokens()) {
                    File filePath = new File(st.nextToken().trim());
                    list.add(filePath);
                }
            } else {
                // Default search, in this order and only for directories that exist: classes under
                // the JEX home, then classes, WEB-INF/classes and APP-INF/classes under
                // JEX_CONTEXT_HOME.
                File file = new File(JexSystem.getJexHome(), "classes");
                if (file.exists()) {
                    list.add(file);
                }
                file = new File(JexSystem.getProperty("JEX_CONTEXT_HOME"), "classes");
                if (file.exists()) {
                    list.add(file);
                }
                file = new File(JexSystem.getProperty("JEX_CONTEXT_HOME"),
                        "WEB-INF/classes");
                if (file.exists()) {
                    list.add(file);
                }
                file = new File(JexSystem.getProperty("JEX_CONTEXT_HOME"),
                        "APP-INF/classes");
                if (file.exists()) {
                    list.add(file);
                }
            }
            
            if (list.size() > 0) {
                File[] urls = list.toArray(new File[list.size()]);
                loader = new SystemClassLoader(urls);
            }
            
            // A pathType of "user" in the class group skips all exclusion and inclusion rules.
            strTmp = JexSystemConfig.get("class", "pathType");
            if (loader != null && !"user".equalsIgnoreCase(strTmp)) {
                // set exclusion class
                List<String> keys = JexSystemConfig.keys("classManager");
                if (keys != null) {
                    for (String s : keys) {
                        String strValue = JexSystemConfig.get("classManager", s);
                        if (!StringUtil.isBlank(strValue)) {
                            loader.addExclusionClass(strValue.trim());
                        }
                    }
                }
                strTmp = JexSystemConfig.get(KEY_CLASSLOADER, "exclusion");
                if (!StringUtil.isBlank(strTmp)) {
                    String[] straTmp = strTmp.split(",");
                    if (straTmp != null) {
                        for (String s : straTmp) {
                            loader.addExclusionClass(s.trim());
                        }
                    }
                }
                
                // set inclusion class
                strTmp = new StringBuilder(String.valueOf(
                        JexSystem.getInstance().getClassInfo("class/svc/@package.prefix"))).append(
                        ".**.").append(
                        JexSystem.getInstance().getClassInfo("class/svc/@package.suffix")).append(
                        ".*").toString();
                strTmp = StringUtil.toPackageFormat(strTmp);
                if (!StringUtil.isBlank(strTmp)) {
                    loader.addInclusionClass(strTmp);
                }
                
                // Same inclusion pattern built from the bcs prefix and suffix.
                strTmp = new StringBuilder(String.valueOf(
                        JexSystem.getInstance().getClassInfo("class/bcs/@package.prefix"))).append(
                        ".**.").append(
                        JexSystem.getInstance().getClassInfo("class/bcs/@package.suffix")).append(
                        ".*").toString();
                strTmp = StringUtil.toPackageFormat(strTmp);
                if (!StringUtil.isBlank(strTmp)) {
                    loader.addInclusionClass(strTmp);
                }
                
                // Extra comma-separated inclusions from the class loader config.
                strTmp = JexSystemConfig.get(KEY_CLASSLOADER, "inclusion");
                if (!StringUtil.isBlank(strTmp)) {
                    String[] straTmp = strTmp.split(",");
                    if (straTmp != null) {
                        for (String s : straTmp) {
                            loader.addInclusionClass(s.trim());
                        }
                    }
                }
            }
            
            if (LOG.isInfo()) {
                // Logs the result even when it is null.
                LOG.info(loader);
            }
            
            return loader;
        }
        // Reached only when reloading is off.
        return this.getClass().getClassLoader();
    }
    
    protected void reload() {
        // Swap order: the new loader is built and published before the old one is destroyed. The
        // service cache is then cleared, so services are created again from the new classes.
        if (!isReload()) {
            return;
        }
        try {
            SystemClassLoader tmp = (SystemClassLoader) _classLoader;
            _classLoader = createClassLoader();
            
            tmp.destory();
            
            // drop services loaded through the previous class loader
            JexSystem.getInstance().clearService();
        } catch (Throwable t) {
            // Any failure while swapping is rethrown, wrapped in a JexRuntimeException.
            throw new JexRuntimeException(t);
        }
    }
    
    /**
     * Synchronized teardown. The checker is stopped first so it cannot start a reload during
     * teardown. The manager's own loader is then restored, so lookups after shutdown still
     * resolve.
     */
    protected synchronized void destory() {
        if (!isReload()) {
            return;
        }
        
        if (_checker != null) {
            _checker.stopThread();
            _checker = null;
        }
        
        if (_classLoader instanceof SystemClassLoader) {
            ((SystemClassLoader) _classLoader).destory();
            _classLoader = getClass().getClassLoader();
        }
    }
    
    /**
     * Shared entry point for the polling thread, the redeploy listener and checkReload. It reloads
     * only when the loader reports a changed file.
     */
    protected void checkReloadImpl() {
        if (!isReload()) {
            return;
        }
        
        File file = getChangeClass();
        if (file != null) {
            if (LOG.isInfo()) {
                LOG.info(getClass().getName(), "Change class file ", file.getAbsolutePath());
            }
            this.reload();
        }
    }
}
