package jex.sys.info.impl;

import java.io.File;
import java.io.Serializable;

import jex.sys.JexSystem;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.Config;
import jex.util.config.impl.XMLConfig;
import jex.util.date.BusinessDateUtil;
import jex.util.date.DateTime;

/**
 * 서비스 시간 정보
 *
 */
public class ServiceTimeInfo implements Serializable {
	
	/** Serial version id */
	private static final long serialVersionUID = 1L;
	
	/** 사용여부 시간 설정 key */
	public static final String KEY_TM_USE_YN = "tmUseYn";

	/** 시작시간 설정 key */
	public static final String KEY_STR_TM = "strTm";

	/** 끝 시간 설정 key */
	public static final String KEY_END_TM = "endTm";
	
	/** 토요일 시작시간 설정 key */
	public static final String KEY_SAT_STR_TM = "satStrTm";

	/** 토요일 끝 시간 설정 key */
	public static final String KEY_SAT_END_TM = "satEndTm";

	/** 일요일 시작시간 설정 key */
	public static final String KEY_SUN_STR_TM = "sunStrTm";

	/** 일요일 끝 시간 설정 key */
	public static final String KEY_SUN_END_TM = "sunEndTm";

	/** 휴일 시작시간 설정 key */
	public static final String KEY_HOL_STR_TM = "holStrTm";

	/** 휴일 끝 시간 설정 key */
	public static final String KEY_HOL_END_TM = "holEndTm";

	/** 오류 메세지 코드 설정 key */
	public static final String KEY_TM_MSG_CD = "svcTmMsgCd";

	/** 시스템 설정 사용 여부 */
	private static boolean TIME_CHECK = JexUtil.toBoolean(JexSystem.getProperty("JEX.time.service.check", "true"),true);

	/**
	 * 서비스 시간에 대한 설정 정보가 존재하는 경우 시간 정보 객체를 생성하여 반환 처리
	 * <br>미존재하는 경우 null 반환
	 *
	 * @param config 시간 정보 설정 대상 config
	 * @return 서비스 시간 정보 객체
	 * @see Config
	 */
	public static ServiceTimeInfo parseServiceTimeInfo(Config config) {
		ServiceTimeInfo result = null;
		String strCode = config.get("jex", KEY_TM_USE_YN);
		if("y".equalsIgnoreCase(strCode)) {
			// 사용인 경우 모든 일자에 대한 동일 타입
			result = new ServiceTimeInfo(
					JexUtil.toInt(StringUtil.replace(config.get("jex", KEY_STR_TM), ":", ""), 0)
					, JexUtil.toInt(StringUtil.replace(config.get("jex", KEY_END_TM), ":", ""), 240000)
					, config.get("jex", KEY_TM_MSG_CD)
			);
		} else if("h".equalsIgnoreCase(strCode)) {
			int nStart = JexUtil.toInt(StringUtil.replace(config.get("jex", KEY_STR_TM), ":", ""), 0);
			int nEnd = JexUtil.toInt(StringUtil.replace(config.get("jex", KEY_END_TM), ":", ""), 240000);
			int nHolStart = JexUtil.toInt(StringUtil.replace(config.get("jex", KEY_HOL_STR_TM), ":", ""), nStart);
			int nHolEnd = JexUtil.toInt(StringUtil.replace(config.get("jex", KEY_HOL_END_TM), ":", ""), nEnd);
			
			// 공휴일 타입인 경우
			result = new ServiceTimeInfo(
					// 평일
					nStart
					, nEnd
					// 토요일
					, JexUtil.toInt(StringUtil.replace(config.get("jex", KEY_SAT_STR_TM), ":", ""), nHolStart)
					, JexUtil.toInt(StringUtil.replace(config.get("jex", KEY_SAT_END_TM), ":", ""), nHolEnd)
					// 일요일
					, JexUtil.toInt(StringUtil.replace(config.get("jex", KEY_SUN_STR_TM), ":", ""), nHolStart)
					, JexUtil.toInt(StringUtil.replace(config.get("jex", KEY_SUN_END_TM), ":", ""), nHolEnd)
					// 공휴일
					, nHolStart
					, nHolEnd
					// 메세지 코드
					, config.get("jex", KEY_TM_MSG_CD)
			);
		}
		
		return result;
	}
	
	/** 설정 타입 */
	private char _cType = 'y';

	/** 서비스 사용 시작 시간 */
	private int _nStartTime = -1;
	
	/** 서비스 사용 종료 시간 */
	private int _nEndTime = -1;

	/** 일요일 서비스 사용 시작 시간 */
	private int _nSundayStartTime = -1;
	
	/** 일요일 서비스 사용 종료 시간 */
	private int _nSundayEndTime = -1;

	/** 토요일 서비스 사용 시작 시간 */
	private int _nSaturdayStartTime = -1;
	
	/** 토요일 서비스 사용 종료 시간 */
	private int _nSaturdayEndTime = -1;

	/** 휴일 서비스 사용 시작 시간 */
	private int _nHolidayStart = -1;
	
	/** 휴일 서비스 사용 종료 시간 */
	private int _nHolidayEnd = -1;
	
	/** 서비스 시간 오류 설정에 따른 시간 오류 시 메세지 */
	private String _strErrorMsg = null;
	
	/**
	 * 시작시간과 종료시간 및 오류 메세지를 파라미터로 가지는 생성자 함수.
	 * <br>최종 반영 정보를 ('Y')로 지정.
	 * 
	 * @param startTime 시작 시간
	 * @param endTime 종료 시간
	 * @param errMsg 오류 메세지
	 * 
	 * @see void
	 */
	public ServiceTimeInfo(int startTime, int endTime, String errMsg) {
		this(startTime, endTime, startTime, endTime, startTime, endTime, startTime, endTime, errMsg);
		_cType = 'Y';
	}

	/**
	 * 시작시간과 종료시간 및 오류 메세지를 파라미터로 가지는 생성자 함수.
	 * <br>최종 반영 정보를 ('H')로 지정.
	 * 
	 * @param dayStartTime 평일 서비스 시작 시간
	 * @param dayEndTime 평일 서비스 종료 시간
	 * @param saturdayStartTime 토요일 서비스 시작 시간
	 * @param saturdayEndTime 토요일 서비스 종료 시간
	 * @param sunDayStartTime 일요일 서비스 시작 시간
	 * @param sunDayEndTime 일요일 서비스 종료 시간
	 * @param errMsg 오류 메세지
	 * 
	 * @see void
	 */
	public ServiceTimeInfo(int dayStartTime, int dayEndTime, int saturdayStartTime, int saturdayEndTime, int sunDayStartTime, int sunDayEndTime, String errMsg) {
		this(dayStartTime, dayEndTime, saturdayStartTime, saturdayEndTime, sunDayStartTime, sunDayEndTime, sunDayStartTime, sunDayEndTime, errMsg);
	}

	/**
	 * 시작시간과 종료시간 및 오류 메세지를 파라미터로 가지는 생성자 함수.
	 * <br>최종 반영 정보를 ('H')로 지정.
	 * 
	 * @param dayStartTime 평일 서비스 시작 시간
	 * @param dayEndTime 평일 서비스 종료 시간
	 * @param saturdayStartTime 토요일 서비스 시작 시간
	 * @param saturdayEndTime 토요일 서비스 종료 시간
	 * @param sunDayStartTime 일요일 서비스 시작 시간
	 * @param sunDayEndTime 일요일 서비스 종료 시간
	 * @param holiStart 휴일 서비스 시작 시간
	 * @param holiEnd 휴일 서비스 종료 시간 
	 * @param errMsg 오류 메세지
	 * 
	 * @see void
	 */
	public ServiceTimeInfo(int dayStartTime, int dayEndTime, int saturdayStartTime, int saturdayEndTime, int sunDayStartTime, int sunDayEndTime, int holiStart, int holiEnd, String errMsg) {
		_nStartTime = dayStartTime;
		_nEndTime = dayEndTime;

		_nSaturdayStartTime = saturdayStartTime;
		_nSaturdayEndTime = saturdayEndTime;
		
		_nSundayStartTime = sunDayStartTime;
		_nSundayEndTime = sunDayEndTime;

		_nHolidayStart = holiStart;
		_nHolidayEnd = holiEnd;
		
		_strErrorMsg = errMsg;
		_cType = 'H';
	}

	/**
	 * 서비스 시간 오류 시 사용될 오류 메세지 반환 처리
	 * 
	 * @return 오류 메세지
	 * 
	 * @see String
	 */
	public String getTimeErrorMessage() {
		return this._strErrorMsg;
	}

	/**
	 * 서비스 수행 가능 시간 여부를 검사하여 반환 처리.
	 * <br>수행이 가능한 시간
	 * 
	 * @return 수행시간 여부
	 * @see boolean
	 */
	public boolean isValidServiceTime() {
		
		if(TIME_CHECK == false) {
			return true;
		}
		
		int nStart = this._nStartTime;
		int nEnd = this._nEndTime;

		BusinessDateUtil dateUtil = BusinessDateUtil.getInstance();
		if(dateUtil != null) {
			int nType = dateUtil.getBusinessTypeOfToday();
			switch(nType) {
			case 2 :
				// 휴일
				nStart = _nHolidayStart;
				nEnd = _nHolidayEnd;
				break;
			case 16 :
				// 일요일
				nStart = _nSundayStartTime;
				nEnd = _nSundayEndTime;
				break;
			case 32 :
				// 토요일
				nStart = _nSaturdayStartTime;
				nEnd = _nSaturdayEndTime;
				break;
			default :
				break;
			}
		}
		
		// 시작 시간과 종료시간 모두 -1로 지정되어 있는경우 무조건 시간 사용 가능 정보로 존재
		if(nStart == -1 && nEnd == -1) {
			return true;
		}

		// 현재의 시간을 구함
		int nTime = StringUtil.toInt(DateTime.getInstance().getDate("hh24miss"));
		
		if(nStart != -1 && nTime < nStart) {
			// 설정된 시작 시간에 못미치는 경우
			return false;
		}
		if(nEnd != -1 && nTime > nEnd) {
			// 설정된 종료 시간을 초과하는 경우
			return false;
		}

		return true;
	}

	/**
	 * 해당 시간 정보가 가진 type을 반환.
	 * 
	 * @return 시간 설정 타입
	 * @see char
	 */
	public char getType() {
		return _cType;
	}

	/**
	 * 시간 정보 객체가 가진 시작 시간.
	 * <br>평일정보의 시작시간 반환.
	 * <br>미설정인 경우 -1 반환
	 * 
	 * @return 시작시간
	 * 
	 * @see int
	 */
	public int getStartTime() {
		return this._nStartTime;
	}

	/**
	 * 시간 정보 객체가 가진 종료 시간.
	 * <br>평일정보의 종료시간 반환.
	 * <br>미설정인 경우 -1 반환
	 * 
	 * @return 종료시간
	 * 
	 * @see int
	 */
	public int getEndTime() {
		return this._nEndTime;
	}

	/**
	 * 시간 정보 객체가 가진 일요일의 시작 시간.
	 * <br>미설정인 경우 -1 반환
	 * 
	 * @return 일요일의 시작시간
	 * 
	 * @see int
	 */
	public int getSundayStartTime() {
		return _nSundayStartTime;
	}

	/**
	 * 시간 정보 객체가 가진 일요일의 종료 시간.
	 * <br>미설정인 경우 -1 반환
	 * 
	 * @return 일요일의 종료 시간
	 * 
	 * @see int
	 */
	public int getSundayEndTime() {
		return _nSundayEndTime;
	}

	/**
	 * 시간 정보 객체가 가진 토요일의 시작 시간.
	 * <br>미설정인 경우 -1 반환
	 * 
	 * @return 토요일의 시작시간
	 * 
	 * @see int
	 */
	public int getSaturdayStartTime() {
		return _nSaturdayStartTime;
	}

	/**
	 * 시간 정보 객체가 가진 토요일의 종료 시간.
	 * <br>미설정인 경우 -1 반환
	 * 
	 * @return 토요일의 종료 시간
	 * 
	 * @see int 
	 */
	public int getSaturdayEndTime() {
		return _nSaturdayEndTime;
	}

	/**
	 * 시간 정보 객체가 가진 휴일의 시작 시간.
	 * <br>미설정인 경우 -1 반환
	 *
	 * @return 휴일의 시작시간
	 * @see int
	 */
	public int getHolidayStart() {
		return _nHolidayStart;
	}

	/**
	 * 시간 정보 객체가 가진 휴일의 종료 시간.
	 * <br>미설정인 경우 -1 반환
	 * 
	 * @return 휴일의 종료시간
	 * @see int
	 */
	public int getHolidayEnd() {
		return _nHolidayEnd;
	}
	
	public static void main(String[] args) throws Throwable {
		XMLConfig config = new XMLConfig(new File("/media/Prog/java.new/Project/JEX_2.0/01. Jex_Core2.0/test_file/svc.xml"), true);
		ServiceTimeInfo info = parseServiceTimeInfo(config);
		System.out.println(info.isValidServiceTime());
	}
}
