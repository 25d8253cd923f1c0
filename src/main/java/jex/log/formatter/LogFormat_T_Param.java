/*
 * Emits the current thread as "name(id)", for example "main(1)".
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

/**
 * <code>LogFormat_T_Param</code> 线程转换
 *
 */
public class LogFormat_T_Param extends LogFormatParameter
{
  /**
   * LogFormat_T_Param.
   */
  public LogFormat_T_Param(String lengthformat, String format)
  {
    super(lengthformat, format);
  }

  @Override
  public String getFormatImpl(LogRecord record)
  {
    // The thread that calls format is the one reported, which is the logging thread only when
    // formatting is synchronous.
    Thread t = Thread.currentThread();
    if (t == null)
    {
      return "";
    }
    return new StringBuilder(t.getName()).append("(").append(t.getId()).append(")").toString();
  }

  @Override
  public char getType()
  {
    return 'T';
  }

  @Override
  public boolean hasStackTrace()
  {
    return false;
  }
}
