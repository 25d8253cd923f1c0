package jex.log;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.sys.JexSystem;
import jex.sys.info.IServiceInfo;
import jex.util.JexUtil;

/*****
 * 거래 로깅을 시스템 로거에 위임하는 관리자.
 *****/
public class SystemLoggerManager {

	/** 거래일련번호 KEY */
	public static final String KEY_SYSLOG_TRSC_SEQ_NO = "@TR_LOG_SEQ_NO";

	/** 거래일련번호 부서번호 KEY */
	public static final String KEY_SYSLOG_TRSC_DEPT_NO = "@TR_LOG_DEPT_NO";

	/*****
	 * 거래로깅관리자를 반환한다.
	 *
	 * @return ISystemLogger
	 *****/
	protected static ISystemLogger getLogger() {
		return JexSystem.getClassManager().getSystemLogger();
	}

	/*****************************************************************************************************************************************************
	 *
	 * public methods
	 *
	 *****************************************************************************************************************************************************/

	/*****
	 * 로거가 사용가능한지 여부를 반환한다.
	 *
	 * @return : true:사용가능, false:사용불가능
	 *****/
	public static boolean isEnable() {
		if (getLogger() != null && getLogger().isEnable()) { return true; }
		return false;
	}

	/*****
	 * 거래시작로깅을 초기화한다.
	 *
	 * @param   data
	 *****/
	public static void initTrscStrLog(JexData data) {
		if (JexContext.hasContext()) {
			JexContext context = JexContext.getContext();
			if (context.getTrscBrNo() == 1) { context.setTrscBrNo(2); }
			data.setAttribute(KEY_SYSLOG_TRSC_SEQ_NO, String.valueOf(context.getTrscBrNo()));
			data.setAttribute(KEY_SYSLOG_TRSC_DEPT_NO, String.valueOf(context.getTrscDepNo()));
		}
	}

	/*****
	 * 거래시작로깅을 초기화한다.
	 *
	 * @param  data
	 *****/
	public static void initTrscStrLog(JexDataList<?> data) {
		if (JexContext.hasContext()) {
			JexContext context = JexContext.getContext();
			if (context.getTrscBrNo() == 1) { context.setTrscBrNo(2); }
			data.setAttribute(KEY_SYSLOG_TRSC_SEQ_NO, String.valueOf(context.getTrscBrNo()));
			data.setAttribute(KEY_SYSLOG_TRSC_DEPT_NO, String.valueOf(context.getTrscDepNo()));
		}
	}

	/*****
	 * 서비스 로깅을 수행한다.
	 *
	 * @param  trscKindCd
	 * @param  serviceInfo
	 * @param  data
	 *****/
	public static void makeServiceStrLog(String trscKindCd, IServiceInfo serviceInfo, JexData data) {
		JexContext context = JexContext.getContext();
		int n = JexUtil.toInt(data.getAttribute("_TRSC_BR_NO_"), 1);
		if (n != context.getTrscBrNo()) {
			makeServiceStrLogReset(context, trscKindCd, serviceInfo, data, n);
		} else {
			makeServiceStrLogInc(context, trscKindCd, serviceInfo, data);
		}
	}

	/*****
	 * 서비스 로깅을 수행한다.
	 *
	 * @param  context
	 * @param  trscKindCd
	 * @param  serviceInfo
	 * @param  data
	 *****/
	private static void makeServiceStrLogInc(JexContext context, String trscKindCd, IServiceInfo serviceInfo, JexData data) {
		try {
			if (isEnable()) {
				data.setAttribute(KEY_SYSLOG_TRSC_SEQ_NO, String.valueOf(context.getTrscBrNo()));
				data.setAttribute(KEY_SYSLOG_TRSC_DEPT_NO, String.valueOf(context.getTrscDepNo()));
				getLogger().makeServiceStrLog(trscKindCd, serviceInfo, data);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		context.incrementTrsBrNo();
	}

	/*****
	 * 서비스 로깅을 수행한다.
	 *
	 * @param  context
	 * @param  trscKindCd
	 * @param  serviceInfo
	 * @param  data
	 * @param  n
	 *****/
	private static void makeServiceStrLogReset(JexContext context, String trscKindCd, IServiceInfo serviceInfo, JexData data, int n) {
		int nOld = context.getTrscBrNo();
		try {
			context.setTrscBrNo(n);
			if (isEnable()) {
				data.setAttribute(KEY_SYSLOG_TRSC_SEQ_NO, String.valueOf(n));
				data.setAttribute(KEY_SYSLOG_TRSC_DEPT_NO, String.valueOf(context.getTrscDepNo()));
				getLogger().makeServiceStrLog(trscKindCd, serviceInfo, data);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			context.setTrscBrNo(nOld);
		}
	}

	/*****
	 * 서비스 로깅을 수행한다.
	 *
	 * @param  trscKindCd
	 * @param  serviceInfo
	 * @param  result
	 * @param  achvDrtm
	 *****/
	@Deprecated
	public static void makeServiceEndLog(String trscKindCd, IServiceInfo serviceInfo, Object result, long achvDrtm) {
		try {
			if (isEnable()) { getLogger().makeServiceEndLog(trscKindCd, serviceInfo, result, achvDrtm); }
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/*****
	 * 서비스 로깅을 수행한다.
	 *
	 * @param  trscKindCd
	 * @param  serviceInfo
	 * @param  input
	 * @param  result
	 * @param  achvDrtm
	 *****/
	public static void makeServiceEndLog(String trscKindCd, IServiceInfo serviceInfo, JexData input, Object result, long achvDrtm) {
		try {
			if (isEnable()) { getLogger().makeServiceEndLog(trscKindCd, serviceInfo, result, achvDrtm); }
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/*****
	 * 거래 시작을 로깅한다.
	 *
	 * @param  data
	 *****/
	public static void makeTrscStrLog(String trscKindCd, JexDataList data) {
		try {
			if (isEnable()) {
				if (data.getAttribute(KEY_SYSLOG_TRSC_SEQ_NO) == null) { initTrscStrLog(data); }
				getLogger().makeTrscStrLog(trscKindCd, data);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		JexContext.getContext().incrementTrsBrNo();
	}

	/*****
	 * 거래 시작을 로깅한다.
	 *
	 * @param  data
	 *****/
	public static void makeTrscStrLog(String trscKindCd, JexData data) {
		try {
			if (isEnable()) {
				if (data.getAttribute(KEY_SYSLOG_TRSC_SEQ_NO) == null) { initTrscStrLog(data); }
				getLogger().makeTrscStrLog(trscKindCd, data);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		JexContext.getContext().incrementTrsBrNo();
	}

	/*****
	 * 거래 종료를 로깅한다.
	 *
	 * @param  input
	 * @param  result
	 * @param  achvDrtm
	 *****/
	@SuppressWarnings("rawtypes")
    public static void makeTrscEndLog(String trscKindCd, JexDataList input, Object result, long achvDrtm) {
		try {
			if (isEnable()) {
				getLogger().makeTrscEndLog(trscKindCd, input, result, achvDrtm);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/*****
	 * 거래 종료를 로깅한다.
	 *
	 * @param  input
	 * @param  result
	 * @param  achvDrtm
	 *****/
	public static void makeTrscEndLog(String trscKindCd, JexData input, Object result, long achvDrtm) {
		try {
			if (isEnable()) {
				getLogger().makeTrscEndLog(trscKindCd, input, result, achvDrtm);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/*****
	 * 거래 종료를 로깅한다.
	 *
	 * @param   input
	 * @param   rspsCd
	 * @param   respMsg
	 * @param   achvDrtm
	 *****/
	public static void makeTrscEndLog(String trscKindCd, JexData input, String rspsCd, String respMsg, long achvDrtm) {
		try {
			if (isEnable()) { getLogger().makeTrscEndLog(trscKindCd, input, rspsCd, respMsg, achvDrtm); }
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/*****
	 * 거래 입출력 로깅을 수행한다.
	 *
	 * @param  trscKindCd
	 * @param  ioDvCd
	 * @param  input
	 *****/
	public static void makeTrscIOLog(String trscKindCd, String ioDvCd, JexData input) {
		try {
			if (isEnable()) { getLogger().makeTrscIOLog(trscKindCd, ioDvCd, input); }
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/*****
	 * 거래 입출력 로깅을 수행한다.
	 *
	 * @param  trscKindCd
	 * @param  ioDvCd
	 * @param  id
	 * @param  logData
	 *****/
	public static void makeTrscIOLog(String trscKindCd, String ioDvCd, String id, JexData logData) {
		try {
			if (isEnable()) { getLogger().makeTrscIOLog(trscKindCd, ioDvCd, id, logData); }
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/*****
	 * 거래오류로그를 수행한다.
	 *
	 * @param   trscKindCd
	 * @param   id
	 * @param   imgLog
	 *****/
	public static void makeTrscErrLog(String trscKindCd, String id, String imgLog) {
		try {
			if (isEnable()) { getLogger().makeTrscErrLog(trscKindCd, id, imgLog); }
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
