package jex.sys.info.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import jex.data.JexData;
import jex.data.rule.IRule;
import jex.enums.JexDataType;
import jex.enums.JexServiceType;
import jex.enums.JexTransactionType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.BIZClassManager;
import jex.sys.info.IServiceInfo;
import jex.sys.info.ServiceInfoLoader;
import jex.util.StringUtil;
import jex.util.config.Config;
import jex.util.io.FileInputStream;

/**
 * <pre>
 * 모든 서비스에서 공통적으로 사용하는 서비스 정보 
 * </pre>
 */
public abstract class AbstractServiceInfo implements IServiceInfo, Serializable {
	private static final long serialVersionUID = -4211417789095469837L;

	protected static JexLogger LOG = JexLogFactory.getLogger(AbstractServiceInfo.class);
	
	/** 서비스 아이디 */
	private String _strId = null;
	
	/** 서비스 이름 */
	private String _strName = null;
	
	/** 서비스 PACKAGE 명 */
	private String _strPackage = null;
	
	/** 서비스 사용 여부 */
	private boolean _bSvcUseYn = true;
	
	/** 사용여부(useYn)에서 false 인경우, 메세지 코드 */
	private String _strSvcYnMsgCd = null;
	
	/** 사용 가능 시간 정보 */
	private ServiceTimeInfo _serviceTimeInfo = null;
	
	/** 모니터링 출력 여부 */
	private boolean _bMonitoringLog = true;
	
	/** 입력 전문에 대한 유효성 검증 정보 */
	private IRule _rule = null;
	
	/** 서비스의 트랜젝션 타입 */
	private JexTransactionType _transaction = null;
	
	/**
	 * Service Log Level
	 */
	private Level _logLevel = null;
	
	/** 버전 정보 */
	private String _strVersion = null;
	
	/** 사용자 정의 속성 정보 */
	private Map<String, String> _mapUserAtt = null;
	
	/** InputStream (설정되어 있으면 서비스정보를 이 스트림에서 읽음) */
	private transient FileInputStream _jexInputStream = null;
	
	/**
	 * 서비스 아이디
	 * 
	 * @return the _strId
	 */
	@Override
	public String getId() {
		return _strId;
	}

	/**
	 * @param id the _strId to set
	 */
	protected void setId(String id) {
		this._strId = id;
	}
	
	/**
	 * 버전 정보
	 */
	@Override
	public String getVersion() {
		return _strVersion;
	}
	
	protected void setVersion(String version) {
		_strVersion = version;
	}
	
	/**
	 * 서비스 이름
	 * 
	 * @return the _strName
	 */
	@Override
	public String getName() {
		return _strName;
	}

	/**
	 * @param name the _strName to set
	 */
	protected void setName(String name) {
		this._strName = name;
	}
	
	/**
	 * 서비스가 위치하는 Package 명
	 * 
	 * @return the _strPackage
	 */
	public String getPakage() {
		return _strPackage;
	}

	/**
	 * @param pakage the _strPackage to set
	 */
	protected void setPakage(String pakage) {
		this._strPackage = pakage;
		
		if (! StringUtil.isBlank(_strPackage)) {
			_strPackage = _strPackage.replace('/', '.').replace('\\', '.');
		
			if (_strPackage.startsWith(".")) {
				_strPackage = _strPackage.substring(1);
			}
			
			if (_strPackage.endsWith(".")) {
				_strPackage = _strPackage.substring(0, _strPackage.length() - 1);
			}			
		}
	}

	/**
	 * 모니터링 로그 출력 여부
	 * 
	 * @return the _bMonitoringLog
	 */
	public boolean isMonitoringLog() {
		return _bMonitoringLog;
	}

	/**
	 * @param monitoringLog the _bMonitoringLog to set
	 */
	protected void setMonitoringLog(boolean monitoringLog) {
		this._bMonitoringLog = monitoringLog;
	}

	/**
	 * 서비스 사용 가능 여부
	 * 
	 * @return the _bSvcUseYn
	 */
	public boolean isSvcUseYn() {
		return _bSvcUseYn;
	}

	/**
	 * @param svcUseYn the _bSvcUseYn to set
	 */
	protected void setSvcUseYn(boolean svcUseYn) {
		this._bSvcUseYn = svcUseYn;
	}

	/**
	 * 사용 불가능시 응답 메세지 코드
	 * 
	 * @return the _strSvcYnMsgCd
	 */
	public String getSvcUseMsgCd() {
		return _strSvcYnMsgCd;
	}

	/**
	 * @param msgCd the _strSvcYnMsgCd to set
	 */
	protected void setSvcUseMsgCd(String msgCd) {
		this._strSvcYnMsgCd = msgCd;
	}

	/**
	 * 사용 가능한 시간 정보
	 * 
	 * @return the _serviceTimeInfo
	 */
	public ServiceTimeInfo getServiceTimeInfo() {
		return _serviceTimeInfo;
	}

	/**
	 * @param info the _serviceTimeInfo to set
	 */
	protected void setServiceTimeInfo(ServiceTimeInfo info) {
		this._serviceTimeInfo = info;
	}

	/**
	 * 사용자가 정의한 속성정보 (서비스 로딩 결과 Map)
	 * 
	 * @param attribute the _mapUserAtt to set
	 */
	protected void setAttribute(Map<String, String> attribute) {
		this._mapUserAtt = attribute;
	}
	
	/**
	 * 사용자가 정의한 속성 정보가 있는지 여부
	 * 
	 * @return
	 */
	public boolean hasAttribute() {
		if (_mapUserAtt != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * 사용자가 정의한 속성 정보
	 * 
	 * @param key
	 * @return
	 */
	public String getAttribute(String key) {
		return hasAttribute() ? _mapUserAtt.get(key) : null;
	}
	
	/**
	 * 속성키의 Iterator를 가져온다.
	 */
	public Iterator<String> getAttributeKey() {
		return hasAttribute() ? _mapUserAtt.keySet().iterator() : null;
	}
	
	/**
	 * 사용자가 정의한 속성 정보를 주어진 Map에 복사한다.
	 *  
	 * @param target 변수를 저장할 공간
	 */
	public void copyAttribute(Map<String, Object> target) {
		if (_mapUserAtt != null && target != null) {
			target.putAll(_mapUserAtt);
		}
	}
	
	/**
	 * 서비스의 정보를 보여준다.
	 */
	public String toString() {
		return new StringBuilder(super.toString()).append(":").append(getId()).toString();
	}

	/**
	 * 입력 전문의 유효성 설정시
	 * @param rule
	 */
	public void setRule(IRule rule) {
		this._rule = rule;
	}
	
	/**
	 * 입력 전문 유효성 정보를 가져온다.
	 * @return
	 */
	public IRule getRule() {
		return _rule;
	}

	/**
	 * 서비스 로그 LEVEL 설정 정보를 가져온다.
	 * @return the _logLevel
	 */
	public Level getServiceLogLevel() {
		return _logLevel;
	}

	/**
	 * 서비스 로그 LEVEL 설정한다. 
	 * @param level the _logLevel to set
	 */
	protected void setServiceLogLevel(Level level) {
		this._logLevel = level;
	}

	/**
	 * 서비스의 트랜젝션 타입을 가져온다.
	 * @return
	 */
	public JexTransactionType getTransactioType() {
		return _transaction;
	}

	/**
	 * 서비스의 트랜젝션 타입을 설정한다.
	 * @param type
	 */
	protected void setTransactioType(JexTransactionType type) {
		this._transaction = type;
	}
	
	/**
	 * 상속 서비스에서 초기화한다.
	 * @param config
	 */
	public abstract void initiation(Config config);
	
	/**
	 * 서비스 타입을 가져온다.
	 */
	public abstract JexServiceType getServiceType();
	
	/**
	 * 타입에 맞는 Data 객체를 가지고 온다.
	 * @return JexData
	 */
	public abstract JexData createInputData();

	/**
	 * 서비스 InputStream을 가져온다. 
	 */
	public InputStream getInputStream(JexServiceType type, String id) throws IOException {
		if (getJexFileInputStream() != null) {
			return getJexFileInputStream().getSubStream(ServiceInfoLoader.getInstance().getConfigFileName(id, type));
		}
		
		return ServiceInfoLoader.getServiceStream(null, type, id);
	}
	
	/**
	 * 서비스 InputStream 을 가져온다.
	 * 
	 * @return
	 * @throws IOException
	 */
	public InputStream getServiceInputStream() throws IOException {
		if (getJexFileInputStream() != null) {
			return getJexFileInputStream().getSubStream(ServiceInfoLoader.getInstance().getConfigFileName(getId(), getServiceType()));
		}
		
		return ServiceInfoLoader.getServiceStream(null, getServiceType(), getId());
	}
	
	/**
	 * 서비스 정보가 있는지 체크한다. true / false
	 */
	public boolean hasService(JexServiceType type, String id) {
		return ServiceInfoLoader.hasService(null, type, id);
	}
	
	/**
	 * 확장 설정 정보를 가져온다.
	 * @return Config
	 */
	public Config getExtendInfoConfig() {
		return BIZClassManager.getInstance().getServiceInfoExtendInfoLoader().getExtendInfoConfig(this);
	}
	
	/**
	 * JexFileInputStream을 설정한다.
	 * @param in
	 */
	public void setJexFileInputStream(FileInputStream in) {
		_jexInputStream = in;
	}
	
	/**
	 * JexFileInputStream을 가져온다. 
	 * @return
	 */
	public FileInputStream getJexFileInputStream() {
		return _jexInputStream;
	}
	
	/**
	 * 서비스 정보 Force Target 에 대한 정보를 가지고 온다. <br/>
	 * 주어진 타입에서 타겟 서비스 정보를 반환 한다.
	 * @param dataType 데이터 타입
	 * @return
	 */
	public abstract String getForceTarget(JexDataType dataType);

}
