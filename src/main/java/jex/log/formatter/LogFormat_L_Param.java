/*
 * Formats the 'L' log field as the caller's line number, taken from the stack trace element of the
 * record, or as an empty string when none is found.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

/**
 * <code>LogFormat_L_Param</code> 호출 라인 번호 변환
 *
 */
public class LogFormat_L_Param extends LogFormat_F_Param
{
  /**
   * LogFormat_L_Param.
   */
  public LogFormat_L_Param(String lengthformat, String format)
  {
    super(lengthformat, format);
  }

  @Override
  public String getFormatImpl(LogRecord record)
  {
    StackTraceElement ele = getStackTraceElement(record);
    if (ele == null)
    {
      return "";
    }
    return String.valueOf(ele.getLineNumber());
  }

  @Override
  public char getType()
  {
    return 'L';
  }

  @Override
  public boolean hasStackTrace()
  {
    // Reports that this field needs the stack trace, since its value comes from
    // getStackTraceElement.
    return true;
  }
}
