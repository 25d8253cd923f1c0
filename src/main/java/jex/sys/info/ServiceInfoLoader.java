package jex.sys.info;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jex.enums.JexServiceType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.excepiton.ExceptionManager;
import jex.util.StringUtil;
import jex.util.config.impl.XMLConfig;
import jex.util.io.FileInputStream;

/**
 * <pre>
 * 서비스 정보 loader
 * </pre>
 */
public class ServiceInfoLoader {
	private static JexLogger LOG = JexLogFactory.getLogger(ServiceInfoLoader.class);
	
	private static ServiceInfoLoader _instance = new ServiceInfoLoader();
	
	public static ServiceInfoLoader getInstance() {
		return _instance;
	}
	
	public static InputStream getServiceStream(Class<?> docRoot, String fileName) throws IOException {
		return getInstance().getInputStream(docRoot, fileName);
	}
	
	/**
	 * 서비스 Stream 을 가지고 온다.
	 * @param rootPath 매핑정보 root path
	 * @param serviceType 서비스 타입
	 * @param id 서비스 아이디
	 * @return InputSteam
	 * @throws IOException
	 */
	public static InputStream getServiceStream(String rootPath, JexServiceType serviceType, String id) throws IOException {
		return getInstance().getInputStream(rootPath, serviceType, id);
	}
	
	/**
	 * 서비스를 로딩한다.
	 * @param serviceType 서비스 타입
	 * @param in InputStream
	 * @return 설정 정보의 IServiceInfo
	 * @throws JexRuntimeException
	 */
	public static IServiceInfo load(JexServiceType serviceType, InputStream in) throws JexRuntimeException {
		return getInstance().parse(serviceType, in);
	}
	
	/**
	 * 서비스를 로딩한다
	 * @param fileName 매핑정보 파일명
	 * @param in InputStream
	 * @return 설정 정보의 IServiceInfo
	 * @throws JexRuntimeException
	 */
	public static IServiceInfo load(String fileName, InputStream in) throws JexRuntimeException {
		return getInstance().parse(fileName, in);
	}
	
	/**
	 * 서비스 정보 파일이 있는지 여부를 체크한다.
	 * @param rootPath 매핑 정보 root path
	 * @param type 서비스 타입
	 * @param id 서비스 아이디
	 * @return true / false
	 */
	public static boolean hasService(String rootPath, JexServiceType type, String id) {
		return getInstance().hasServiceImpl(rootPath, type, id);
	}
	
	/**
	 * private constructor
	 */
	private ServiceInfoLoader() {}

	/**
	 * InputStream 에서 설정 정보를 읽어, IServiceInfo 정보를 생성합니다.
	 * @param fileName 매핑 파일 이름
	 * @param in InputStream
	 * @return 설정정보의 IServiceInfo
	 * @throws JexRuntimeException
	 */
	protected IServiceInfo parse(String fileName, InputStream in) throws JexRuntimeException {
		String strFileTp = fileName.substring(0, fileName.indexOf(".")).trim().toUpperCase();
		return parse(JexServiceType.valueOf((strFileTp.indexOf(File.separator) != -1) ? strFileTp.substring(strFileTp.indexOf(File.separator) + 1).trim().toUpperCase() : strFileTp), in);
	}
	
	/**
	 * InputStream 에서 설정 정보를 읽어, IServiceInfo 정보를 생성합니다.
	 * @param serviceType 서비스 타입
	 * @param in InputStream
	 * @return 설정정보의 IServiceInfo
	 * @throws JexRuntimeException
	 */
	@SuppressWarnings("resource")
	protected IServiceInfo parse(JexServiceType serviceType, InputStream in) throws JexRuntimeException {
		XMLConfig config = null;
		
		try {
			config = new XMLConfig(in);
			IServiceInfo result = JexSystem.getClassManager().createServiceInfo(serviceType);
			result.initiation(config);
			return result;
		} catch (Throwable t) {
			throw ExceptionManager.toJexRuntimeException("JEXS3000001", t, serviceType.toString());
		}
	}

	/**
	 * find to 서비스
	 * 
	 * @param rootPath 매핑정보 root path
	 * @param serviceType 서비스 타입
	 * @param id
	 * @return
	 */
	public File getServiceConfigFile(String rootPath, JexServiceType serviceType, String id) {
		String strFileName = getConfigFileName(id, serviceType);
		File result = new File(rootPath, serviceType + File.separator + strFileName);
		
		if (LOG.isDebug()) {
			LOG.debug("getServiceConfigFile(", serviceType, id, new StringBuilder(") =>").append(result.getAbsolutePath()).toString());
		}

		if (result.exists()) {
			return result;
		}
		
		if (JexSystem.isServiceIdEqualsIgnoreCase()) {
			File[] fileList = new File(rootPath, serviceType.toString()).listFiles();
			
			if (fileList == null) {
				return null;
			}
			
			for (File file : fileList) {
				if (strFileName.equalsIgnoreCase(file.getName())) {
					return file;
				}
			}
		}
		
		return null;
	}

	/**
	 * 서비스 InputStream을 가져온다.
	 * @param rootPath 매핑정보 root path
	 * @param serviceType 서비스 타입
	 * @param id 서비스 아이디
	 * @return InputStream
	 * @throws IOException
	 */
	protected InputStream getInputStream(String rootPath, JexServiceType serviceType, String id) throws IOException {
		String strRootPath = (! StringUtil.isBlank(rootPath)) ? rootPath : JexSystem.getServiceInfoPath();
		File file = getServiceConfigFile(strRootPath, serviceType, id);
		
		if (file != null && file.exists()) {
			return new FileInputStream(file);
		}

		throw new FileNotFoundException(serviceType + " " + id);
	}
	
	protected boolean hasServiceImpl(String rootPath, JexServiceType serviceType, String id) {
		String strRootPath = (! StringUtil.isBlank(rootPath)) ? rootPath : JexSystem.getServiceInfoPath();
		File file = getServiceConfigFile(strRootPath, serviceType, id);
		
		if (file != null && file.exists()) {
			return true;
		}
		
		return false;
	}

	/**
	 * 리소스 파일의 InputStream을 가져온다.
	 * 
	 * @param docRoot 클래스의 기준 위치
	 * @param fileName 파일명
	 * @return
	 * @throws IOException
	 */
	protected InputStream getInputStream(Class<?> docRoot, String fileName) throws IOException {
		InputStream result = docRoot.getResourceAsStream(fileName);
		
		if (result == null) {
			throw new FileNotFoundException(docRoot + ":" + fileName);
		}

		return result;
	}

	public String getConfigFileName(String id, JexServiceType type) {
		return type + "." + id + ".xml";
	}
}
