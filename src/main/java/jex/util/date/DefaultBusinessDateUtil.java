/*
 * Classifies a date purely by its weekday into business day, Saturday or Sunday, with no holiday
 * calendar, and finds the nearest business date a given number of days away. String and
 * current-date variants convert to a Calendar and delegate to the Calendar overload.
 */
package jex.util.date;

import java.util.Calendar;

public class DefaultBusinessDateUtil extends BusinessDateUtil
{
	@Override
	public int getBusinessDayType(String input)
	{
		return getBusinessDayType(DateTime.getInstance().getCalendar(input));
	}
	
	@Override
	public int getBusinessTypeOfToday()
	{
		return getBusinessDayType(Calendar.getInstance());
	}
	
	@Override
	public String getNextBusinessDate(String day, int period)
	{
		String strResult = DateTime.getInstance().getDate(day, "YYYYMMDD", 'D', period);
		int nType = getBusinessDayType(strResult);
		int nValue = period;
		// While the date is not a business day, the offset grows one day in the period's
		// direction, with zero counted as forward, until a weekday is reached.
		while(nType != BusinessDateUtil.BUSINESS_DAY)
		{
			if(period >= 0) nValue ++;
			else nValue --;
			strResult = DateTime.getInstance().getDate(day, "YYYYMMDD", 'D', nValue);
			nType = getBusinessDayType(strResult);
		}
		
		return strResult;
	}
	
	/**
	 * 날짜에 대한 영업일구분을 반환한다. 
	 * 
	 * @param cal
	 * @return BUSINESS_DAY
	 * 		<li>SUNDAY
	 * 		<li>SATURDAY
	 */
	@Override
	public int getBusinessDayType(Calendar cal)
	{
		int week_day = cal.get(Calendar.DAY_OF_WEEK);
		
		int result = BusinessDateUtil.BUSINESS_DAY;
		
		// Calendar.DAY_OF_WEEK numbers Sunday as 1 and Saturday as 7.
		if(week_day == 1)
		{
			result = BusinessDateUtil.SUNDAY;
		}
		else if(week_day == 7)
		{
			result = BusinessDateUtil.SATURDAY;
		}
		
		return result;
	}
}
