/*
 * Emits the difference between the current time in milliseconds and the creation time reported by
 * the current JexContext.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.JexContext;

/**
 * <code>LogFormat_R_Param</code> 运行时长转换
 *
 */
public class LogFormat_R_Param extends LogFormatParameter
{
  /**
   * LogFormat_R_Param.
   */
  public LogFormat_R_Param(String lengthformat, String format)
  {
    super(lengthformat, format);
  }

  @Override
  public String getFormatImpl(LogRecord record)
  {
    // Evaluated on every format call, so each record shows the value at the moment it is
    // formatted.
    return String.valueOf(System.currentTimeMillis() - JexContext.getContext().getCreateTime());
  }

  @Override
  public char getType()
  {
    return 'R';
  }

  @Override
  public boolean hasStackTrace()
  {
    return false;
  }
}
