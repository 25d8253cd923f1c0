package jex.sys.info.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import jex.sys.info.ServiceConst;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.Config;

/**
 * <pre>
 * 서비스 정보 설정 Parser 추상 클래스
 * </pre>
 */
public abstract class AbstractServiceInfoParser {
	/**
	 * 서비스 정보 설정 파서
	 */
	protected AbstractServiceInfoParser() {}
	
	/**
	 * 공통 서비스 정보를 파싱한다. 
	 * @param info
	 * @param config
	 */
	public void loadConfig(AbstractServiceInfo info, Config config) {
		info.setId(StringUtil.null2void(config.get("jex", ServiceConst.KEY_ID)).trim());
		info.setName(config.get("jex", ServiceConst.KEY_NAME));
		info.setPakage(StringUtil.toPackageFormat(config.get("jex", ServiceConst.KEY_PACKAGE)));
		info.setVersion(StringUtil.null2void(config.get("jex", ServiceConst.KEY_VERSION)).trim());
		
		List<String> userExt = config.keys("jex/ext");
		
		if (userExt != null && userExt.size() > 0) {
			Map<String, String> mapTmp = new HashMap<String, String>();
			
			for (String key : userExt) {
				String strValue = config.get("jex/ext", key);
				
				if (StringUtil.isBlank(strValue)) {
					continue;
				}
				
				mapTmp.put(key, strValue.trim());
			}
			
			if (mapTmp.size() > 0) {
				info.setAttribute(mapTmp);
			}
		}
		
		if (! loadExtInfo(info)) {
			loadExtInfo(info, config);
		}
		loadExtensionData(info, config);
	}

	/**
	 * 서비스 정보를 확장 처리한다.
	 * @param info ServiceInfo
	 * @return 
	 */
	protected boolean loadExtInfo(AbstractServiceInfo info) {
		Config config = info.getExtendInfoConfig();
		
		if (config == null) {
			return false;
		}
		
		loadExtInfo(info, config);
		
		return true;
	}
	
	/**
	 * 서비스 정보를 확장 처리한다. 
	 * @param info
	 * @param config
	 */
	protected void loadExtInfo(AbstractServiceInfo info, Config config) {
		info.setSvcUseYn(JexUtil.toBoolean(config.get("jex", ServiceConst.KEY_USE_YN), true));
		
		if (! info.isSvcUseYn()) {
			info.setSvcUseMsgCd(config.get("jex", ServiceConst.KEY_USE_YN_MSG_CD));
		}
		
		info.setServiceTimeInfo(ServiceTimeInfo.parseServiceTimeInfo(config));
		info.setMonitoringLog(JexUtil.toBoolean(config.get("jex", ServiceConst.KEY_MNT_LOG_YN), true));
	}
	
	/**
	 * 설정되어 있는 LEVEL Value에 따라 Level 객체를 생성하여 반환한다. 
	 * <table>
	 *   <tr><th>Value 값</th><th>최종 반환값</th><th>설명</th></tr>
	 *   <tr><td>AUTO<td>null</td><td>로거 설정에 따라 환경 변수</td></tr>
	 *   <tr><td>fatal</td><td> Level.SEVERE</td><td>fatal 로그 점수 최상위 수준</td></tr>
	 *   <tr><td>error</td><td> Level.WARNING</td><td>에러 로그 수준</td></tr>
	 *   <tr><td>warn</td><td> Level.INFO</td><td>Warn 로그 수준</td></tr>
	 *   <tr><td>info</td><td> Level.FINE</td><td>Info 로그 수준</td></tr>
	 *   <tr><td>debug</td><td> Level.FINER</td><td>Debug 로그 수준</td></tr>
	 *   <tr><td>off</td><td> Level.OFF</td><td>Off 레벨 설정</td></tr>
	 * </table>
	 * @param value
	 * @return
	 */
	protected Level getLevel(String value) {
		try {
			return Level.parse(value.toUpperCase());
		} catch (Throwable t) {
			return ("AUTO".equalsIgnoreCase(value)) 	? null:
				   ("FATAL".equalsIgnoreCase(value))	? Level.SEVERE:
				   ("ERROR".equalsIgnoreCase(value))	? Level.WARNING:
				   ("WARN".equalsIgnoreCase(value))		? Level.INFO:
				   ("INFO".equalsIgnoreCase(value))		? Level.FINE:
				   ("DEBUG".equalsIgnoreCase(value))		? Level.FINER:
				   ("OFF".equalsIgnoreCase(value)) 		? Level.OFF : null;
		}
	}
	
	/**
	 * 확장 데이터를 설정한다.
	 * @param info
	 * @param config
	 */
	protected abstract void loadExtensionData(AbstractServiceInfo info, Config config);
}
