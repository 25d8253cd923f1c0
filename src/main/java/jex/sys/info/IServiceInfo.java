package jex.sys.info;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import jex.data.JexData;
import jex.data.rule.IRule;
import jex.enums.JexServiceType;
import jex.util.config.Config;

/**
 * <pre>
 * 서비스정보를 가지고 있는다. 
 * </pre>
 */
public interface IServiceInfo {
	/**
	 * 서비스 정보를 초기화 한다.
	 * 
	 * @param config
	 */
	public void initiation(Config config);
	
	/**
	 * 서비스의 아이디를 가져온다.
	 * 
	 * @return
	 */
	public String getId();
	
	/**
	 * 서비스의 버전정보를 가져온다.
	 * @return
	 */
	public String getVersion();
	
	/**
	 * 서비스의 이름을 가져온다. 
	 * @return
	 */
	public String getName();
	
	/**
	 * 서비스의 요효성을 검증한다.
	 * @return
	 */
	public IRule getRule();
	
	
	/**
	 * 서비스 매핑 정보의 InputStream 을 가지고 온다.
	 * 
	 * @return
	 * @throws IOException
	 */
	public InputStream getServiceInputStream() throws IOException;
	
	/**
	 * 입력 데이터를 만들어낸다. 
	 * @return
	 */
	public JexData createInputData();
	
	/**
	 * 사용자가 정의한 속성 정보가 있는지 여부를 체크한다.
	 * @return
	 */
	public boolean hasAttribute();

	/**
	 * 속성 정보 정보를 가져온다.
	 * 
	 * @param key
	 * @return
	 */
	public String getAttribute(String key);
	
	/**
	 * 속성 key의 Iterator를 가지고 온다.
	 * @return
	 */
	public Iterator<String> getAttributeKey();
	
	/**
	 * 서비스 정보가 있는지 여부를 체크 한다.
	 * 
	 * @param type
	 * @param id
	 * @return
	 */
	public boolean hasService(JexServiceType type, String id);
	
	/**
	 * 서비스 InputStream을 가져온다.
	 * @param type 서비스 타입
	 * @param id 서비스 아이디
	 * @return InputStream
	 * @throws {@link IOException}
	 */
	public InputStream getInputStream(JexServiceType type, String id) throws IOException;
	
	/**
	 * 확장 설정 정보를 가지고 온다. 
	 * 
	 * @return Config
	 */
	public Config getExtendInfoConfig();
	
	/**
	 * 서비스 타입정보를 가지고 온다. 
	 * @return Service Type
	 */
	public JexServiceType getServiceType();
}
