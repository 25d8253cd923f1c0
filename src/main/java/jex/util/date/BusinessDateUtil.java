/*
 * Classifies dates as business days, holidays, Saturdays or Sundays using the int constants below,
 * and computes a later business date; getInstance supplies the concrete implementation from the
 * system class manager.
 */
package jex.util.date;

import java.util.Calendar;

import jex.sys.JexSystem;

public abstract class BusinessDateUtil
{
	public static final int BUSINESS_DAY = 1;
	public static final int HOLIDAY = 2;
	public static final int SATURDAY = 32;							// 토요일
	/**
	 * HALF_HOLIDAY and SATURDAY share the value 32, so a returned 32 cannot tell them apart.
	 */
	public static final int HALF_HOLIDAY = 32;							// 토요일
	public static final int SUNDAY = 16;								// 일요일
	
	public static BusinessDateUtil getInstance()
	{
		return JexSystem.getClassManager().getBusinessDateUtil();
	}
	
	public abstract int getBusinessTypeOfToday();
	
	public abstract int getBusinessDayType(Calendar cal);
	
	public abstract int getBusinessDayType(String day);
	
	/**
	 * 입력한 날짜 일에 대하여 영업일을 반환한다. 
	 * @param day
	 * @param period
	 * @return
	 */
	public abstract String getNextBusinessDate(String day, int period);
}
