/*
 * Holds the string keys looked up when service information is loaded (identity, target class and
 * method, usage flags, logging and transaction settings, extension data), plus the method-name
 * value execute.
 */
package jex.sys.info;

/**
 * <pre>
 * 서비스 정보를 로딩시 필요한 상수값
 * </pre>
 */
public class ServiceConst {
	public static final String KEY_ID = "id";
	public static final String KEY_VERSION = "version";
	public static final String KEY_NAME = "name";
	
	public static final String KEY_CLASS = "class";
	public static final String KEY_METHOD = "method";
	public static final String KEY_DOMAIN = "domain";
	public static final String KEY_PACKAGE = "pkg";
	
	public static final String KEY_USE_YN = "useYn";
	/**
	 * The key text is maxUse, so entries are read under that name despite the constant's name.
	 */
	public static final String KEY_CURRENT_USER = "maxUse";
	
	public static final String KEY_USE_YN_MSG_CD = "useYnMsgCd";
	
	public static final String KEY_MNT_LOG_YN = "mntLogYn";
	
	public static final String KEY_TRANSACTION_TYPE = "trTp";
	
	public static final String KEY_SERVICE_LOG_LEVEL = "logLv";
	
	public static final String KEY_USER_EXT = "ext";
	
	public static final String VALUE_DEFAULT_METHOD = "execute";
}
