/*
 * Converts a record's java.util.logging level into a level label.
 */
package jex.log.formatter;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * <code>LogFormat_P_Param</code> 日志级别转换
 *
 */
public class LogFormat_P_Param extends LogFormatParameter
{
  /**
   * LogFormat_P_Param.
   */
  public LogFormat_P_Param(String lengthformat, String format)
  {
    super(lengthformat, format);

  }

  @Override
  public String getFormatImpl(LogRecord record)
  {
    // Compares by identity against the Level constants, one label per level. For example, WARNING
    // gives "ERROR" and FINE gives "INFO". CONFIG, FINEST and any other Level instance give an
    // empty string.
    return record.getLevel() == Level.SEVERE ? "FATAL"
            : record.getLevel() == Level.WARNING ? "ERROR"
            : record.getLevel() == Level.INFO ? "WARN"
            : record.getLevel() == Level.FINE ? "INFO"
            : record.getLevel() == Level.FINER ? "DEBUG"
            : record.getLevel() == Level.ALL ? "ALL"
            : record.getLevel() == Level.OFF ? "OFF"
            : "";
  }

  @Override
  public char getType()
  {
    return 'P';
  }

  @Override
  public boolean hasStackTrace()
  {
    return false;
  }
}
