/*
 * Converts a record into the name of the class that logged it, using the frame that the parent
 * class selects. A positive number in format keeps only that many trailing segments of the class
 * name.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.util.StringUtil;

/**
 * <code>LogFormat_C_Param</code> 类名转换
 *
 */
public class LogFormat_C_Param extends LogFormat_F_Param
{
  /**
   * LogFormat_C_Param.
   */
  public LogFormat_C_Param(String lengthformat, String format)
  {
    super(lengthformat, format);
    // The field initializer for nFormat runs before this line, so the parsed value is the one that
    // stays.
    nFormat = StringUtil.toInt(format, 0);
  }

  int nFormat = 0;

  @Override
  public String getFormatImpl(LogRecord record)
  {
    StackTraceElement ele = getStackTraceElement(record);
    if (ele == null)
    {
      return "";
    }
    // For example, with nFormat 2, "a.b.c.Service" splits into four segments, the loop starts at
    // index 2, and the result is "c.Service". If nFormat is larger than the segment count, the
    // start is clamped to 0 and the full name is kept.
    if (nFormat > 0)
    {
      // 只保留类名最后 nFormat 段
      String[] strPackageNames = ele.getClassName().replace('.', ',').split(",");
      if (strPackageNames != null && strPackageNames.length > 0)
      {
        int nCount = Math.max(0, strPackageNames.length - nFormat);
        StringBuilder sb = new StringBuilder();
        for (; nCount < strPackageNames.length; nCount++)
        {
          if (sb.length() > 0)
          {
            sb.append(".");
          }
          sb.append(strPackageNames[nCount]);
        }
        return sb.toString();
      }
    }
    // Used when nFormat is zero or negative.
    return ele.getClassName();
  }

  @Override
  public char getType()
  {
    return 'C';
  }

  @Override
  public boolean hasStackTrace()
  {
    return true;
  }
}
