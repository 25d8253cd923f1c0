package jex.sys.interceptor.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.ido.IDODynamic;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.item.DataItem;
import jex.data.item.DataItemForIDO;
import jex.enums.JexRunType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.ido.IDOType;
import jex.resource.cci.ido.SQLData;
import jex.sys.info.impl.BCSInfo;
import jex.sys.info.impl.ServiceInfo;
import jex.sys.interceptor.IInterceptor;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.crypto.JexMessageDigest;
import jex.util.date.DateTime;

/**
 * <B>NOTE</B><BR>
 * 	SVC, BCS, IMO, IDO 데이터를 각각 설정된 로거를 통해 기록한다 
 * 
 *	<BR><B>Properties</B><BR>
 *	<UL>
 *	<LI>svcLog : service data 로깅여부 (default:false)</LI>
 *	<LI>bcsLog : business control data 로깅여부 (default:false)</LI>
 *	<LI>ccsLog : client control data 로깅여부 (default:false)</LI>
 *	<LI>imoLogSimple : im simple data 로깅여부 (default:true)</LI>
 *	<LI>imoLog : im data 로깅여부 (default:true)</LI>
 *	<LI>imoDumpLog : im binary data 로깅여부 (default:false)</LI>
 *	<LI>idoLog : ido(SQL) data 로깅여부 (default:true)</LI>
 *	<LI>md5 : log 출력 MD5 encoding 여부 (default:false)</LI>
 * 	<LI>maskList : mask를 적용할 항목들 ( format :  Item,Item,.., default:X ) </LI>
 * 	<LI>svcLogger : svc logger 이름 (default:{class}) </LI>
 * 	<LI>bcsLogger : bcs logger 이름 (default:{class}) </LI>
 * 	<LI>ccsLogger : ccs logger 이름 (default:{class}) </LI>
 * 	<LI>imoLogger : imo logger 이름 (default:{class}) </LI>
 * 	<LI>idoLogger : ido logger 이름 (default:{class}) </LI>
 * 	</UL>
 * 
 * 
 *	@see RunInterceptorForRealLoggerParser
 *	@see JexLogger
 *
 */
public class RunInterceptorForRealLogger implements IInterceptor {

 	private static final String KEY_IMO_DATA_LOG_SIMPLE = "imoLogSimple";
	private static final String KEY_IMO_DATA_LOG = "imoLog";
	private static final String KEY_IMO_DUMP_LOG = "imoDumpLog";
	
 	/** Logger 이름 설정 키 */
	private static final String KEY_SVC_LOGGER = "svcLogger";
	private static final String KEY_BCS_LOGGER = "bcsLogger";
	private static final String KEY_CCS_LOGGER = "ccsLogger";
	private static final String KEY_IMO_LOGGER = "imoLogger";
	private static final String KEY_IDO_LOGGER = "idoLogger";
	private static final String KEY_IDO_LOG = "idoLog";
	private static final String KEY_BCS_LOG = "bcsLog";
	private static final String KEY_CCS_LOG = "ccsLog";
	private static final String KEY_SVC_LOG = "svcLog";
	private static final String KEY_MD5 = "md5";
	private static final String KEY_MASK_LIST = "maskList";

	private List<String> _listMask = null;

	/** SVC logger 정보 */
	private JexLogger LOG_SVC = null;
	/** BCS logger 정보 */
	private JexLogger LOG_BCS = null;
	/** CCS logger 정보 */
	private JexLogger LOG_CCS = null;
	/** IMO logger 정보 */
	private JexLogger LOG_IMO = null;
	/** IDO logger 정보 */
	private JexLogger LOG_IDO = null;

	/** IMO에 대해 LOG를 어떻게 출력할 세팅 */
	private boolean _bIMOSimpleDataLog = true;
	private boolean _bIMODataLog = true;
	private boolean _bIMODumpLog = false;
	/**  IDO에대해 출력할 세팅 */
	private boolean _bIDODataLog = true ; 
	/**  BCS에대해 출력할 세팅 */
	private boolean _bBCSDataLog = false;
	/**  CCS에대해 출력할 세팅 */
	private boolean _bCCSDataLog = false;
	/**  SVC에대해 출력할 세팅 */
	private boolean _bSVCDataLog = false;
	/**  MD5 encoding 처리 */
	private boolean _bMD5ENC = false;
 	
	/**
	 * 생성자
	 */
	public RunInterceptorForRealLogger() {
		super();
	}
	
	/**
	 * configuration을 이용하여 초기화를 진행한다 
	 */
	@SuppressWarnings("unchecked")
	public void init(Map<String,String> config) {

		System.out.println("JexRunInterceptorForRealLogger::" + config);
		
		if(null != config) {
		
			// The current field value is passed as the default, so an absent key keeps the initial
			// setting shown in the class notes.
			_bIMOSimpleDataLog = JexUtil.toBoolean( config.get( KEY_IMO_DATA_LOG_SIMPLE ), _bIMOSimpleDataLog ) ; 
			_bIMODataLog = JexUtil.toBoolean( config.get( KEY_IMO_DATA_LOG ) , _bIMODataLog ) ; 
			_bIMODumpLog = JexUtil.toBoolean( config.get( KEY_IMO_DUMP_LOG ) , _bIMODumpLog ) ; 
			_bIDODataLog = JexUtil.toBoolean( config.get( KEY_IDO_LOG)   , _bIDODataLog  ) ; 
			_bBCSDataLog = JexUtil.toBoolean( config.get( KEY_BCS_LOG )  , _bBCSDataLog ) ; 
			_bCCSDataLog = JexUtil.toBoolean( config.get( KEY_CCS_LOG )  , _bCCSDataLog ) ; 
			_bSVCDataLog = JexUtil.toBoolean( config.get( KEY_SVC_LOG )  , _bSVCDataLog )  ; 
			_bMD5ENC = JexUtil.toBoolean( config.get( KEY_MD5 )  	, _bMD5ENC ); 

			// A blank logger name falls back to the class logger, so several categories can end up
			// writing to the same logger.
			if(StringUtil.isBlank(config.get( KEY_SVC_LOGGER ))) {
				LOG_SVC = JexLogFactory.getLogger( RunInterceptorForRealLogger.class );
			} else {
				LOG_SVC = JexLogFactory.getLogger( config.get( KEY_SVC_LOGGER ), RunInterceptorForRealLogger.class );
			}
			
			if(StringUtil.isBlank(config.get( KEY_BCS_LOGGER ))) {
				LOG_BCS = JexLogFactory.getLogger( RunInterceptorForRealLogger.class );
			} else {
				LOG_BCS = JexLogFactory.getLogger( config.get( KEY_BCS_LOGGER ), RunInterceptorForRealLogger.class );
			}

			if(StringUtil.isBlank(config.get( KEY_CCS_LOGGER ))) {
				LOG_CCS = JexLogFactory.getLogger( RunInterceptorForRealLogger.class );
			} else {
				LOG_CCS = JexLogFactory.getLogger( config.get( KEY_CCS_LOGGER ), RunInterceptorForRealLogger.class );
			}
			
			if(StringUtil.isBlank(config.get( KEY_IMO_LOGGER ))) {
				LOG_IMO = JexLogFactory.getLogger( RunInterceptorForRealLogger.class );
			} else {
				LOG_IMO = JexLogFactory.getLogger( config.get( KEY_IMO_LOGGER ), RunInterceptorForRealLogger.class );
			}

			if(StringUtil.isBlank(config.get( KEY_IDO_LOGGER ))) {
				LOG_IDO = JexLogFactory.getLogger( RunInterceptorForRealLogger.class );
			} else {
				LOG_IDO = JexLogFactory.getLogger( config.get( KEY_IDO_LOGGER ), RunInterceptorForRealLogger.class );
			}


			// Entries are split on commas, trimmed, and blank ones are dropped. For example,
			// "acctNo, pwd,," gives [acctNo, pwd]. A missing or blank value gives an empty list
			// rather than null.
			String strMaskList = config.get(KEY_MASK_LIST);
			if(!StringUtil.isBlank(strMaskList)) {
				String[] straTmp = strMaskList.split(",");
				_listMask = new ArrayList<String>( straTmp.length );
				for(String str : straTmp) if(!StringUtil.isBlank(str)) _listMask.add(str.trim());
			} else {
				_listMask = new ArrayList<String>( 0 );
			}
			
		}
		
		System.out.println("svcLog::" + _bSVCDataLog);
		System.out.println("bcsLog::" + _bBCSDataLog);
		System.out.println("ccsLog::" + _bCCSDataLog);
		System.out.println("imoLogSimple::" + _bIMOSimpleDataLog);
		System.out.println("imoLog::" + _bIMODataLog);
		System.out.println("imoDumpLog::" + _bIMODumpLog);
		System.out.println("idoLog::" + _bIDODataLog);
		
		System.out.println( "svcLogger::" + LOG_SVC.getId() + "::" + LOG_SVC.isInfo());
		System.out.println( "bcsLogger::" + LOG_BCS.getId() + "::" + LOG_BCS.isInfo());
		System.out.println( "ccsLogger::" + LOG_CCS.getId() + "::" + LOG_CCS.isInfo());
		System.out.println( "idoLogger::" + LOG_IDO.getId() + "::" + LOG_IDO.isInfo());
		System.out.println( "imoLogger::" + LOG_IMO.getId() + "::" + LOG_IMO.isInfo());
		
		System.out.println( "md5::" + _bMD5ENC );
		System.out.println( "maskList::" + _listMask );
	}
	
	
	
	/**
	* SVC 로거를 반환한다
	*/
	
	protected JexLogger getSVCLogger() {
		return this.LOG_SVC;
	}

	/**
	* IMO 로거를 반환한다
	*/
	
	protected JexLogger getIMOLogger() {
		return this.LOG_IMO;
	}

	/**
	 *  IDO 로거를 반환한다 
	 */
	protected JexLogger getIDOLogger() {
		return this.LOG_IDO;
	}
	
	/**
	* BCS 로거를 반환한다
	*/
	
	protected JexLogger getBCSLogger() {
		return this.LOG_BCS;
	}
	
	/**
	* CCS 로거를 반환한다
	*/
	
	protected JexLogger getCCSLogger() {
		return this.LOG_CCS;
	}

	
	
	protected List<String> getMaskList() {
		return this._listMask;
	}
	
	/**
	 * SVC 에 대한 로깅을 할지 않할지 설정 
	 *  
	 * @return SVC에 대한 로깅을 할지 않할지 설정
	 */
	protected boolean isSVCDataLog() {
		return _bSVCDataLog;
	}
	
	
	/**
	 * BCS 에 대한 로깅을 할지 않할지 설정 
	 *  
	 * @return BCS에 대한 로깅을 할지 않할지 설정
	 */
	protected boolean isBCSDataLog() {
		return _bBCSDataLog;
	}
	
	
	/**
	 * CCS 에 대한 로깅을 할지 않할지 설정 
	 *  
	 * @return CCS에 대한 로깅을 할지 않할지 설정
	 */
	protected boolean isCCSDataLog() {
		return _bCCSDataLog; 
	}
	
	/**
	 * IMO  에 대한 로깅을 할지 않할지 설정 
	 * property value 변경하지 않는한  항상 IMO 입출력 경우는 로깅을 한다
	 *  
	 * @return IMO에 대한 로깅을 할지 않할지  설정
	 */
	protected boolean isIMODataLog() {
		return _bIMODataLog;
	}

	/**
	 * IMO  에 대한 simple 로깅을 할지 않할지 설정 
	 * property value 변경하지 않는한  항상 IMO 입출력 경우는 로깅을 한다
	 *  
	 * @return IMO에 대한 simple 로깅을 할지 않할지  설정
	 */
	protected boolean isIMOSimpleLog() {
		return _bIMOSimpleDataLog;
	}
	
	/**
	 * IMO  에 대한 dump 로깅을 할지 않할지 설정 
	 *  
	 * @return IMO에 대한 dump 로깅을 할지 않할지  설정
	 */
	protected boolean isIMODumpLog() {
		return _bIMODumpLog;
	}
	
	
	/**
	 * IDO Data를 logging 할것인지 설정 
	 *   
	 * @return IDO Data logging 여부  설정
	 */
	protected boolean isIDODataLog() {
		return _bIDODataLog;
	}

	
	/**
	 * The IMO start and end hooks run if any one of the three IMO flags is set.
	 */
	protected boolean isMakeIMOLog() {
		if(isIMODataLog() || isIMOSimpleLog() || isIMODumpLog()) {
			return true;
		}
		return false;
		
	}
	
	
	
	/**
	 * encoding 여부를 결정
	 * 
	 * @return encoding 여부 설정
	 */
	protected boolean isMD5Enc() { 
		return _bMD5ENC;
	}
	
	/**
	 * IM매시지 로그를 생성한다
	 * 
	 *	@param req 요청메시지
	 *	@param rsp 응답메시지
	 *	@param sendLog 요청메시지인경우 <code>true</code>, 응답메시지인경우 <code>false</code>
	 */
	protected void makeIMOLog(JexData req, JexData rsp, boolean sendLog) {
		
	    // A new parser is built per call. The third argument is true when dump or simple output is
	    // wanted, which is what fills the output buffer. The mask list and md5 flag are passed so
	    // IMO logs follow the same masking as IDO logs.
	    RunInterceptorForRealLoggerParser parser 
	    	= new RunInterceptorForRealLoggerParser(
	    			getMaskList(), isIMODataLog(), isIMODumpLog() || isIMOSimpleLog(), isMD5Enc()
	    			);
	   
	    // For a request the data log comes before the dump and simple output. For a response it
	    // comes after them.
	    if(sendLog) {
			
	    	// 리퀘스트
    		parser.makeIMOLog(getUUId(),"IMO", req, true );
	    	
    		if(isIMODataLog()) {
    			getIMOLogger().info(parser.getLogBuffer().toString());
	    	}
	    	// DUMP 설정일때에만 DUMP  로 출력처리한다 
	    	if( isIMODumpLog() ) {
	    		getIMOLogger().info(StringUtil.setMessageDump( req._getId() ,parser.getOutputBuffers().toByteArray() , new Date() , false));
	    	}
	    	// simple 설정일때 출력버퍼를 그대로 출력처리한다
	    	if( isIMOSimpleLog() ) {
	    		getIMOLogger().info((new String(parser.getOutputBuffers().toByteArray())));
			}
	    	
	    } else {
    	
	    	// 리스펀스
    		parser.makeIMOLog(getUUId(), "IMO", rsp, false);
    		
    		
    		// DUMP 설정일때에만 DUMP  로 출력처리한다 
	    	if( isIMODumpLog() ){
	    			getIMOLogger().info(StringUtil.setMessageDump(rsp._getId(), parser.getOutputBuffers().toByteArray() , new Date() , false));
	    	}    
	    	// simple 설정일때 출력버퍼를 그대로 출력처리한다
	    	if( isIMOSimpleLog() ) {
	    		getIMOLogger().info((new String(parser.getOutputBuffers().toByteArray())));
			}
    		
	    	if(isIMODataLog()) {
	    		getIMOLogger().info(parser.getLogBuffer().toString());
	    	}
	    	
	    }
	    
	}

	
	/**
	 * IDO 데이터를  로그로 출력한다
	 * 
	 *	@param data
	 */
	protected void makeIDOLog(JexData data) {
		printInputDebug(makeSQL(data),data);
	}
	
	/**
	 * IDO  종료된 로그를 생성한다 
	 * 
	 *	@param id
	 *	@param data
	 */
	protected void makeIDOEndLog(String id ,JexData data) {

		StringBuilder buff = new StringBuilder("\n");
		buff.append("================================================================================")
			.append(JexUtil.getLineSeparator());
		buff.append("UUID : ").append( getUUId() )
			.append("    ");
		buff.append("SQL id : ").append(id)
			.append(JexUtil.getLineSeparator());
		buff.append("Result Count : ").append(DomainUtil.getResultCount(data)).append( JexUtil.getLineSeparator() );
		buff.append("================================================================================")
			.append(JexUtil.getLineSeparator());
		
		getIDOLogger().info( buff.toString() );
		
	}

	/**
	 * IDO 종료 로그생성 
	 * 
	 *	@param id
	 *	@param data
	 */
	protected void makeIDOEndLog(String id, JexDataList<JexData> data) {
		
		StringBuilder buff = new StringBuilder("\n");
		buff.append("================================================================================")
			.append(JexUtil.getLineSeparator());
		buff.append("UUID : ").append( getUUId() )
			.append("    ");
		buff.append(" SQL id : ").append(id)
			.append(JexUtil.getLineSeparator());
		// The result count line is written only for lists that report isSupportPrevious().
		if(data.isSupportPrevious()) {
			buff.append("Result Count : ").append(DomainUtil.getResultCount(data)).append( JexUtil.getLineSeparator() );
		}
		buff.append("================================================================================")
			.append(JexUtil.getLineSeparator());
		
		getIDOLogger().info( buff.toString() );
	}
	
	
	/**
	 * ido Throwable 발생 로그
	 */
	protected void makeIDOEndLog(String id, Throwable t) {
		
		StringBuilder buff = new StringBuilder("\n");
		buff.append("================================================================================")
			.append(JexUtil.getLineSeparator());
		buff.append("UUID : ").append( getUUId() )
			.append("    ");
		buff.append("SQL id : ").append(id).append( JexUtil.getLineSeparator() );
		buff.append("Result Throwable : ").append( StringUtil.toString( t ) ).append( JexUtil.getLineSeparator() );
		buff.append("================================================================================")
			.append(JexUtil.getLineSeparator());
		
		getIDOLogger().info( buff.toString() );
	}
	
	/**
	 * 현재 컨텍스트의 UUID를 반환한다
	 * @return UUID, 컨텍스트가 없으면 <code>null</code>
	 */
	protected String getUUId() { 
		// With no current context this returns null, and log lines then read "UUID : null".
		JexContext context =  JexContext.getContext(false); 
		if(null != context) { 
			return context.getUUId() ; 
		} 
		return null; 
	}
	
	/**
	 *  타스크 (BCS, CCS, SVC 로깅 형식)의 공통로그 형식  
	 * @param LOG logger
	 * @param type type String
	 * @param data data
	 * @param sendLog send, recv flag 
	 */
	protected void makeTaskLog(JexLogger LOG,String type,JexData data, boolean sendLog) { 
		// Task logs always produce the data log and never the raw output buffer, whatever the IMO
		// flags say.
		RunInterceptorForRealLoggerParser parser 
		= new RunInterceptorForRealLoggerParser(getMaskList(),  true  , false , isMD5Enc() );
		parser.makeIMOLog(getUUId(),type, data, sendLog);
		LOG.info(parser.getLogBuffer().toString());
	}
	
	/**
	 *  타스크 (BCS, CCS, SVC Exception 로깅 형식)의 공통로그 형식  
	 * 
	 * @param LOG logger
	 * @param type String type
	 * @param req request
	 * @param t Throwable
	 */
	protected void makeErrorLog(JexLogger LOG , String type,  JexData req , Throwable t) {
		StringBuilder buff = new StringBuilder("\n");
		buff.append("================================================================================")
			.append(JexUtil.getLineSeparator());
		buff.append("UUID : ").append( getUUId() )
			.append("    ")
			.append("type : ").append(type);
		buff.append("    ")
			.append("id : ").append( req._getId() )
			.append(JexUtil.getLineSeparator());
		buff.append("Result Throwable : ").append( StringUtil.toString( t ) ).append( JexUtil.getLineSeparator() );
		buff.append("================================================================================")
			.append(JexUtil.getLineSeparator());
		
		LOG.info( buff.toString() );
	}
	

	/**
	 * sql을 파라미터값을 치환하여 정리한다 
	 *
	 * @param sql2
	 * @param indata
	 */
	protected void printInputDebug(SQLData sql2, JexData indata) {

		// For non-IDO data, makeSQL yields null, and this return keeps that null from being used
		// below.
		if(!(indata instanceof JexDataInIDO)) return;
		JexDataInIDO data=  (JexDataInIDO)indata;
		DataItemForIDO item = null;

		StringBuffer buff = new StringBuffer("\n");
		buff.append("================================================================================")
			.append(JexUtil.getLineSeparator());

		// The SQL id is left-aligned and padded to 50 characters.
		buff.append(String.format(" SQL id : %-50s ", data._getId()))
			.append( JexUtil.getLineSeparator() )
			.append( JexUtil.getLineSeparator() );
		buff.append(sql2.getSQL())
			.append( JexUtil.getLineSeparator() )
			.append( JexUtil.getLineSeparator() );

		String strSql = sql2.getSQL();
		int nIndex = 0;

		// The parameter table and the substituted SQL appear only when the data has items;
		// otherwise just the raw SQL is logged.
		if( data._getItemSize() > 0) {
			buff.append("================================================================================")
				.append(JexUtil.getLineSeparator());

			List<Object> list = new LinkedList<Object>();

			// Each item takes the next "?" in the SQL. The text before it goes into the list and
			// the rest is kept for the next item. For "a=? and b=?" with 'x' and 3, the list
			// becomes "a=", 'x', " and b=", 3. The loop stops once no "?" is left, even if items
			// remain.
			for (int nCount = 0; nCount < data._getItemSize(); nCount++) {
				item = data._getDataItem(nCount);
				nIndex = strSql.indexOf("?");
				if (nIndex == -1) {
					break;
				}
				list.add(strSql.substring(0, nIndex));
				strSql = strSql.substring(nIndex + 1);

				// A callable result has no input value, so '' stands in for it in the rebuilt SQL.
				if(item.isCallableResult()) {
					list.add("''");
					buff.append( String.format("| %-20s | %-20s | %s" , item.getId() , item.getIDODataType() , "callable result")  )
						.append( JexUtil.getLineSeparator() );
				} else {
					Object obj = DomainUtil.getValue(data, item);
					// A dynamic value expands into several parameters, each taking a further "?".
					// They are logged under the label DYNAMIC and formatted with a null item, so
					// the mask list never applies to them.
					if(obj instanceof IDODynamic) {
						IDODynamic dynamic= (IDODynamic) obj;
						for(int i=0;i<dynamic.size();i++) {
							obj = toValue( null,dynamic.getParameterType(i), dynamic.getParameter(i) );
							buff.append( String.format("| %-20s | %-20s | %s" , "DYNAMIC" , dynamic.getParameterType(i) , (obj==null ?  "" : obj) ) )
							.append( JexUtil.getLineSeparator() ); 							
							list.add(obj);
							nIndex = strSql.indexOf("?");
							if (nIndex == -1) {
								break;
							}
							list.add(strSql.substring(0, nIndex));
							strSql = strSql.substring(nIndex + 1);
						}
					} else {
						obj = toValue( item,item.getIDODataType(), obj);
						buff.append( String.format("| %-20s | %-20s | %s" , item.getId() , item.getIDODataType(), obj ) )
							.append( JexUtil.getLineSeparator() ); 							
						list.add(obj);
					}
				} 
			}

			buff.append("================================================================================")
				.append(JexUtil.getLineSeparator())
				.append( JexUtil.getLineSeparator() );

			for(Object obj : list) {
				buff.append(obj);
			}

			buff.append( JexUtil.getLineSeparator() )
				.append( JexUtil.getLineSeparator() );

 		}

		buff.append("================================================================================")
			.append(JexUtil.getLineSeparator());

		getIDOLogger().info( buff.toString() );
	}

	
	
	/**
	* 주어진 value값을 IDOType에 따라서 변환한다 
	* 
	* 마스킹 대상이면 MD5 해시 또는 마스킹 문자열로 반환한다
	* 문자기반(CHAR,VARCHAR,CLOB)일경우 ''(싱글쿼터)를 붙여준다
	* DATE, TIMESTAMP는 'yyyy/mm/dd hh24:mi:ss' 형식으로 ''(싱글쿼터)를 붙여준다 
	* 그외 의값은 기본자료형으로 간주하고 그대로 반환한다 
	* 
	* @param item
	* @param idoType
	* @param value
	*/
	private Object toValue( DataItemForIDO item, IDOType idoType, Object value) {
		// Masking is checked before any type formatting, so a masked value is never quoted. With
		// md5 on, the value's string form is hashed; otherwise the mask length is its byte count
		// in the platform default charset. For example, "abc" gives 3, a multi-byte character
		// counts more than once, and null becomes "null", giving 4.
		if(null != item && isMasking(item)) {
			if(isMD5Enc()) {
				return "{ENC:MD5:" +JexMessageDigest.getHashString(JexMessageDigest.Algorithm.MD5 , String.valueOf( value ) ) + "}";
			} else {
				return StringUtil.setMask("", String.valueOf(value).getBytes().length ,'*' , 'L' );
			}
		}
		// For a null CHAR, VARCHAR or CLOB value the output is the quoted text 'null'.
		if(idoType == IDOType.CHAR) {
			return "'" + String.valueOf(value) + "'";
		} else if(idoType == IDOType.VARCHAR || idoType == IDOType.CLOB ) {
			return "'" + value + "'";
		} else if(idoType == IDOType.DATE || idoType == IDOType.TIMESTAMP ) {
			// A null date is returned as is, unquoted, so it prints as null rather than 'null'.
			if(null == value) return value;
			if(value instanceof Date) {
				return "'"+DateTime.getInstance().getDate( ((Date) value).getTime() , "yyyy/mm/dd hh24:mi:ss" )+"'";
			}
			String strObj = String.valueOf( value );
			// A 13-character value is read as epoch milliseconds. Any other value is parsed as a
			// date string by DateTime.
			if(strObj.length() == 13) {
				return "'"+DateTime.getInstance().getDate( JexUtil.toLong( value ) , "yyyy/mm/dd hh24:mi:ss" )+"'";
			} else {
				return "'" +   DateTime.getInstance().getDate( DateTime.getInstance().getCalendar( String.valueOf( value ) ).getTimeInMillis() , "yyyy/mm/dd hh24:mi:ss" )+"'";
			}
		} else {
			return value;
		}
	}

	
	/**
	 * SQL 정보
	 * @return
	 */
	private SQLData makeSQL(JexData data) {
		return  (data instanceof JexDataInIDO) ? new SQLData( (JexDataInIDO) data)  :null;
	}
	
	/**
	 * masking 여부를 반환한다 
	 * @param item 아이템
	 * @return masking 여부
	 */
	protected boolean isMasking(DataItem item) {
		// An item is masked if it is flagged itself or if its id exactly matches a configured
		// name. The match is case-sensitive.
		if(item.isMasking() || getMaskList().indexOf(item.getId()) != -1) return true;
		else return false;
	}
 
	@Override
	public void destroy() { 
		
	}
 

	// -------------------------------
	//
	//		IInterceptor
	//
	// -------------------------------

	@Override
	public void startService(ServiceInfo svcInfo, JexData data, Object...args) {
		if(isSVCDataLog()) { 
			// SVC 로거를 사용하도록 처리함 
			makeTaskLog( getSVCLogger(),"SVC" , data,  true );
		}	
	}

	@Override
	public void endService(ServiceInfo svcInfo, JexData in, JexData out,Object...args) {
		if(isSVCDataLog()) {
			// SVC 로거를 사용하도록 처리함
			makeTaskLog( getSVCLogger(),"SVC" ,  out,  false );
		}
	}
	
	@Override
	public void endService(ServiceInfo svcInfo, JexData in, Throwable t,Object...args) {
		if(isSVCDataLog()) {
			// SVC 로거를 사용하도록 처리함
			makeErrorLog( getSVCLogger(),"SVC" ,  in, t   );
		}
	}
	
	@Override
	public void startBCS(BCSInfo bcsInfo, JexData data) {
		if(isBCSDataLog()) {
			// BCS 로거를 사용하도록 처리함
			makeTaskLog(getBCSLogger() ,"BCS" ,  data , true);
		}
	}

	@Override
	public void endBCS(BCSInfo bcsInfo, JexData in, JexData out) {
		if(isBCSDataLog()) {
			// BCS 로거를 사용하도록 처리함
			makeTaskLog(getBCSLogger() ,"BCS" ,  out , false);
		}
	}

	@Override
	public void endBCS(BCSInfo bcsInfo, JexData in, Throwable t,Object...args) {
		if(isBCSDataLog()) {
			// BCS 로거를 사용하도록 처리함
			makeErrorLog( getBCSLogger(),"BCS" ,  in, t   );
		}
	}



	@Override
	public void startIMO(JexData data) {
		if(isMakeIMOLog()) {
			makeIMOLog(data ,null, true );	
		}
	}

	@Override
	public void endIMO(JexData in, JexData out) {
		if(isMakeIMOLog()) {
			makeIMOLog(in, out, false );
		}
	}

	@Override
	public void endIMO(JexData in, Throwable t, Object...args) {
		// Errors are written to the IMO logger whenever any IMO flag is set, not only the data
		// flag.
		if(isMakeIMOLog()) {
			makeErrorLog( getIMOLogger(),"IMO" ,  in, t   );
		}
	}

	@Override
	public void endIMO(JexData in, JexDataList<JexData> out) {
		// The list-response variant writes nothing, even when IMO logging is on.
		if(isIMODataLog()) {
			// 현재 아직 처리중인 케이스가 없음
		}
	}

	@Override
	public void startIDO(JexData data) {
		if(isIDODataLog() && null != data) {
			// 로그 출력 
			makeIDOLog(data);
		}
	}

	@Override
	public void startIDO(JexDataList<JexData> list) {
		if(isIDODataLog() && null != list) {
			// The list is walked only when its cursor is before the first row. mark/reset put the
			// cursor back afterwards, so the caller's own iteration starts from where it was.
			if(!list.isBeforeFirst()) return;
			list.mark();
			list.beforeFirst();
			while(list.next()) { 
				JexData data = list.get();
				makeIDOLog(data);
			}  
			list.reset();
		}
	}

	@Override
	public void endIDO(JexData in, JexData out) {
		if(isIDODataLog() && null != out) {
			// A null input gives an empty SQL id in the log instead of skipping the entry.
			makeIDOEndLog( ((null != in ? in._getId() : ""))  , out);
		}
	}

	@Override
	public void endIDO(JexData in, JexDataList<JexData> data) {
		if(isIDODataLog() && data != null) {
			// The list is converted by DomainUtil before the end log reads its result count.
			makeIDOEndLog( (null !=in ? in._getId()  : "")   ,  DomainUtil.toJexDataList( data )  );
		}
	}
	
	@Override
	public void endIDO(JexData in, Throwable t, Object...args) {
		if(isIDODataLog() && t != null) {
			makeIDOEndLog( ((null != in ? in._getId() : "") ), t);	
		}
	}

	@Override
	public void endIDO(JexDataList<JexData> in, JexDataList<JexData> out) {
		if(isIDODataLog()) {
			// 현재 아직 처리중인 케이스가 없음
		}
	}

	@Override
	public void endIDO(JexDataList<JexData> in, Throwable t, Object...args) {
		if(isIDODataLog()) {
			// 현재 아직 처리중인 케이스가 없음
		} 
	}
	

	@Override
	public void start(JexRunType type,Object...args) {
		
	}

	@Override
	public void end(JexRunType type, Object...args) {
		
	} 
	
	
	@Override
	public void startSend(Object...args) {
		
	}

	@Override
	public void endSend(Object...args) {
		
	}
 

}
