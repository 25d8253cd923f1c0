/*
 * Loads the application's configuration files once, while the class is initialized, into a single
 * Config. Static lookups then prefix every group with the root "jex". File names come from the
 * JEX.config.file or JEX_CONFIG property as a comma-separated list. When JEX_HOME is set, they are
 * resolved under its config directory; with no property set, jex.xml is used. Callers read values,
 * key lists, attributes and parameter maps, and redepoly reloads the same Config in place.
 */
package jex.sys;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.JexConst;
import jex.sys.info.system.JexSystemInfo;
import jex.util.CamelCaseMap;
import jex.util.StringUtil;
import jex.util.config.Config;
import jex.util.config.ConfigGroup;
import jex.util.config.ConfigManager;
import jex.util.config.impl.XMLConfig;

/**
 * JEX System Configuration Manager
 * 
 * 어플리케이션 설정을 관리한다.
 * 
 */
public class JexSystemConfig {
    
    /**
     * Root element placed before every group path.
     */
    public static final String KEY_CONFIG_ROOT = "jex";
    
    public static final String KEY_DEL_YN = "delyn";
    
    /**
     * System properties that name the config files; the second is consulted only when the first is
     * blank.
     */
    public static final String KEY_SYS_JEX_CONF_FILE = "JEX.config.file";
    public static final String KEY_SYS_JEX_CONF_FILE2 = "JEX_CONFIG";
    public static final String KEY_SYS_JEX_CONF_PATH = "config";
    
    public static final String CONFIG_FILE_NAME = "jex.xml";
    
    public static JexSystemConfig getInstance() {
        return _instance;
    }
    
    /**
     * Returns null when the key is absent.
     */
    public static String get(String group, String key) {
        return get(group, key, null);
    }
    public static List<String> getList(String group, String key) {
        // Path rule shared with get: group "/a/b" or "a/b" becomes "jex/a/b", and a blank group
        // gives just "jex".
        String strXPath = KEY_CONFIG_ROOT;
        
        if (!StringUtil.isBlank(group)) {
            if (group.charAt(0) == '/') {
                strXPath += group;
            } else {
                strXPath += "/" + group;
            }
        }
        return getInstance().getConfig().getList(strXPath, key);
    }
    public static String get(String group, String key, String def) {
        
        String strXPath = KEY_CONFIG_ROOT;
        
        if (!StringUtil.isBlank(group)) {
            if (group.charAt(0) == '/') {
                strXPath += group;
            } else {
                strXPath += "/" + group;
            }
        }
        
        return getInstance().getConfig().get(strXPath, key, def);
    }
    
    public static List<String> keys(String group) {
        
        // Unlike get, it always inserts "/" between the root and the group.
        String strXPath = KEY_CONFIG_ROOT;
        
        if (!StringUtil.isBlank(group)) {
            strXPath += "/" + group;
        }
        
        return getInstance().getConfig().keys(strXPath);
        
    }
    
    public static Map<String, String> toMap(String key) {
        // Starts from the node's attributes, or an empty Hashtable when there are none. A child
        // value then replaces an attribute of the same name. Blank keys and null values are
        // skipped.
        Map<String, String> result = getAttributes(key);
        
        if ( result == null ) {
            result = new Hashtable<String, String>();
        }
        
        List<String> groupKey = keys(key);
        
        if (groupKey != null) {
            for (String key2 : groupKey ) {
                if ( StringUtil.isBlank(key2) ) {
                    continue;
                }
                
                String strValue = get(key, key2);
                if ( strValue == null ) {
                    continue;
                }
                
                result.put(key2, strValue);
            }
        } else {
            return result;
        }
        
        return result;
    }
    
    /**
     * Attributes of the node at "jex/" + key, or of the root when key is blank.
     */
    public static Map<String, String> getAttributes(String key) {
        String strXPath = KEY_CONFIG_ROOT;
        
        if ( !StringUtil.isBlank(key) ) {
            strXPath += "/" + key;
        }
        
        return getInstance().getConfig().getAttributes(strXPath);
    }

    public static Map<String, String> getParameters(String xpath) {
        // Collects the parameters into a new CamelCaseMap.
        Map<String, String> result = new CamelCaseMap<>();
        loadParameters(result, xpath);
        return result;
    }

    public static void loadParameters(Map<String, String> result, String xpath) {
        // Reads each child of xpath + "/parameters"; for example, xpath "svc/a" reads
        // "jex/svc/a/parameters". Blank values are skipped, and an entry already in result is
        // replaced when the key repeats.
        List<String> list = keys(xpath + "/parameters");
        if( list == null ){
            return ;
        }

        Iterator<String> ite = list.iterator();
        while (ite.hasNext()) {
            String strTmp = ite.next();
            String strValue = get(xpath + "/parameters", strTmp);
            if( !StringUtil.isBlank(strValue) ) {
                result.put(strTmp, strValue);
            }
        }
    }

    public static int getCount(String path) {
        // Counting works only for XMLConfig and ConfigGroup; any other Config type reports 0.
        if (getInstance().getConfig() instanceof XMLConfig ) {
            return ((XMLConfig)getInstance().getConfig()).getCount(path);
        } else if (getInstance().getConfig() instanceof ConfigGroup) {
            return ((ConfigGroup)getInstance().getConfig()).getCount(path);
        } else {
            return 0;
        }
    }

    public static Config getSubConfig(String path, int num) {
        // Same type dispatch as getCount; other Config types give null.
        if (getInstance().getConfig() instanceof XMLConfig ) {
            return ((XMLConfig)getInstance().getConfig()).getSubConfig(path, num);
        } else if (getInstance().getConfig() instanceof ConfigGroup) {
            return ((ConfigGroup)getInstance().getConfig()).getSubConfig(path, num);
        }
        return null;
    }

    public Config getConfig() {
        // Stays null if the constructor could not load the files.
        return _sysConfig;
    }
    
    public static void redepoly() {
        // Reloads the existing Config object rather than creating a new one.
        getInstance()._sysConfig.reload();
    }
    
    //=========================================================================
    
    /**
     * JexSystemConfig
     */
    private static JexSystemConfig _instance = new JexSystemConfig();
    
    /**
     * 시스템 구성 정보
     */
    private Config _sysConfig = null;
    
    /**
     * Runs during static initialization of the singleton. The first argument to getConfig is true
     * unless the local system is in debug mode. A FileNotFoundException is only printed, which
     * leaves the Config null.
     */
    protected JexSystemConfig() {
        
    	System.out.println("JEX_HOME=" + JexConst.getProperty("JEX_HOME"));
    	
        File[] files = getSystemConfigFile();
        
        if ( files == null ) {
            return;
        }
        
        try {
            _sysConfig = ConfigManager.getConfig(!JexSystemInfo.getLocalJexSystemInfo().isDebugMode(), files);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.err.println("시스템 관리 Config File(" + CONFIG_FILE_NAME + ") 을 찾을수 없습니다.");
        }
    }
    
    
    public File[] getSystemConfigFile() {
        
        // Resolution example: JEX.config.file "a.xml, b.xml" with JEX_HOME "H" gives
        // H/config/a.xml and H/config/b.xml. Whether the files exist is not checked here.
        String strConfFile = JexConst.getProperty(KEY_SYS_JEX_CONF_FILE);
        
        List<File> result = new LinkedList<File>();
        
        if ( StringUtil.isBlank(strConfFile) ) {
            strConfFile = JexConst.getProperty(KEY_SYS_JEX_CONF_FILE2);
        }
        
        if ( StringUtil.isBlank(strConfFile) ) {
            
            File file = null;
            
            if ( JexConst.getProperty("JEX_HOME") != null ) {
                file = new File(
                        JexConst.getProperty("JEX_HOME")
                                + File.separator + KEY_SYS_JEX_CONF_PATH, CONFIG_FILE_NAME);
            } else {
                // Without JEX_HOME, the default file is resolved against the working directory.
                file = new File(CONFIG_FILE_NAME);
            }
            result.add(file);
        } else {
        
            String[] strFiles = strConfFile.split(",");
            if ( strFiles != null ) {
                
                File file = null;
                
                for ( String f : strFiles ) {
                    
                    if ( JexConst.getProperty("JEX_HOME") != null ) {
                        file = new File(
                                JexConst.getProperty("JEX_HOME")
                                        + File.separator + KEY_SYS_JEX_CONF_PATH, f.trim());
                    } else {
                        file = new File(f.trim());
                    }
                    
                    result.add(file);
                }
                
            }
        }
        return result.toArray(new File[result.size()]);
    }
}
