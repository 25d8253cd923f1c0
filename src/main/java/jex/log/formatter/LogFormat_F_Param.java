/*
 * Converts a record into the source file name of the calling frame. It also provides the frame
 * lookup that the class-name and method-name conversions inherit. The frame comes from the
 * record's first parameter when that is a Throwable or a StackTraceElement; otherwise it comes
 * from the current call stack. In either case, frames that belong to the logging code itself are
 * skipped.
 */
package jex.log.formatter;

import java.util.logging.LogRecord;

import jex.log.LogFormatter;

/**
 * <code>LogFormat_F_Param</code> 文件名转换
 *
 */
public class LogFormat_F_Param extends LogFormatParameter
{
  /**
   * LogFormat_F_Param.
   */
  public LogFormat_F_Param(String lengthformat, String format)
  {
    super(lengthformat, format);
  }

  @Override
  public String getFormatImpl(LogRecord record)
  {
    StackTraceElement ele = getStackTraceElement(record);
    // getFileName can return null when the frame carries no file information.
    return ele == null ? "" : ele.getFileName();
  }

  protected StackTraceElement getStackTraceElement(LogRecord record)
  {
    StackTraceElement ele = null;
    Object[] args = record.getParameters();
    // With no parameters, or a first parameter of another type, a new Throwable captures the stack
    // of the current formatting call.
    if ((args != null) && (args.length > 0))
    {
      if (args[0] instanceof Throwable)
      {
        ele = getTraceElement((Throwable)args[0]);
      }
      else if (args[0] instanceof StackTraceElement)
      {
        ele = (StackTraceElement)args[0];
      }
      else
      {
        ele = getTraceElement((new Throwable()));
      }
    }
    else
    {
      ele = getTraceElement((new Throwable()));
    }

    return ele;
  }

  /**
   * Scans the frames from innermost to outermost. Frames under KEY_JEX_LOG_PACKAGE are skipped.
   * The first frame outside KEY_JEX_PACKAGE is returned at once. If every frame is inside
   * KEY_JEX_PACKAGE, the first such non-log frame is kept and returned as a fallback. The result
   * is null when no frame qualifies.
   */
  protected StackTraceElement getTraceElement(Throwable tt)
  {
    StackTraceElement[] eles = tt.getStackTrace();
    StackTraceElement ele = null;
    StackTraceElement eleACS = null;
    if (eles != null)
    {
      String className = null;
      for (int i = 0; i < eles.length; i++)
      {
        ele = eles[i];
        if (ele == null)
        {
          continue;
        }
        className = ele.getClassName();
        if (className.startsWith(LogFormatter.KEY_JEX_LOG_PACKAGE))
        {
          continue;
        }
        if (!className.startsWith(LogFormatter.KEY_JEX_PACKAGE))
        {
          return ele;
        }

        if (eleACS == null)
        {
          eleACS = ele;
        }
      }
      return eleACS;
    }
    return eleACS;
  }

  @Override
  public char getType()
  {
    return 'F';
  }

  @Override
  public boolean hasStackTrace()
  {
    return true;
  }
}
