package jex.util.biz;

import java.io.File;

import jex.JexContext;
import jex.data.JexData;
import jex.data.impl.JexDataFile;
import jex.data.impl.bcs.JexDataInBCS;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.impl.imo.JexDataInIMO;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexResourceNotFoundException;
import jex.resource.ResourceManager;
import jex.sys.ASyncTaskUtil;
import jex.sys.JexSystem;
import jex.sys.TaskUtil;
import jex.util.DomainUtil;

/**
 * 共用工具类
 * 
 *
 */
public abstract class JexCommonUtil {

	/**
	 * 获取公用Util
	 * 
	 * @return
	 */
	public static JexCommonUtil getJexCommonUtil() {
		return JexContext.getContext().getCommonUtil() ;
	}
	
	public abstract long getProcessTime( Object obj ) ;
	
	public abstract void setProcessTime( Object obj ) ;
	
	public abstract long removeProcessTime( Object obj ) ;
	
	public void close() { }
	
	/**
	 * 创建IDO
	 * 
	 * @param id IDO的ID
	 * 
	 * @return
	 * 
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public abstract JexDataInIDO createIDOData(String id) throws JexException,
			JexBIZException;

	/**
	 * 创建IDO
	 * 
	 * @param id IDO的ID
	 * @param userinput 创建的IDO / * BCS
	 * 
	 * @return
	 * 
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public abstract JexDataInIDO createIDOData(String id, Object... userinput)
			throws JexException, JexBIZException;

	/**
	 * 创建IMO
	 * 
	 * @param id IMO的ID
	 * 
	 * @return
	 * 
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public abstract JexDataInIMO createIMOData(String id) throws JexException,
			JexBIZException;

	/**
	 * 创建IMO
	 * 
	 * @param id IMO的ID
	 * @param userinput 创建的IMO / * BCS
	 * 
	 * @return
	 * 
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public abstract JexDataInIMO createIMOData(String id, Object... userinput)
			throws JexException, JexBIZException;

	/**
	 * 创建BCS
	 * 
	 * @param id BCS的ID
	 * 
	 * @return
	 * 
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public abstract JexDataInBCS createBCSData(String id) throws JexException,
			JexBIZException;

	/**
	 * 创建BCS
	 * 
	 * @param id BCS的ID
	 * @param userinput 创建的Domain / * BCS
	 * 
	 * @return
	 * 
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public abstract JexDataInBCS createBCSData(String id, Object... userinput)
			throws JexException, JexBIZException;

	/**
	 * 异步执行BCS
	 * 
	 * @param data
	 * 
	 * @throws JexException
	 */
	public void executeASyncBCS(JexData data) throws JexException {
		ASyncTaskUtil.performASyncBCS(data);
	}

	/**
	 * 异步执行BCS,采用线程池的方式执行
	 * 
	 * @param data
	 * 
	 * @throws JexException
	 */
	public void executeSyncPoolBCS(JexData data) throws JexException {
		TaskUtil.performSyncPoolBCS(data);
	}

	/**
	 * 异步执行服务
	 * 
	 * @param data
	 * 
	 * @throws JexException
	 */
	public void executeASyncService(JexData data) {
		ASyncTaskUtil.performASyncService(data);
	}

	/**
	 * 在当前线程中执行BCS
	 * 
	 * @param data 需要执行的BCS domain
	 * 
	 * @return 执行结果, 有可能返回业务错误
	 * 
	 * @throws JexException 框架内部错误
	 * @throws JexBIZException 业务错误
	 */
	public JexData executeBCS(JexData data) throws JexException,
			JexBIZException {
		return executeBCS(data, false);
	}

	/**
	 * 在当前线程中执行BCS
	 * 
	 * @param data 需要执行的BCS domain
	 * @param throwException 如果执行出错，是否需要抛出异常
	 * 
	 * @return 执行结果, 有可能返回业务错误
	 * 
	 * @throws JexException
	 * @throws JexBIZException
	 */
	public JexData executeBCS(JexData data, boolean throwException)
			throws JexException, JexBIZException {
		JexData input = data;
		JexData result = null;

		try {
			result = TaskUtil.performBCS(input);
		} catch (Throwable e) {
			result = JexSystem.getClassManager().getErrorManager()
					.makeBCSErrorResult(input, e);
		} finally {
			getResourceManager().freeSubResource();
		}

		if (throwException && DomainUtil.isError(result)) {
			throw new JexBIZException(result);
		}

		return result;
	}

	/**
	 * 获取资源管理器
	 * 
	 * @return
	 */
	public ResourceManager getResourceManager() {
		return getResourceManager(true);
	}

	/**
	 * 获取当前服务输入的{@link JexDataInIDO}
	 * 
	 * @return
	 */
	public JexData getInputDomain() {
		if (JexContext.hasContext()) {
			return JexContext.getContext().getServiceData() ;
		}

		return null;
	}

	/**
	 * 获取资源管理器
	 * 
	 * @param throwException 如果为null，是否需要抛出异常
	 * 
	 * @return
	 */
	public ResourceManager getResourceManager(boolean throwException) {
		ResourceManager manager = JexContext.getContext()
				.getResourceManager();
		if (manager == null && throwException) {
			throw new JexResourceNotFoundException("JEXR0000000", "JEXResourceManager null");
		}

		return manager;
	}

	/**
	 * 获取根文件，关联上级文件
	 * 
	 * @param file 根文件
	 * 
	 * @return
	 */
	public File getRootFile(File file) {
		if (file instanceof JexDataFile) {
			return ((JexDataFile) file).getRootFile() ;
		}

		return file;
	}

	/**
	 * 获取下一级文件
	 * 
	 * @param file
	 * 
	 * @return
	 */
	public File getNextFile(File file) {
		if (file instanceof JexDataFile) {
			return ((JexDataFile) file).getChildFile() ;
		}

		return null ;
	}

	/**
	 * 获取文件名称
	 * 
	 * @param file 输入的文件
	 * 
	 * @return
	 */
	public String getFileName(File file) {
		if (file instanceof JexDataFile) {
			return ((JexDataFile) file).getFileName() ;
		}

		return file.getName() ;
	}
}
