/*
 * Base for one conversion in a log pattern: a subclass's getFormatImpl produces the raw text for a
 * record, and format optionally pads it to a width. Subclasses also report a one-letter type code
 * and whether they need a stack frame. The constructor arguments are fixed for the object's life.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.util.StringUtil;

/**
 * <code>LogFormatParameter</code> 格式参数转换
 *
 */
public abstract class LogFormatParameter
{
  private String _strLengthString = null;

  private String _strFormat       = null;

  private String _strLenghtFormat = null;

  /**
   *  LogFormatParameter.
   */
  public LogFormatParameter(String lengthFormat, String format)
  {
    // A blank format is stored as null, so subclasses only need to test getFormat() for null.
    _strFormat = StringUtil.isBlank(format) ? null : format;

    if (!StringUtil.isBlank(lengthFormat))
    {
      _strLengthString = lengthFormat;
      // Builds a String.format pattern from the width spec. For example, "-10" gives "%-10s"
      // (left-aligned, padded to 10) and "5" gives "%5s". With no width spec, both fields stay
      // null.
      _strLenghtFormat = new StringBuilder("%").append(_strLengthString).append("s").toString();
    }
  }

  /**
   *  日志长度格式.
   */
  public String getLengthFormat()
  {
    return _strLengthString;
  }

  /**
   *  内容格式.
   */
  public String getFormat()
  {
    return _strFormat;
  }

  public String format(LogRecord record)
  {
    String result = getFormatImpl(record);
    if (getLengthFormat() == null)
    {
      return result;
    }

    // Padding never truncates: "%5s" applied to "abcdefg" returns all seven characters. A null
    // result is formatted as "null".
    return String.format(_strLenghtFormat, result).toString();
  }

  public abstract boolean hasStackTrace();

  public abstract char getType();

  public abstract String getFormatImpl(LogRecord record);
}
