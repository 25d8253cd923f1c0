/*
 * A class loader that defines classes directly from .class files under the given directories, for
 * class names that match an inclusion pattern and no exclusion pattern. Any other name, and any
 * failure while reading or defining, falls through to the parent loader. Each class it defines is
 * cached in _pool together with its file and modification time. Repeated loadClass calls therefore
 * return the same Class, and getChangeClass can report the first file modified since it was
 * loaded. Patterns must be added before the classes they affect are requested.
 */
package jex.sys.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.shiro.util.AntPathMatcher;
import jex.util.StringUtil;

/*** 
 * 类载入器
 */
public class SystemClassLoader extends URLClassLoader {
	/**
	 * Shared empty array for toArray, which then allocates an array of the right size itself.
	 */
	private static final ClassInfo[] CLASS_INFO_ZERO = new ClassInfo[0];
	/**
	 * Keyed by fully qualified class name; holds only classes this loader defined from its own
	 * files, not ones delegated to the parent.
	 */
	private Hashtable<String, ClassInfo> _pool = new Hashtable<String, ClassInfo>();

	private File[] _paths = null;
	private List<String> _listExclusionClass = new LinkedList<String>();
	private List<String> _listInclusionClass = new LinkedList<String>();
	//路径匹配辅助类
	private AntPathMatcher _matcher = new AntPathMatcher();
	
	public SystemClassLoader(){
		this(SystemClassLoader.class.getClassLoader());
	}

	/**
	 * @param parent
	 */
	public SystemClassLoader(ClassLoader parent)   {   
		this(parent, null);
	}
	
	/**
	 * @param paths
	 */
	public SystemClassLoader(File... paths)   {   
		this(SystemClassLoader.class.getClassLoader(), paths);
	}
	
	/**
	 * @param parent
	 * @param paths
	 */
	public SystemClassLoader(ClassLoader parent, File ... paths)   {   
		// Starts with no URLs; each path is then added with addURL so URLClassLoader's own
		// resource lookup also covers these directories.
		super(new URL[0], parent); 

		_paths = paths;
		if(_paths != null) {
			try{
				for(File path : paths){
					addURL(path.toURL());
				}
			}catch(Throwable t){
				// A path that cannot be converted to a URL is rethrown unchecked, so construction
				// fails as a whole.
				throw new RuntimeException(t);
			}
		}
	}
	
	/*** 
	 * 设定排除表达式
	 */
	public void addExclusionClass(String path){
		if(StringUtil.isBlank(path)){
			return;
		}
		// Blank paths are ignored; the stored form is the toPathFormat result, later matched
		// against class names whose dots are replaced by the file separator.
		if(_listExclusionClass.indexOf(path) == -1){
			path = StringUtil.toPathFormat(path);
			_listExclusionClass.add(path);
		}
	}
	
	/*** 
	 * 设定符合条件的表达式
	 */
	public void addInclusionClass(String path){
		if(StringUtil.isBlank(path)){
			return;
		}
		if(_listInclusionClass.indexOf(path) == -1){
			path = StringUtil.toPathFormat(path);
			_listInclusionClass.add(path);
		}
	}

	/*** 
	 * 资源路径
	 * @return
	 */
	protected File[] getFiles(){
		return _paths;
	}

	/*** 
	 * 是否有变化的Class
	 * @return
	 */
	public File getChangeClass(){
		// Takes a snapshot of the cached entries and returns the file of the first changed one in
		// Hashtable iteration order, or null when nothing changed or nothing is cached.
		ClassInfo[] infos = _pool.values().toArray(CLASS_INFO_ZERO);
		if(infos != null) {
			for(ClassInfo info : infos) {
				if(info.isChange()) {
					return info._file;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**  
	 * override 方法:从给定的路径中查询指定Class
	 * 
	 * @param name Class类名指定
	 * @return Class 因为获取的Class可能存在于当前目录,也可能存在getParent里,所以统一返回
	 * @exception ClassNotFoundException 找不到此Class
	 */
	public Class<?> loadClass(String name)  throws ClassNotFoundException {   
		// Cached classes are returned without checking their files; a modified file is only
		// reported through getChangeClass and is not reloaded here.
		if(_pool.get(name) != null) {
			return _pool.get(name).getServiceClass();
		}

		try{
			//当前创建
			if((getFiles() != null) && (getFiles().length > 0) && (isTargetClass(name))){   
				// For example, "a.b.C" becomes "a/b/C.class" where the separator is '/', resolved
				// against each path in order; the first existing file wins.
				String strName = name.replace('.', File.separatorChar) + ".class";
				File fileClass = null;
				for(File file : getFiles()) {
					//整理路径
					fileClass = new File(file, strName);
					if(fileClass.exists()){
						byte[] buff = getFile(fileClass);
						if(buff != null) {
							// defineClass skips the usual parent-first delegation, so matching
							// classes come from these files even when the parent could load them.
							Class<?> result = super.defineClass(name, buff, 0, buff.length); 
							_pool.put(name, new ClassInfo(result, fileClass));
							return result;
						}
					}
				}
			}   
		}catch(Throwable ie){
			// Any failure here, such as a read error or a rejected definition, is printed and the
			// request falls through to the parent.
			ie.printStackTrace();
		}
		return getParent().loadClass(name);
	}   
	
	/*** 
	 * 检查是否应该采用动态载入的类
	 * @param name
	 * @return
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 */
	protected final boolean isTargetClass(String name)
		throws SecurityException, NoSuchFieldException{
		String strName = name.replace('.', File.separatorChar);
		if(_listExclusionClass != null) {
			//排除
			for(String fixMethod : _listExclusionClass){
	    		// Exclusion is checked first and wins over inclusion.
	    		if(_matcher.match(fixMethod, strName)){
	    			return false;
	    		}
			}
		}
		
		// A name matching no inclusion pattern returns false, so with an empty inclusion list no
		// class is ever defined from files.
		if(_listInclusionClass != null) {
        	//独占
        	for(String fixMethod : _listInclusionClass){
        		if(_matcher.match(fixMethod, strName)){
        			return true;
        		}
    		}
        	return false;
		}
    	return false;
	}
	
	/*** 
	 * 销毁资源
	 */
	public void destory() {
	}
	
	/*** 
	 * 文件信息
	 */
	class ClassInfo{
		private File _file;
		/**
		 * Stays -1 when the file was missing at load time, and isChange then always returns false.
		 */
		private long _lTime = -1;
		private Class<?> _classService;

		/*** 
		 * 初始化
		 * @param classService
		 * @param file
		 */
		ClassInfo(Class<?> classService, File file){
			_classService = classService;
			if ((file != null) && file.exists()) { 
				_file = file;
				_lTime = file.lastModified();
			}
		}
		
		/*** 
		 * 获得服务类
		 * @return
		 */
		public Class<?> getServiceClass(){
			return _classService;
		}
		
		/*** 
		 * 文件是否变更
		 * @return
		 */
		public boolean isChange(){
			// True only when the file's current modification time is later than the one recorded
			// when the class was defined.
			return _lTime != -1 ? (_lTime < _file.lastModified()) : false;
		}
	}
			
	/*** 
	 * 获得文件信息
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public byte[] getFile(File file)
		throws IOException{
		InputStream in = null;
		try{
			in = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read; the stream is
			// closed in finally and close failures are ignored.
			byte[] result = new byte[in.available()];
			in.read(result);
			return result;
		}finally{
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
				}
			}
		}
	}
	
	/*** 
	 * 显示结果
	 */
	public String toString(){
		StringBuilder result = new StringBuilder();
		result.append(SystemClassLoader.class.getName()).append("\n");
		result.append("[ClassPath]");
		if(getFiles() != null){
			for(File file : getFiles()) {
				result.append(file).append("\n");
			}
		}
		result.append("[ExclusionClass]:").append("[").append(_listExclusionClass).append("]\n");
		result.append("[InclusionClass]:").append("[").append(_listInclusionClass).append("]\n");
		result.append("[LoadClassList]");

		try{
			// Reads ClassLoader's private "classes" field reflectively to list the defined
			// classes; if that fails the stack trace is printed and the text ends without the
			// list.
			final Field f = ClassLoader.class.getDeclaredField("classes");
			f.setAccessible(true);
			result.append(f.get(this)).append("\n");
		}catch(Throwable t){
			t.printStackTrace();
		}
		return result.toString();
	}
}
