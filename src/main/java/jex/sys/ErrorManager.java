package jex.sys;

import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexLANG;
import jex.enums.JexState;
import jex.exception.IJexExceptionInfo;
import jex.resource.ResourceManager;
import jex.sys.excepiton.ExceptionManager;
import jex.util.StringUtil;
import jex.util.code.CodeManager;

/**
 * 
 * 착오가 일어난 결과를 만드는 클래스<p>
 * 설정 및 오류 코드 변환 등을 담당
 *
 */
@SuppressWarnings("unused")
public abstract class ErrorManager {
	
	private static final String[] NULL_STRING_PARAM 	= new String[0];
	private static final int EXCEPTION_TRANS			= 0x1;		// 0001
	private static final int EXCEPTION_BIZ				= 0x2;		// 0010
	private static final int EXCEPTION_ETC				= 0x4;		// 0100
	
	public static final String KEY_ERROR_MSG_CODE		= "RSPS_CD";
	public static final String KEY_SYSTEM_ERROR_CODE	= "SYS_ERR_CD";
	public static final String KEY_SYSTEM_ERROR_MSG		= "SYS_ERR_MSG";
	
	//=========================================================================
	
	public static ResourceManager getResourceManager(){
		
		ResourceManager rsm = JexContext.getContext().getResourceManager();
	    return rsm;
    }
	
	
	/**
	 * 전달된 JexData를 착오 상태로 변환<br>
	 * 추가적으로 메시지 코드 등을 설정
	 * 
	 * @param data 데이터
	 * @param throwable 발생한 에러
	 */
	public final void setErrorResult(JexData data, Throwable throwable) {
		
		if(data != null) data._setState(JexState.ERROR);
		
		checkRunTransactionRollback(throwable);
		
		setErrorResultImpl(data, getOriginalException(throwable));
	}
	
	/**
	 * 전달된 JexData를 착오 상태로 변환<br>
	 * 추가적으로 메시지 코드 등을 설정한 후 반환
	 * 
	 * @param data 데이터
	 * @param throwable 발생한 에러
	 * @return 착오 데이터
	 */
	public final JexData makeErrorResult(JexData data, Throwable throwable) {
		
		if(data != null) data._setState(JexState.ERROR);
		checkRunTransactionRollback(throwable);
		return makeErrorResultImpl(data, getOriginalException(throwable));
	}
	
	public final Map<String, Object> makeErrorResult(Map<String, Object> map, Throwable throwable){
		checkRunTransactionRollback(throwable);
		return makeErrorResultImpl(map, throwable);
	}

	/**
	 * 전달된 JexData를 착오 상태로 변환<br>
	 * 추가적으로 메시지 코드 등을 설정한 후 반환
	 * 
	 * @param data 데이터
	 * @param throwable 발생한 에러
	 * @return 착오 데이터
	 */
	public final JexData makeBCSErrorResult(JexData data, Throwable throwable) {
		
		if(data != null) data._setState(JexState.ERROR);
		
		checkRunTransactionRollback(throwable, true); // true -> child rollback first
		
		Throwable tt = getOriginalException(throwable);
		
		return makeBCSErrorResultImpl(data, tt);
	}
	
	//=========================================================================
	
	/**
	 * 전달된 예외가 트랜잭션 롤백을 수행해야 할 예외인지 판단
	 * 
	 * @param t 발생한 현재 예외
	 * @return 롤백을 수행해야 할 경우 true, 그렇지 않을 경우 false 반환
	 */
	public static boolean isTransactionRollbackThrowable(Throwable t){
		int state = getRollbackState(t);
		if(state != EXCEPTION_BIZ) return true;
		else return false;
	}
	
	/**
	 * 전달받은 throwable이 롤백이 필요한 에러일 경우 현재 리소스 매니저를 롤백한다.
	 * 
	 * @param t
	 */
	public static final void checkRunTransactionRollback(Throwable t){
		if(isTransactionRollbackThrowable(t)){
			ResourceManager rsm = getResourceManager();
			if(rsm != null) rsm.rollback();
		}
	}
	
	/**
	 * 전달받은 throwable이 롤백이 필요한 에러일 경우 현재 리소스 매니저를 롤백한다.
	 * <br>
	 * runParent가 true인 경우 하위를 먼저 Rollback한 후 상위를 Rollback한다.
	 * 
	 * @param t
	 * @param runParent
	 */
	public static final void checkRunTransactionRollback(Throwable t, boolean runParent){
		if(isTransactionRollbackThrowable(t)){
			ResourceManager rsm = getResourceManager();
			if(rsm != null) {
				// 부모로 수행할 경우 자식은 먼저 Rollback한다.
				if(runParent) rsm.childRollback();
				rsm.rollback();
			}
		}
	}
	
	/**
	 * 예외와 그 원인 예외의 에러 타입으로 롤백 상태를 판단한다.
	 * 
	 * @param t
	 */
	private static int getRollbackState(Throwable t){
		
		int nResult = EXCEPTION_ETC;
		
		if(t instanceof IJexExceptionInfo){
			IJexExceptionInfo info = (IJexExceptionInfo)t;
			if((info.getErrorType() & EXCEPTION_BIZ) != 0) return EXCEPTION_TRANS;
			else if((info.getErrorType() & EXCEPTION_TRANS) != 0) nResult = EXCEPTION_BIZ;
		}
		
		int nSubResult = EXCEPTION_ETC; 
		if(t.getCause() != null) nSubResult = getRollbackState(t.getCause());
		
		if(nSubResult == EXCEPTION_TRANS || nSubResult == EXCEPTION_BIZ) return nSubResult;
		else return nResult;
	}
	
	/**
	 * 가장 근본적인 예외를 반환하기 위한 함수
	 * 
	 * @param t
	 */
	public static Throwable getOriginalException(Throwable t){
		return ExceptionManager.getOriginalException(t);
	}
	
	//==============================================================================
	
	/**
	 * 전달된 코드에 해당하는 메시지를 검색하여 반환
	 * 
	 * @param code 착오 메시지 코드
	 * @return 메시지 코드에 해당하는 메시지
	 */
	public static String getErrorMessage(String code) {
		return getErrorMessage(code, null);
	}
	
	/**
	 * 전달된 코드에 해당하는 메시지를 검색하여 반환
	 * 
	 * @param code 착오 메시지 코드
	 * @param lang 언어 구분자
	 * @return 메시지 코드에 해당하는 메시지
	 */
	public static String getErrorMessage(String code, JexLANG lang) {
		return getErrorMessage(code, lang, NULL_STRING_PARAM);
	}
	
	/**
	 * 전달된 코드에 해당하는 메시지를 검색하여 반환
	 * 
	 * @param code 착오 메시지 코드
	 * @param lang 언어 구분자
	 * @param usermsg 메시지에 치환하거나 덧붙일 사용자 메시지
	 * @return 메시지 코드에 해당하는 메시지에 usermsg를 적용한 메시지
	 */
	public static String getErrorMessage(String code, JexLANG lang, String... usermsg) {
		
		if(StringUtil.isBlank(code))
			return parseMessage("", usermsg);
		else{
			String msg = CodeManager.getCode(KEY_ERROR_MSG_CODE, code, lang);
			return parseMessage(msg, usermsg);
		}
	}
	
	/**
	 * msg 내부의 %0%을 usermsg의 해당 순서에 해당하는 값으로 변환<br>
	 * 예)<br>
	 * msg = 전달될 값의 개수는 %0% 개 입니다.<br>
	 * usermsg = {3}<br>
	 * 결과 = 전달될 값의 개수는 3 개 입니다.<br>
	 * 
	 * @param msg 원본 메시지
	 * @param usermsg 원본 메시지 내부의 %0%에 해당하는 값을 치환할 배열 값
	 * @return 변환된 메시지
	 */
	public static String parseMessage(String msg, String... usermsg){
		
		StringBuilder sb = new StringBuilder();
		if(StringUtil.isBlank(msg) == false){
			if(usermsg != null){
				boolean autoAppend = true;
				for(int i = 0;i < usermsg.length;i++){
					String strKey = null;
					if(autoAppend && msg.indexOf(strKey = '%' + Integer.toString(i) + '%') != -1){
						msg = StringUtil.replace(msg, strKey, usermsg[i]);
					}else if(autoAppend && msg.indexOf(strKey = '{' + Integer.toString(i) + '}') != -1){
						msg = StringUtil.replace(msg, strKey, usermsg[i]);
					}else{
						autoAppend = false; 
						if(sb.length() > 0) sb.append(", ");
						sb.append(usermsg[i]);
					}
				}
				
				sb.insert(0, msg);
			}else sb.append(msg);
		}else if(usermsg != null){
			for(int i = 0;i < usermsg.length;i++){
				if(i != 0) sb.append(", ");
				sb.append(usermsg[i]);
			}
		}
		
		if(sb.length() < 1) return null;
		else return sb.toString();
	}

	/**
	 * 전달된 시스템 코드를 사이트에서 사용할 코드로 변환
	 * 
	 * @param systemcode 시스템 코드
	 * @return 시스템 코드가 유효할 경우 해당 코드를 변환한 값을 반환하고, 시스템 코드가 아닌 경우 systemcode를 그대로 반환
	 */
	public static String toSiteErrorCode(String systemcode){
		
		if(systemcode == null) return systemcode;
		if(systemcode.startsWith("JEX") == false) return systemcode;
		else{
			String result = CodeManager.getCode(KEY_SYSTEM_ERROR_CODE, systemcode);
			if(StringUtil.isBlank(result)) return systemcode;
			else return result;
		}
	}
	
	/**
	 * JEX에서 정의한 예외에 정의된 에러 코드를 반환
	 * 
	 * @param throwable 에러
	 * @return JEX의 예외인 경우 정의된 에러 코드를 반환함. 없을 경우 null 반환
	 */
	public static String getJexErrorCode(Throwable throwable){
		
		Throwable orgT = ErrorManager.getOriginalException(throwable);

		if(orgT instanceof IJexExceptionInfo){
			IJexExceptionInfo je = (IJexExceptionInfo)orgT;
			return je.getCode();
		}else return null;
	}
	
	/**
	 * JEX에서 정의한 예외에 정의된 에러 메시지를 반환
	 * 
	 * @param throwable 에러
	 * @return JEX의 예외인 경우 정의된 에러 메시지를 반환함. 없을 경우 null 반환
	 */
	public static String getJexErrorMessage(Throwable throwable){
		
		Throwable orgT = ErrorManager.getOriginalException(throwable);

		if(orgT instanceof IJexExceptionInfo){
			IJexExceptionInfo je = (IJexExceptionInfo)orgT;
			return je.getMessage();
		}else return null;
	}

	//=========================================================================
	
	/**
	 * 전달된 JexData를 착오 상태로 변환<br>
	 * 추가적으로 메시지 코드 등을 설정
	 * 
	 * @param data 데이터
	 * @param throwable 발생한 에러
	 */
	protected abstract void setErrorResultImpl(JexData data, Throwable throwable);
	
	/**
	 * 전달된 JexData를 착오 상태로 변환<br>
	 * 추가적으로 메시지 코드 등을 설정한 후 반환
	 * 
	 * @param requestData 데이터
	 * @param throwable 발생한 에러
	 * @return 착오 데이터
	 */
	protected abstract JexData makeErrorResultImpl(JexData requestData, Throwable throwable);

	/**
	 * 전달된 JexData를 착오 상태로 변환<br>
	 * 추가적으로 메시지 코드 등을 설정한 후 반환
	 * 
	 * @param requestData 데이터
	 * @param throwable 발생한 에러
	 * @return 착오 데이터
	 */
	protected abstract JexData makeBCSErrorResultImpl(JexData requestData, Throwable throwable);
	
	protected abstract Map<String, Object> makeErrorResultImpl(Map<String, Object> map, Throwable throwable);
}
