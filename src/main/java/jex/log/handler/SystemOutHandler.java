/*
 * Writes formatted records to System.out, bypassing the inner StreamHandler's stream, its level
 * and filter checks, and its flushing. When printing throws a RuntimeException, it retries with
 * ever smaller pieces.
 */
package jex.log.handler;

import java.util.logging.LogRecord;

/**
 * 输出到 System.out 的处理器；输出失败时按逐级变小的分段重试
 */
public class SystemOutHandler extends ConsoleHandler
{
  /**
   * Divisors indexed by retry depth. Depth d splits the text into pieces of about length /
   * VALUE_MAX_SIZE[d] characters.
   */
  private static final int[] VALUE_MAX_SIZE = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024 };

  public void publish(LogRecord record)
  {
    // Formatting uses the inherited formatter, which is a SimpleFormatter unless one is set.
    publishImpl(getFormatter().format(record), 0);
  }

  private void publishImpl(String log, int depth)
  {
    try
    {
      if ((depth == 0) || (log == null))
      {
        System.out.print(log);
      }
      else
      {
        // Worked example: a 1000-character log at depth 3 gives pieces of 1000/8 = 125 characters,
        // printed in 8 calls. Short text is clamped to pieces of at least 1 character.
        int nMax = Math.max(1, log.length() / VALUE_MAX_SIZE[depth]);

        do
        {
          int n = Math.min(nMax, log.length());
          System.out.print(log.substring(0, n));
          // The remaining text is stored back into log before the next print. A retry from the
          // catch block therefore resends only the part not yet printed.
          log = log.substring(n);
        }
        while (log.length() > 0);
      }
    }
    catch (RuntimeException t)
    {
      // Depth can reach 11. There, the array lookup itself throws, which is caught, and the check
      // fails, so the record is dropped without further output.
      if (depth < VALUE_MAX_SIZE.length)
      {
        publishImpl(log, depth + 1);
      }
    }
  }
}
