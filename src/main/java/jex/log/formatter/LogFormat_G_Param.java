/*
 * Converts a record into its message text. It inherits the frame lookup but does not use it.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

/**
 * <code>LogFormat_G_Param</code> 日志消息转换
 *
 */
public class LogFormat_G_Param extends LogFormat_F_Param
{
  /**
   * LogFormat_G_Param.
   */
  public LogFormat_G_Param(String lengthformat, String format)
  {
    super(lengthformat, format);
  }

  @Override
  public String getFormatImpl(LogRecord record)
  {
    // Returns the raw message without substituting the record parameters, so a Throwable or frame
    // passed as the first parameter is not inserted.
    return record.getMessage();
  }

  @Override
  public char getType()
  {
    return 'G';
  }

  @Override
  public boolean hasStackTrace()
  {
    return false;
  }
}
