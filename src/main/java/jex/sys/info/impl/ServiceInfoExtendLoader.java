/*
 * Finds and reads a per-service extension XML config named "<type>.<id>_EXT.xml" and returns it as
 * an XMLConfig, or null when none is found. The lookup tries the cache directory first, then the
 * service info directory. It then falls back to a sub-stream of the service info's own JEX input
 * stream. writeExtConfigCache saves data into that cache directory, so later lookups pick up the
 * cached copy ahead of the service info directory.
 */
package jex.sys.info.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import jex.enums.JexServiceType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.util.JexUtil;
import jex.util.config.Config;
import jex.util.config.impl.XMLConfig;
import jex.util.file.FileUtil;
import jex.util.io.FileInputStream;

public class ServiceInfoExtendLoader {
	
	private static JexLogger LOG = JexLogFactory.getLogger(ServiceInfoExtendLoader.class);
	
	public Config getExtendInfoConfig(AbstractServiceInfo serviceInfo) {
		// Passing serviceInfo on enables the sub-stream fallback, which the two-argument overload
		// cannot use.
		return getExtendInfoConfig(String.valueOf(serviceInfo.getServiceType()), serviceInfo.getId(), serviceInfo);
	}
	
	public Config getExtendInfoConfig(String serviceType, String id) {
		return getExtendInfoConfig(serviceType, id, null);
	}
	
	public Config getExtendInfoConfig(String serviceType, String id, AbstractServiceInfo serviceInfo) {
		InputStream in = null;
		try {
			in = getExeInfoConfig(serviceType, id);
			// The sub-stream is tried only when neither directory holds the file and the info
			// actually carries a JEX input stream.
			if(in == null && serviceInfo != null && serviceInfo.getJexFileInputStream() != null) {
				in = serviceInfo.getJexFileInputStream().getSubStream(getExtConfigFileName(serviceInfo.getId(), serviceInfo.getServiceType()));
			}
			if(in == null){
				return null;
			}
			
			return new XMLConfig(in);
		} catch (FileNotFoundException fe) {
			// Not Data
		} catch (Throwable t) {
			// Any other failure is logged and the method still returns null; the finally block
			// closes the stream on every path.
			if(LOG.isError()) LOG.error(t);
		} finally{
			JexUtil.close(in);
		}
		return null;
	}
	
	/**
	 * The cache copy wins over the service info copy; for type "SVC" and id "abc" it checks
	 * <cacheRoot>/serviceInfo/SVC/SVC.abc_EXT.xml, then <serviceInfoPath>/SVC/SVC.abc_EXT.xml.
	 */
	protected InputStream getExeInfoConfig(String serviceType, String id) throws FileNotFoundException{
		String strFileName = getExtConfigFileName(id, serviceType.toString());
		
		File file = new File(getCacheRoot(serviceType.toString()), strFileName);
		if(file.exists()) {
			return new FileInputStream(file);
		}
		
		file = new File(getServiceInfoRoot(serviceType), strFileName);
		if(file.exists()) {
			return new FileInputStream(file);
		}
		
		return null;
	}
	
	public String getExtConfigFileName(String id, JexServiceType type) {
		return getExtConfigFileName(id, type.toString());
	}
	public String getExtConfigFileName(String id, String type) {
		// String.valueOf makes a null type appear as "null" in the name, e.g. type "SVC" and id
		// "abc" give "SVC.abc_EXT.xml".
		return new StringBuilder(String.valueOf(type)).append(".").append(id).append("_EXT.xml").toString();
	}
	
	protected File getCacheRoot(String serviceType) {
		return new File(JexSystem.getCacheRootPath(), new StringBuilder("serviceInfo").append(File.separator).append(serviceType).toString());
	}
	protected File getServiceInfoRoot(String serviceType) {
		return new File(JexSystem.getServiceInfoPath(), String.valueOf(serviceType));
	}
	
	/**
	 * The data goes into "<name>.down" as UTF-8 and is flushed and closed before FileUtil.move
	 * puts it under the final name. Errors are logged, not thrown.
	 */
	public void writeExtConfigCache(String serviceType, String id, String fileData) {
		String strFileName = getExtConfigFileName(id, serviceType);
		File fileRoot = getCacheRoot(serviceType);
		if(!fileRoot.exists()) {
			fileRoot.mkdirs();
		}
			
		File file = new File(fileRoot, strFileName);
		
		File fileDown = new File(fileRoot, new StringBuilder(String.valueOf(strFileName)).append(".down").toString());
		
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(fileDown);
			out.write(fileData.getBytes("UTF-8"));
			out.flush();
			// Clearing out after the explicit close keeps the finally block from closing the
			// stream a second time.
			out.close(); out = null;
			
			FileUtil.move(fileDown, file);
		} catch(Throwable t) {
			if(LOG.isError()) LOG.error(t);
		} finally{
			if(out != null) JexUtil.close(out);
		}
	}
}
