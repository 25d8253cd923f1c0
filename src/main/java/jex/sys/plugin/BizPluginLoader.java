/*
 * Loads business plugins from one zip or jar archive, acting as a child-first class loader over
 * it. initiation opens the archive and scans each .class entry. Classes that implement IBizPlugin
 * and carry PluginForBiz are loaded through this loader, instantiated, initialized and stored by
 * annotation id in a map that get, keySet and size read. Class bytes and resources come from the
 * archive first, through findZipFile, with the parent loader as fallback. destroy empties the map
 * and calls each plugin's destroy, and failures are kept as one joined message for
 * getErrorMessage.
 */
package jex.sys.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.plugin.annotation.PluginForBiz;
import jex.util.StreamUtil;
import jex.util.StringUtil;

public class BizPluginLoader extends ClassLoader {
	private static JexLogger LOG = JexLogFactory.getLogger(BizPluginLoader.class);
	
	public final static String KEY_PLUGIN = "jex/plugin";
	
	private File _file 							= null;
	private ZipFile _zipFile 					= null;
	
	/**
	 * Null until the first annotated plugin is registered; the read methods treat null as empty,
	 * and destroy sets it back to null.
	 */
	private Map<String, BizPluginInfo> _pluginPool = null;
	private String _strErrorMessage 			= null;
	
	public BizPluginLoader(ClassLoader parent, File file) {
		super(parent);
		_file = file;
	}
	public File getFile() {
		return _file;
	}
	
	/**
	 * id에 해당하는 BizPluginInfo를 리턴한다. 
	 * @param id
	 * @return BizPluginInfo
	 */
	public BizPluginInfo get(String id) {
		if(_pluginPool == null) return null;
		return _pluginPool.get(id);
	}
	public Set<String> keySet() {
		if(_pluginPool == null) return null;
		return _pluginPool.keySet();
	}
	public int size() {
		if(_pluginPool == null) return 0;
		return _pluginPool.size();
	}
	
	
	public BizPluginLoader(File file) {
		// Defaults the parent to the loader that loaded this class, so names the archive lacks
		// resolve against the host's classes.
		this(BizPluginLoader.class.getClassLoader(), file);
	}
	
	/**
	 * <div id="kr">
	 * BizPluginLoader를 파기한다.
	 * </div>
	 *
	 */
	final public void destroy() {
		if(_pluginPool != null) {
			// The field is cleared before plugins are destroyed, so lookups see no plugins during
			// teardown and a second call does nothing.
			Map<String, BizPluginInfo> tempPool = _pluginPool;
			_pluginPool = null;
			Iterator<String> ite = tempPool.keySet().iterator();
			BizPluginInfo plugin = null;
			
			String strName = null;
			while(ite != null && ite.hasNext()) {
				strName = ite.next();
				plugin = tempPool.get(strName);
				
				// Each plugin's failure is swallowed so the remaining plugins are still destroyed.
				try {plugin.getBizPlugin().destroy();}catch(Exception e){}
			}
			tempPool.clear(); tempPool = null;
		}
	}
	
	
	/**
	 * Must run before lookups: it opens the archive and registers its plugins. Any failure returns
	 * false with an error message; with no file it returns true and registers nothing.
	 */
	protected boolean initiation() {
		//파일을 읽어서 클래스를 로딩한다.
		if(_file != null) {
			try {
				_zipFile = new ZipFile(_file);
				return loadAnnotationInfo(_zipFile);
			}catch(Throwable t) {
				setErrorMessage("plugind 검증중 오류가 발생 하였습니다.", _file.getAbsolutePath() , "\n" + StringUtil.toString(t));
				return false;
			}
		}
		return true;
	}

	private boolean loadAnnotationInfo(ZipFile zipFile) throws IOException {
		if(zipFile != null) {
			Enumeration<? extends ZipEntry> enu = zipFile.entries();
			ZipEntry entry = null;
			String strClass = null;
			Class<?> pluginClass = null;
			Method[] methods = null;
			Annotation[] classAnnotations = null;
			IBizPlugin plugin = null;
			
			while(enu!= null && enu.hasMoreElements()) {
				try {
					entry = enu.nextElement();
					if(entry == null || entry.isDirectory() || !entry.getName().endsWith(".class")) continue;
					
					// Turns an entry path into a binary class name, e.g. com/a/Foo.class becomes
					// com.a.Foo.
					strClass = entry.getName().replace(".class", "").replace('/', '.');
					// Goes through this loader's loadClass, so the class is defined from the
					// archive unless its name starts with java, org or sun.
					pluginClass = loadClass(strClass);
					
					if(pluginClass != null) {
						if(!IBizPlugin.class.isAssignableFrom(pluginClass)) continue;
						classAnnotations = pluginClass.getAnnotations();
						for(Annotation annotation : classAnnotations) {
							if(annotation instanceof PluginForBiz) {
								PluginForBiz pluginAnno = (PluginForBiz)annotation;
								
								// Needs a public no-argument constructor; init runs before
								// registration, so a plugin whose init throws is never put in the
								// pool.
								plugin = (IBizPlugin)pluginClass.newInstance();
								plugin.init();
								if(_pluginPool == null) _pluginPool = new HashMap<String, BizPluginInfo>();
								// Keyed by the annotation id; a later class in the same archive
								// with the same id replaces the earlier one.
								_pluginPool.put(pluginAnno.id(),
										new BizPluginInfo(pluginAnno.id(), pluginAnno.name(), plugin));
								break;
							}
						}
					}else
						return true;
				}catch(Throwable t) {
					// One failing class ends the whole scan with false, and the manager then drops
					// the archive.
					t.printStackTrace();
					System.out.println("plugin 검증중 오류가 발생 하였습니다. :: " + _file.getAbsolutePath());
					setErrorMessage("plugin 검증중 오류가 발생 하였습니다.", _file.getAbsolutePath() , "\n" + StringUtil.toString(t));
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 지정된 파일의 zip file 에서 목록을 찾아서 버퍼로 전송한다.
	 * 실제 파일에서 처리를 수행한다.
	 * 
	 * @param findFile
	 * @return
	 * @throws ZipException
	 * @throws IOException
	 */
	private InputStream findZipFile(String findFile) throws ZipException, IOException{
		if(_file != null) {
			//1. 해당 zipFile 에서 파일을 찾는다.
			String strEntryName = null;
			// If the exact name is absent, retries with the platform separator, e.g. on Windows
			// a/b/C.class is looked up as a\b\C.class; where the separator is / both tries are the
			// same.
			if(_zipFile.getEntry(findFile) == null)
				strEntryName = findFile.replace('/', File.separatorChar);
			else 
				strEntryName = findFile;
			ZipEntry entry = _zipFile.getEntry(strEntryName);
	    	if(entry != null) {
	    		if(LOG.isDebug()) {
	    			LOG.debug("[" + BizPluginLoader.class + "] ZipFile :: " + _file.getName());
	    			LOG.debug("[" + BizPluginLoader.class + "] FindFile FileName :: " + findFile);
	    		}
	    		return _zipFile.getInputStream(entry);
	    	}
	    	return null;
		}else {
	    	// Without a file there is no archive; callers catch this and return null or fall back
	    	// to the parent.
	    	throw new FileNotFoundException();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.ClassLoader#getResourceAsStream(java.lang.String)
	 */
	public InputStream getResourceAsStream(String name) {
		InputStream input = null;
		try {
			input = findZipFile(name);
		}catch(Exception e) {}
    	// Archive first: a lookup error or a missing entry falls back to the parent loader's
    	// resources.
    	if (input == null) 
    		input = super.getResourceAsStream(name);
    	return input;
	}
	
	protected byte[] getFileData(String name) {
		InputStream input = null;
		try {
			input = findZipFile(name);
	    	if (input == null) return null;
	    	// Reads the whole entry; the finally block closes the stream on every path, and any
	    	// error yields null.
	    	return StreamUtil.loadStream(input, -1);
		}catch(Exception e) {}
		finally {
			if(input != null) {
				try {input.close();}
				catch(Exception e) {}
			}
		}
		return null;
	}

	
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class<?> c = findLoadedClass(name);
		
		if(c != null) return c;
		
		// Names starting with java, org or sun go straight to the parent; others are looked up in
		// the archive first and reach the parent only if absent there.
		if(!name.startsWith("java") && !name.startsWith("org") && !name.startsWith("sun") && c == null) {
			c = findLocalClass(name);
			if (c != null) {
				if (resolve) resolveClass(c);
				return c;
			}
		}
		return super.loadClass(name, resolve);
	}
	
	/**
	 * zip 파일에서 클래스 데이터를 읽어 클래스를 정의한다.
	 *
	 * @param name
	 */
	protected Class<?> findLocalClass(String name) {
		Class<?> loadClass = null;
		String strClassName = name.replace('.', '/');
		
		// Turns a binary name into an entry path, e.g. com.a.Foo becomes com/a/Foo.class.
		if(!strClassName.endsWith(".class")) strClassName = strClassName.concat(".class");
		
		byte[] baClass = getFileData(strClassName);
		
		if(baClass != null) {
			// Defining the class in this loader makes findLoadedClass return it on later requests.
			loadClass = defineClass(name, baClass, 0, baClass.length);
	    	resolveClass(loadClass);
	    	return loadClass;
		}
		return null;
	}
	
	/**
	 * Error 메세지 취득
	 *
	 * @return the _strErrorMessage
	 */
	public String getErrorMessage() {
		return _strErrorMessage;
	}

	/**
	 * Error 메세지 설정
	 *
	 * @param msg the _strErrorMessage to set
	 */
	private void setErrorMessage(String... msg) {
		// Joins the parts with commas, e.g. (a, b, c) becomes a,b,c; a null array leaves the
		// message null.
		_strErrorMessage = null;
		if(msg == null) return;
		StringBuilder sb = new StringBuilder();
		for(String s : msg) {
			if(sb.length() > 0) sb.append(",");
			sb.append(s);
		}
		_strErrorMessage = sb.toString();
	}
	
}
