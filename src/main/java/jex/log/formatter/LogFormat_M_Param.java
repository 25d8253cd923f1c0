/*
 * Converts a record into the method name of the frame chosen by the inherited lookup, or an empty
 * string when no frame is found.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

/**
 * <code>LogFormat_M_Param</code> 方法名转换
 *
 */
public class LogFormat_M_Param extends LogFormat_F_Param
{
  /**
   * LogFormat_M_Param.
   */
  public LogFormat_M_Param(String lengthformat, String format)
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
    return ele.getMethodName();
  }

  @Override
  public char getType()
  {
    return 'M';
  }

  @Override
  public boolean hasStackTrace()
  {
    return true;
  }
}
