/*
 * Converts a record into a date string, using the pattern given as format.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.util.date.DateTime;

/**
 * <code>LogFormat_D_Param</code> 日期转换
 *
 */
public class LogFormat_D_Param extends LogFormatParameter
{
  /**
   * Shared helper that formats a millisecond time with a pattern string.
   */
  private DateTime _dateTime = DateTime.getInstance();

  /**
   * LogFormat_D_Param.
   */
  public LogFormat_D_Param(String lengthformat, String format)
  {
    super(lengthformat, format);
  }

  public String getDateFormat()
  {
    return super.getFormat();
  }

  @Override
  public String getFormatImpl(LogRecord record)
  {
    // Uses the time at which formatting happens, not the record's own timestamp.
    return _dateTime.getDate(System.currentTimeMillis(), getDateFormat());
  }

  @Override
  public char getType()
  {
    return 'D';
  }

  @Override
  public boolean hasStackTrace()
  {
    return false;
  }
}
