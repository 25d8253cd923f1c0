package jex.sys.excepiton;

import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.exception.JexServiceNotFoundException;

/**
 * Exception 처리 관리
 */
public class ExceptionManager {

	private ExceptionManager() {}

    /**
	 * JexException 생성
	 * @param code
	 * @param args
	 * @return
	 */
	public static JexException toJexException(String code, String... args) {
		return toJexException(code, null, args);
	}

    /**
     * JexException 생성
     * 
     * @param e : 처리오류
     */
    public static JexException toJexException(Throwable e) {
        return new JexException(e);
    }
    
	/**
	 * JexException 생성
	 * @param code
	 * @param e
	 * @param args
     * @return
	 */
	public static JexException toJexException(String code, Throwable e, String... args) {
		return new JexException(code, e, args);
    }
    
	/**
	 * JexRuntimeException 생성
	 * @param code
	 * @param args
     * @return
	 */
	public static JexRuntimeException toJexRuntimeException(String code, String... args) {
	    if ("JEXS3000001".equals(code)) {
	        return new JexServiceNotFoundException(code, args);
	    }
		return new JexRuntimeException(code, args);
    }

    /**
     * JexRuntimeException 생성
     * 
     */
    public static JexRuntimeException toJexRuntimeException(Throwable e) {
        return toJexRuntimeException("", e);
    }

    /**
     * JexRuntimeException 생성
     * 
     */
    public static JexRuntimeException toJexRuntimeException(String code, Throwable e, String... args) {
        return new JexRuntimeException(code, e, args);
    }

    /**
     * Throwable의 cause 중 가장 아래의 IJexExceptionInfo가 존재하는 경우 그 Exception을,
     * 없는 경우 입력된 Exception을 반환함.
     * 
     * @param t
     * @return Throwable
     */
    public static Throwable getOriginalException(Throwable t) {
        if (t == null) return t;
        Throwable check = null;
        if (t.getCause() != null) {
            check = getOriginalException(t.getCause());
        }
        return (check instanceof IJexExceptionInfo) ? check : t;
    }
    
    /**
     * Exception 구조상 가장 아래 탑재된 Exception을 반환함.
     * 
     * @param t
     * @return Throwable
     */
    public static Throwable getRootException(Throwable t) {
        if (t == null) return t;
        if (t.getCause() != null) {
            return getRootException(t.getCause());
        }
        
        return t;
    }
    
    /**
     * Throwable 또는 그 cause 중 업무(BIZ) 오류가 존재하는지 여부를 반환함.
     * 
     * @param t
     * @return boolean
     */
    public static boolean isJexBizException(Throwable t) {
        if (t == null) return false;
        
        if (t instanceof IJexExceptionInfo) {
            IJexExceptionInfo eInfo = (IJexExceptionInfo) t;
            if (eInfo.isBIZException()) return true;
        }
        
        if (t instanceof JexBIZException) return true;

        if (t.getCause() != null) {
            return isJexBizException(t.getCause());
        }
        
        return false;
    }
}
