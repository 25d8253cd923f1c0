/*
 * Looks up the attribute named by format in the current JexContext and emits it as text. The
 * result is empty when there is no key, no context or no value.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.JexContext;

/**
 * <code>LogFormat_X_Param</code> 上下文属性转换
 *
 */
public class LogFormat_X_Param extends LogFormatParameter
{
  /**
   * LogFormat_X_Param.
   */
  public LogFormat_X_Param(String lengthformat, String format)
  {
    super(lengthformat, format);
  }

  @Override
  public String getFormatImpl(LogRecord record)
  {
    try
    {
      if (getFormat() == null)
      {
        return "";
      }
      Object result = null;
      if (JexContext.getContext(false) != null)
      {
        // The lookup runs only when JexContext.getContext(false) returns non-null.
        result = JexContext.getContext().getAttribute(getFormat());
      }
      return result == null ? "" : String.valueOf(result);
    }
    catch (NullPointerException ne)
    {
      // A NullPointerException during the lookup is printed to standard error and the conversion
      // returns an empty string.
      ne.printStackTrace();
    }
    return "";
  }

  @Override
  public char getType()
  {
    return 'X';
  }

  @Override
  public boolean hasStackTrace()
  {
    return false;
  }
}
