package jex.sys;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jex.IContextListener;
import jex.JexConst;
import jex.JexContext;
import jex.JexContextManager;
import jex.enums.JexLANG;
import jex.enums.JexServiceType;
import jex.exception.JexResourceNotFoundException;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.socket.nio.JexServerSocketManager;
import jex.resource.ResourceSpec;
import jex.resource.net.socket.JexSocketFactory;
import jex.sys.excepiton.ExceptionManager;
import jex.sys.info.IServiceInfo;
import jex.sys.info.ServiceInfoLoader;
import jex.sys.info.system.JexSystemInfo;
import jex.sys.plugin.BizPluginInfo;
import jex.sys.plugin.BizPluginManager;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.date.DateTime;
import jex.util.file.FileUtil;
import jex.util.io.FileInputStream;
import jex.util.message.JexMessage;

/**
 * [JexSystem Class]<br>
 * 1. 개요 : 시스템 처리 클래스<br>
 * 2. 처리내용 : JEX 시스템을 구성하는 Factory Class<br>
 */
public class JexSystem implements IDepolyListener{
	/**
	 * 로그 이름 정의 
	 */
	public static final String LOG_NAME_SYSTEM = "system";
	/**
	 * JEX HOME 경로 
	 */
	public static final String KEY_SYS_JEX_HOME = "JEX_HOME";
	/**
	 * 시스템 namespace 프로퍼티명 
	 */
	public static final String KEY_JEX_SYS_NAMESPACE = "JEX_NAMESPACE";
	
	/**
	 * system folder name
	 */
	public static final String KEY_SYSTEM = "system";
	/**
	 * 라이선스 경로 키 
	 */
	public static final String KEY_SYS_JEX_LICENSE_PATH = "license";
	/**
	 * 시스템 Property file내 jex-system 시스템명 정의 프로퍼티명 
	 */
	public static final String KEY_SYS_JEX_NAMESPACE = "JEX_NAMESPACE";

	//////  XML 로드 항목 ////////
	public static final String KEY_JEX_LANG = "lang";
	public static final String KEY_INPUT_REQUIRED_CHECK = "required";
	public static final String KEY_JEX_CHAR_SET = "charset";
	public static final String KEY_JEX_CLASS_MANAGER = "classManager";
	public static final String KEY_JEX_DATABASE = "resource/database/jdbc";
	public static final String KEY_JEX_RESOUCE_SPEC = "resource/spec";
	public static final String KEY_JEX_CONTEXT = "context";
	protected static final String KEY_JEX_CLASS = "class";
	protected static final String KEY_JEX_CLASS_TASK = KEY_JEX_CLASS + "/task";
	protected static final String KEY_JEX_CLASS_TASK_PCK_PRE = KEY_JEX_CLASS_TASK + "/@package.prefix";
	protected static final String KEY_JEX_CLASS_TASK_PCK_SUF = KEY_JEX_CLASS_TASK + "/@package.suffix";
	protected static final String KEY_JEX_CLASS_SERVICE = KEY_JEX_CLASS + "/svc";
	protected static final String KEY_JEX_CLASS_SERVICE_PCK_PRE = KEY_JEX_CLASS_SERVICE + "/@package.prefix";
	protected static final String KEY_JEX_CLASS_SERVICE_PCK_SUF = KEY_JEX_CLASS_SERVICE + "/@package.suffix";
	protected static final String KEY_JEX_CLASS_BCS = KEY_JEX_CLASS + "/bcs";
	protected static final String KEY_JEX_CLASS_BCS_PCK_PRE = KEY_JEX_CLASS_BCS + "/@package.prefix";
	protected static final String KEY_JEX_CLASS_BCS_PCK_SUF = KEY_JEX_CLASS_BCS + "/@package.suffix";
	protected static final String KEY_JEX_CLASS_CCS = KEY_JEX_CLASS + "/ccs";
	protected static final String KEY_JEX_CLASS_CCS_PCK_PRE = KEY_JEX_CLASS_CCS + "/@package.prefix";
	protected static final String KEY_JEX_CLASS_CCS_PCK_SUF = KEY_JEX_CLASS_CCS + "/@package.suffix";
	
	protected static final String KEY_JEX_CLASS_BATCH = KEY_JEX_CLASS + "/bat";
	protected static final String KEY_JEX_CLASS_BATCH_PCK_PRE = KEY_JEX_CLASS_BATCH + "/@package.prefix";
	protected static final String KEY_JEX_CLASS_BATCH_PCK_SUF = KEY_JEX_CLASS_BATCH + "/@package.suffix";
	
	protected static final String KEY_JEX_SERVICE = "service";
	protected static final String KEY_JEX_SERVICE_PATH = "path";
	protected static final String KEY_JEX_CACHE = "cache";
	protected static final String KEY_JEX_SERVICE_ID_IGNORE = "equalsIgnoreCase";
	
	
	private static JexSystem _instance = new JexSystem();

	private static boolean _bInitiationEnd = false;

	static {
		_instance.initiation();
		DeployManager.addDeployListener(_instance);
		_instance.loadETC();
		_bInitiationEnd = true;
	}


	/**
	 * JexSystem 싱글톤 객체 가져오기 
	 * @return JexSystem 싱글톤 객체
	 */
	public static JexSystem getInstance(){
		return _instance;
	}


	/** 로그 */
	protected JexLogger LOG = JexLogFactory.getLogger(LOG_NAME_SYSTEM, JexSystem.class);
	/** service info pool */
	private JexSystemServicePool _poolService = new JexSystemServicePool();
	/** class info 맵 */
	private Map<String, String> _mapClassInfo = null;


	//////  XML 로드 항목 ////////
	private String _strServiceInfoPath = null;
	private File _fileCacheRoot = null;

	private BIZClassManager _classManager = null;
	private String _strErrorCodeKey = null;
	private JexLANG _defaultLang = null;
	private String _strDefaultCharset = null;

	private File _fileTempPath = null;
	private boolean _bCheckRequired = false;

	private Queue<Object> _queueMaxUser = null;
	private int _nMaxConcurrentUser = -1;
	private Object _objUserKey = null;

	private boolean _bServiceIdEqualsIgnoreCase = false;

	private BizPluginManager _pluginManager = null;
	private IResourceLoader _resourceLoader = null;

	private JexSystem(){
	}



	/**
	 * 시스템 설정 재로드, 서비스 정보 클리어 및 설정 항목 재로드.
	 */
	public void redepoly() {
		if(LOG.isDebug())LOG.debug("JexSystem ::  redepoly()");
		JexSystemConfig.redepoly();
		clearService();
		reloadItem();
	}


	/**
	 * 서비스 정보 클리어  
	 */
	public void clearService(){
		getServicePool().clear();
	}

	/**
	 * BIZClassManager 객체의 구현체 가져오기
	 * @return BIZClassManager 객체의 구현체 
	 */
	protected BIZClassManager getClassManagerImpl(){
		return _classManager;
	}

	/**
	 * Resoure Factory 
	 * @return ResoureFactory
	 */
	protected IResourceLoader getResourceLoader(){
		return _resourceLoader;
	}




	private void initiation() {
		reloadItem();
		List<String> contextListener = JexSystemConfig.getList(KEY_JEX_CONTEXT, "listener");
		if(contextListener != null){
			for(int i=0; i<contextListener.size(); i++){
				final String strTmp = contextListener.get(i);
				if(StringUtil.isBlank(strTmp))continue;
				try {
					final Class<?> classListener = JexSystemClassManager.getClass(strTmp);
					JexContextManager.addContextListener((IContextListener)classListener.newInstance());
					if(LOG.isDebug())LOG.debug(new StringBuilder("JEXContext Listener Load [").append(strTmp).append("]").toString());
				} catch (Throwable t) {
					LOG.error(new StringBuilder("JEXContext Listener Load error [")
					.append(strTmp)
					.append("]").toString(), t);
				}
			}
		}
		try{
			File fileTmp = null;
			JexSystemInfo info = JexSystemInfo.getLocalJexSystemInfo();
			fileTmp = new File(FileUtil.getSystemTempRootPath()
								, new StringBuilder("jex_temp_root_")
									.append(info.getId()).append("_")
									.append(DateTime.getInstance().getDate("yyyymmdd"))
									.toString());
			// 같은 경로가 이미 있으면 _n 접미사를 붙여 없는 경로를 찾음
			if(fileTmp.exists()){
				int n = 0;
				do {
					fileTmp = new File(FileUtil.getSystemTempRootPath()
							, new StringBuilder("jex_temp_root_")
								.append(info.getId()).append("_")
								.append(DateTime.getInstance().getDate("yyyymmdd"))
								.append("_").append(n)
								.toString());
					n++;
				} while (fileTmp.exists());
			}
			fileTmp.mkdirs();
			_fileTempPath = fileTmp;
		}catch(Exception e){
			e.printStackTrace();
			_fileTempPath = new File("jex_temp_root");
			_fileTempPath.mkdirs();
		}


		String strClassManager = JexSystemConfig.get(KEY_JEX_CLASS_MANAGER, "class");
		final Map<String, String> config = JexSystemConfig.toMap(KEY_JEX_CLASS_MANAGER);
		LOG.info("KEY_JEX_CLASS_MANAGER :: ", strClassManager, config);
		if(!StringUtil.isBlank(strClassManager)){
			try{
				_classManager = (BIZClassManager)JexSystemClassManager.getClass(strClassManager).newInstance();
				_classManager.initiation(config);
			}catch(Throwable e){
				e.printStackTrace();
				LOG.fatal("SystemManager ClassManager create faild", e);
				System.exit(-1);
			}
		}else{
			try{
				_classManager = new BIZClassManager();
				_classManager.initiation(config);
			}catch(Throwable e){
				e.printStackTrace();
				LOG.fatal("SystemManager ClassManager create faild", e);
				System.exit(-1);
			}
		}
		
		_resourceLoader = _classManager.createResourceLoader();
		_resourceLoader.initiation();

	}

	private void reloadItem() {
		_nMaxConcurrentUser = -1;
		if(!StringUtil.isBlank(JexSystemConfig.get("container", "MaxConcurrentUser"))){

			final int nMax = JexUtil.toInt(JexSystemConfig.get("container", "MaxConcurrentUser"), -1);

			if(nMax > 0 && _nMaxConcurrentUser != nMax){
				_objUserKey = new Object();
				_nMaxConcurrentUser = nMax;
				_queueMaxUser = new ArrayBlockingQueue<Object>(nMax);

				for(int i=0; i<nMax; i++){
					_queueMaxUser.add(_objUserKey);
				}
			}else if(nMax < 1 && _queueMaxUser != null){
				try{_queueMaxUser.clear();}catch(Throwable t){}
				_queueMaxUser = null;
			}
		}else 	if(_queueMaxUser != null){
			try{_queueMaxUser.clear();}catch(Throwable t){}
			_queueMaxUser = null;
		}
		_bCheckRequired = JexUtil.toBoolean(JexSystemConfig.get("", KEY_INPUT_REQUIRED_CHECK), false);


		String strLang = JexSystemConfig.get("", KEY_JEX_LANG);
		_defaultLang = JexLANG.toValue(strLang, JexLANG.KR);

		_strDefaultCharset = JexSystemConfig.get("", KEY_JEX_CHAR_SET);

		if(StringUtil.isBlank(_strDefaultCharset)){
			_strDefaultCharset = getProperty("file.encoding");
		}

		_strErrorCodeKey = JexSystemConfig.get("errorInfo", "key");
		if(StringUtil.isBlank(_strErrorCodeKey))_strErrorCodeKey = "RSPS_CD";

		LOG.info("CLASS INFO LOAD :: START");
		final Map<String, String> mapLoad = new HashMap<String, String>();
		Map<String, String> mapClear = null;
		mapLoad.put(KEY_JEX_CLASS_SERVICE_PCK_PRE,  JexSystemConfig.get(KEY_JEX_CLASS_SERVICE_PCK_PRE, null, ""));
		mapLoad.put(KEY_JEX_CLASS_SERVICE_PCK_SUF,  JexSystemConfig.get(KEY_JEX_CLASS_SERVICE_PCK_SUF, null, ""));

		if(!StringUtil.isBlank(JexSystemConfig.get(KEY_JEX_CLASS_TASK_PCK_PRE, null, ""))) 
			mapLoad.put(KEY_JEX_CLASS_SERVICE_PCK_PRE,  JexSystemConfig.get(KEY_JEX_CLASS_TASK_PCK_PRE, null, ""));

		if(!StringUtil.isBlank(JexSystemConfig.get(KEY_JEX_CLASS_TASK_PCK_SUF, null, ""))) 
			mapLoad.put(KEY_JEX_CLASS_SERVICE_PCK_SUF,  JexSystemConfig.get(KEY_JEX_CLASS_TASK_PCK_SUF, null, ""));

		mapLoad.put(KEY_JEX_CLASS_BCS_PCK_PRE,  JexSystemConfig.get(KEY_JEX_CLASS_BCS_PCK_PRE, null, ""));
		mapLoad.put(KEY_JEX_CLASS_BCS_PCK_SUF,  JexSystemConfig.get(KEY_JEX_CLASS_BCS_PCK_SUF, null, ""));

		
		mapLoad.put(KEY_JEX_CLASS_BATCH_PCK_PRE,  JexSystemConfig.get(KEY_JEX_CLASS_BATCH_PCK_PRE, null, ""));
		mapLoad.put(KEY_JEX_CLASS_BATCH_PCK_SUF,  JexSystemConfig.get(KEY_JEX_CLASS_BATCH_PCK_SUF, null, ""));

		mapClear = _mapClassInfo;

		_mapClassInfo = mapLoad;

		if(mapClear != null)mapClear.clear();
		LOG.info("CLASS INFO LOAD :: END");


		_strServiceInfoPath = JexSystemConfig.get(KEY_JEX_SERVICE, KEY_JEX_SERVICE_PATH, "");

		if(StringUtil.isBlank(_strServiceInfoPath))_strServiceInfoPath = new StringBuilder(String.valueOf(getJexHome())).append(File.separator).append("xml").append(File.separator).append(KEY_JEX_SERVICE).toString();

		String strTmp = JexSystemConfig.get("", KEY_JEX_CACHE);

		if(StringUtil.isBlank(strTmp))strTmp = new StringBuilder(String.valueOf(getJexHome())).append(File.separator).append(".cache").toString();
		_fileCacheRoot = new File(strTmp);
		if(!_fileCacheRoot.exists())_fileCacheRoot.mkdirs();

		_bServiceIdEqualsIgnoreCase = JexUtil.toBoolean(JexSystemConfig.get(KEY_JEX_SERVICE, KEY_JEX_SERVICE_ID_IGNORE, ""), false);
		
		if(_pluginManager != null)try{_pluginManager.destroy();}catch(Throwable t){}
		_pluginManager  = new BizPluginManager(getJexHome());
	}

	/**
	 * 서비스 정보 pool 가져오기.<br>
	 * 서비스 ID의 대소문자 구분여부에 따라 구분되어서 맵에 저장됨.
	 * @return 서비스 정보 pool
	 */
	protected JexSystemServicePool getServicePool(){
		return _poolService;
	}

	public BizPluginInfo getBizPluginInfo(String id){
		if(_pluginManager != null){
			return _pluginManager.getPluginInfo(id);
		}
		return null;
	}

	private void loadETC() {
		JexSocketFactory.getInstance();
		JexServerSocketManager.getInstance();
	}

	/**
	 * JEX 시스템의 초기화 단계 거쳤는지 여부 확인 
	 * @return JEX 시스템의 초기화 단계 거쳤는지 여부, true면 초기화 단계 완료 
	 */
	public static boolean isInitiationEnd(){
		return _bInitiationEnd;
	}

	/**
	 * 시스템에서 사용하는 Character set명 가져오기
	 * @return 시스템에서 사용하는 Character set명. 설정 정보에 set 설정이 없을 경우 default profile의 file.encoding값 사용
	 */
	public static String getCharSet(){
		return _instance._strDefaultCharset;
	}
	
	/**
	 * 시스템 임시 파일 저장 root 폴더 가져오기.<br>
	 * 시스템 임시 root 경로 아래 시스템아이디와 yyyymmdd를 조합한 경로이며, 이미 존재하면 _n 접미사를 붙인 경로를 사용.
	 * 폴더가 없으면 생성한다.
	 * @return 시스템 임시 파일 저장 root 폴더
	 */
	public static File getTempPath(){
		File file = _instance._fileTempPath;
		if(!file.exists())file.mkdirs();
		return file;
	}

	/**
	 * 콘피그 파일내 서비스 아이디의 대소문자 구분 여부 설정값 반환<br>
	 * 설정값 :<br>
	 *  &lt;service equalsIgnoreCase="false" path="./"&gt;<br>
	 * @return true면 대소문자 구분하지 않고 false면 대소문자 구분함.
	 */
	public static boolean isServiceIdEqualsIgnoreCase(){
		return _instance._bServiceIdEqualsIgnoreCase;
	}

	/**
	 * 서버 기본 언어 가져오기. 설정값 lang에 따라서 결정. 설정이 없으면 한국어 리턴
	 * @return 서버 기본 언어
	 */
	public static JexLANG getDefaultLang(){
		return getInstance()._defaultLang;
	}

	/**
	 * 에러정보 클라이언트 리턴시 결과 체크를 위한 key.<br>
	 * xml 설정정보에서 get 하거나 미설정일 경우 RSPS_CD가 default로 사용됨.<br>
	 * @return 에러정보 클라이언트 리턴시 결과 체크를 위한 key
	 */
	public static String getErrorCodeKey(){
		return getInstance()._strErrorCodeKey;
	}

	/**
	 * properties 파일에 있는 JEX_NAMESPACE 가져오기
	 * @return 시스템명
	 */
	public static String getSystemName(){
		return getProperty(KEY_SYS_JEX_NAMESPACE);
	}

	/**
	 * DB ResourceSpec 존재 여부 확인
	 * @param id : ResourceSpec ID
	 * @return : true면 RS존재하고 그외는 없음
	 */
	public static boolean hasResourceSpec(String id){
		return getInstance().getResourceLoader().hasResourceSpec(id);
	}

	/**
	 * DB ResourceSpec 가져오기
	 * @param id : ResourceSpec ID
	 * @return 등록된 ResourceSpec
	 * @throws JexResourceNotFoundException
	 */
	public static ResourceSpec getResourceSpec(String id) throws JexResourceNotFoundException{
		return getInstance().getResourceLoader().getResourceSpec(id);
	}

	/**
	 * ResourceSpec 목록 가져오기 
	 * @return ResourceSpec 목록
	 */
	public static Set<String> getResourceSpecKeys(){
		return getInstance().getResourceLoader().getResourceSpecKeys();
	}

	/**
	 * BIZClassManager 가져오기
	 * @return BIZClassManager
	 */
	public static BIZClassManager getClassManager(){
		return getInstance()._classManager;
	}

	/**
	 * debug 모드 상태 
	 * @return debug 모드 상태 여부 true면 debug 모드 
	 */
	public static boolean isDebugMode(){
		return JexSystemInfo.getLocalJexSystemInfo().isDebugMode();
	}
	
	/**
	 * 사용자 정의 에러 메시지 표출 여부 가져오기
	 * @return 사용자 정의 에러 메시지 표출 여부
	 */
	public static boolean isViewBizErrorMsg(){
		return JexSystemInfo.getLocalJexSystemInfo().isViewBizErrorMsg(); 
	}
	
	/**
	 * 서비스 위치(경로) 가져오기
	 * @return 서비스 위치 경로
	 */
	public static String getServiceInfoPath(){
		return getInstance()._strServiceInfoPath;
	}

	/**
	 * cache 또는 임시파일 위치 가져오기 
	 * @return cache 또는 임시파일 위치
	 */
	public static File getCacheRootPath(){
		return getInstance()._fileCacheRoot;
	}

	/**
	 * 설정 파일을 파싱한 설정 정보 Obj 가져오기
	 * @see fileToServiceInfo(Class<?> docRoot, String strFileName)
	 * 
	 * @param file : 설정 xml 파일
	 * @return 설정 정보
	 */
	public static IServiceInfo fileToServiceInfo(File file){
		return getInstance().fileToJexServiceInfoImpl(file);
	}

	/**
	 * 설정 파일을 파싱한 Obj 리턴<br>
	 * 1. Cache에 해당 서비스 정보가 있는지 확인하여 있으면 해당 정보 리턴
	 * 2. 없으면 입력받은 파일 정보를 파싱 설정 정보 Obj 가져와서 debug 모드가 아니면 Cache에 등록 후 해당 결과 리턴
	 * 
	 * @param docRoot : 설정 파일 위치 참조 클래스 
	 * @param strFileName : 설정 파일 경로
	 * @return 시스템 설정 정보 객체
	 */
	public static IServiceInfo fileToServiceInfo(Class<?> docRoot, String strFileName){
		return getInstance().fileToJexServiceInfoImpl(docRoot, strFileName);
	}

	/**
	 * 등록된 설정 정보 가져오기
	 * @param serviceType : 설정 유형
	 * @param id : 설정 ID
	 * @return : 설정 정보(설정 정보 파싱 객체)
	 */
	public static IServiceInfo getServiceInfo(JexServiceType serviceType, String id){
		return getServiceInfo(serviceType, id, false);
	}

	/**
	 * 등록된 설정 정보 가져오기
	 * @param serviceType 설정 유형
	 * @param id 설정 ID
	 * @param force true이면 caching된 정보를 사용하지 않고 새로 파일을 읽어들임.
	 * @return 설정 정보 객체
	 */
	public static IServiceInfo getServiceInfo(JexServiceType serviceType, String id, boolean force){
		return getInstance().getJexServiceInfoImpl(serviceType, id, force, false);
	}

	/**
	 * 등록된 설정 정보 가져오기
	 * @param serviceType : 설정 유형
	 * @param id : 설정 ID
	 * @return : 설정 정보(설정 정보 파싱 객체)
	 */
	public static IServiceInfo getSubServiceInfo(JexServiceType serviceType, String id){
		return getSubServiceInfo(serviceType, id, false);
	}
	/**
	 * 등록된 설정 정보 가져오기
	 * @param serviceType 설정 유형
	 * @param id 설정 ID
	 * @param force true이면 caching된 정보를 사용하지 않고 새로 파일을 읽어들임.
	 * @return : 설정 정보(설정 정보 파싱 객체)
	 */
	public static IServiceInfo getSubServiceInfo(JexServiceType serviceType, String id, boolean force){
		return getInstance().getJexServiceInfoImpl(serviceType, id, force, true);
	}


	private IServiceInfo fileToJexServiceInfoImpl(Class<?> docRoot, String strFileName) {
		IServiceInfo result = null;
		String strSaveKey = docRoot.getName();
		if(isServiceIdEqualsIgnoreCase()){
			strSaveKey = new StringBuilder(strSaveKey).append(".").append(strFileName.toUpperCase()).toString();
		}else{
			strSaveKey = new StringBuilder(strSaveKey).append(".").append(strFileName).toString();
		}
		result = getServicePool().get(strSaveKey);
		if(result != null)return result;
		
		InputStream in = null;
		try{
			in = ServiceInfoLoader.getServiceStream(docRoot, strFileName);
			result = ServiceInfoLoader.load(strFileName, in);
			if(!isDebugMode())getServicePool().put(strSaveKey, result);
			return result;
		}catch(JexRuntimeException je){
			if(LOG.isError()) LOG.error(JexMessage.getMessage(getClass(), "C008", strFileName), je);
			throw je;
		}catch(Throwable e){
			if(LOG.isError()) LOG.error(JexMessage.getMessage(getClass(), "C009", strFileName), e);
			throw ExceptionManager.toJexRuntimeException("JEXS3000001", e, strFileName);
		}finally{
			JexUtil.close(in);
		}
	}


	private IServiceInfo fileToJexServiceInfoImpl(File file) {
		IServiceInfo result = null;
		String strSaveKey = file.getAbsolutePath();
		if(isServiceIdEqualsIgnoreCase()){
			strSaveKey = strSaveKey.toUpperCase();
		}
		result = getServicePool().get(strSaveKey);
		if(result != null)return result;
		InputStream in = null;
		try{
			in = new FileInputStream(file);
			result = ServiceInfoLoader.load(file.getName(), in);
			if(!isDebugMode())getServicePool().put(strSaveKey, result);
			return result;
		}catch(JexRuntimeException je){
			if(LOG.isError()) LOG.error(JexMessage.getMessage(getClass(), "C008", file.getAbsolutePath()), je);
			throw je;
		}catch(Throwable e){
			if(LOG.isError()) LOG.error(JexMessage.getMessage(getClass(), "C009", file.getAbsolutePath()), e);
			throw ExceptionManager.toJexRuntimeException("JEXS3000001", e, file.getAbsolutePath());
		}finally{
			JexUtil.close(in);
		}
	}



	private IServiceInfo getJexServiceInfoImpl(JexServiceType serviceType, String id, boolean force, boolean subService){
		IServiceInfo result = null;
		String strSaveKey = null;
		final JexContext context = JexContext.getContext(false);
		final StringBuilder sb = new StringBuilder();
		if(subService && context != null && context.getSubServiceInfo() != null){
			sb.append(context.getSubServiceInfo().getId()).append(".");
		}
		sb.append(serviceType).append(".");
		if(isServiceIdEqualsIgnoreCase()){
			sb.append(id.toUpperCase());
		}else{
			sb.append(id);
		}
		strSaveKey = sb.toString();
		if(!force){
			result = getServicePool().get(strSaveKey);
			if(result != null)return result;
		}


		InputStream in = null;
		try{
			if(context != null){
				if(subService && context.getSubServiceInfo() != null){
					in = context.getSubServiceInfo().getInputStream(serviceType, id);
				}else if(context.getServiceInfo() != null){
					in = context.getServiceInfo().getInputStream(serviceType, id);
				}else{
					in = ServiceInfoLoader.getServiceStream(null, serviceType, id);
				}	
			}else{
				in = ServiceInfoLoader.getServiceStream(null, serviceType, id);
			}

			if(result == null){
				if(in == null){
					throw new FileNotFoundException(new StringBuilder().append(serviceType).append(", ").append(id).toString());
				}
				result = ServiceInfoLoader.load(serviceType, in);
			}
			if(!isDebugMode())getServicePool().put(strSaveKey, result);
			return result;
		}catch(JexRuntimeException je){
			if(LOG.isError()) LOG.error(JexMessage.getMessage(getClass(), "C008", id, serviceType.toString()), je);
			throw je;
		}catch(Throwable e){
			if(LOG.isError()) LOG.error(JexMessage.getMessage(getClass(), "C009", id, serviceType.toString()), e);
			throw ExceptionManager.toJexRuntimeException("JEXS3000001", e, id);
		}finally{
			JexUtil.close(in);
		}
	}


	/**
	 * 클래스 정보 Pool에서 key값에 매핑된 값을 가져옴.
	 * @param strKey : 클래스 정보 key 명 (패키지 prefix/suffix 설정 경로)
	 * @return : key 값에 매핑된 설정값<br>
	 * 매핑 정보 없을 경우 null 리턴<br>
	 */
	public String getClassInfo(String strKey){
		return _mapClassInfo.get(strKey);
	}


	/**
	 * JNDI 컨텍스트 객체 가져오기
	 * @return Context : JNDI 컨텍스트 객체
	 * @throws NamingException 
	 */
	public static Context getLookupContext() throws NamingException 

	{	
		return new InitialContext();
		}

	/**
	 * JEX Home folder 절대 경로 가져오기.<br>
	 * properties 파일의 JEX_HOME property 값<br>
	 * @return JEX Home folder 절대 경로
	 */
	public static String getJexHome(){
		return getProperty(KEY_SYS_JEX_HOME, "./");
	}


	/**
	 * SVC 타입 서비스 리로드 처리 Method
	 * @param id 서비스 ID
	 */
	public static void reloadServiceInfo(String id) {
		reloadServiceInfo(JexServiceType.SVC, id);
	}

	/**
	 * 서비스 타입별 리로드 처리 Method
	 * @param serviceType 서비스 타입
	 * @param id 서비스 ID
	 */
	public static void reloadServiceInfo(JexServiceType serviceType, String id) {
		getInstance().getJexServiceInfoImpl(serviceType, id, true, false);
	}

	/**
	 * properties 전체 JexConst.getProperties() 리턴.
	 * @return properties 전체 JexConst.getProperties()
	 */
	public static Properties getProperties() {
		return JexConst.getProperties();
	}

	/**
	 * Key값으로 properties 파일에 정의한 property value 값 가져오기
	 * @param id properties 키값
	 * @return properties 파일에 정의한 property value 값
	 */
	public static String getProperty(String id) {
		return JexConst.getProperty(id);
	}

	/**
	 * Key값으로 properties 파일에 정의한 property value 값 가져오기. 매핑된 값이 있는지 체크.
	 * @param id properties 키값
	 * @param def property value가 없을 경우 return할 default 값
	 * @return properties 파일에 정의한 property value 값 or default value
	 */
	public static String getProperty(String id, String def) {
		return JexConst.getProperty(id, def);
	}

	/**
	 * Key-Value 값 설정
	 * @param key key 값
	 * @param value key에 매핑하고자 하는 value 값
	 * @return 기존 등록 데이터 존재시 리턴되는 값 (즉 key값에 매핑된 이전 value 값), 없을 경우 null
	 */
	public static String setProperty(String key, String value) {
		return JexConst.setProperty(key, value);
	}

	/**
	 * 시스템 단위 필수값 check 여부 조회.
	 * @return 필수입력값 여부 체크 상태 반환. true면 필수값 체크함.
	 */
	public static boolean isCheckRequired(){
		return getInstance()._bCheckRequired;
	}



	/**
	 * 배포 리스너 추가
	 * @param listener 배포 리스너 
	 */
	public static void addDeployListener(IDepolyListener listener){
		DeployManager.addDeployListener(listener);
	}

	/**
	 * 배포 리스너 삭제
	 * @param listener 배포 리스너
	 */
	public static void removeDeployListener(IDepolyListener listener){
		DeployManager.removeDeployListener(listener);
	}
}
