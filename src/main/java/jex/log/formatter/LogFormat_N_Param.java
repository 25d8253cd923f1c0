/*
 * Emits the platform line separator, ignoring the record.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

/**
 * <code>LogFormat_N_Param</code> 换行符转换
 *
 */
public class LogFormat_N_Param extends LogFormatParameter
{
  private String _strSeparator = null;

  /**
   * LogFormat_N_Param.
   */
  public LogFormat_N_Param(String lengthformat, String format)
  {
    super(lengthformat, format);

    // Reads the separator once, at construction, falling back to "\n" if the property is absent.
    // Later changes to the property are therefore not picked up.
    _strSeparator = System.getProperty("line.separator", "\n");
    if (_strSeparator == null)
    {
      _strSeparator = "\n";
    }
  }

  @Override
  public String getFormatImpl(LogRecord record)
  {
    return _strSeparator;
  }

  @Override
  public char getType()
  {
    return 'N';
  }

  @Override
  public boolean hasStackTrace()
  {
    return false;
  }
}
