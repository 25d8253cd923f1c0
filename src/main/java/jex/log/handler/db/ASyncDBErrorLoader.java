/*
 * Background thread that repeatedly asks its handler to load error files for three log steps. It
 * waits 100 ms after a pass that loaded something and 3 seconds otherwise. It stops when
 * stopLoader clears the run flag, when it is interrupted, or when the handler stops being
 * runnable.
 */
package jex.log.handler.db;

import jex.sys.JexSystem;

/**
 * 오류 로그 파일 재처리 스레드
 * <code>ASyncDBLogWorker</code>에서 처리하지 못한 로깅  Data가 생성,처리되며 <code>backupPath</code> 속성이 정의된 경로에서 파일을 읽어 처리 함
 *
 */
public class ASyncDBErrorLoader extends Thread
{
  /**
   * Checked before and after each pass. stopLoader sends no notify, so a waiting loader ends only
   * after its current wait of up to 3 seconds.
   */
  private boolean _bRun = true;

  private ASyncDBHandler _handler = null;

  protected ASyncDBErrorLoader(ASyncDBHandler handler)
  {
    _handler = handler;
  }

  protected ASyncDBHandler getHandler()
  {
    return _handler;
  }

  @Override
  public void run()
  {
    if (this.getHandler() == null)
      return;

    this.setName(ASyncDBErrorLoader.class.getName() + "::" + this.getHandler().getId() + "::" + this.getId());

    boolean bCheckFile = false;

    while (this.isInterrupted() == false && isRunLoader() == true)
    {
      bCheckFile = false;

      // Until system initiation ends, no files are loaded and the loop just waits 3 seconds per
      // pass.
      if (JexSystem.isInitiationEnd() == true)
      {
        if (this.getHandler().isRunnable() == false)
          return;

        try
        {
          // Steps are tried in order FULL, STEP1, STEP2, and later steps are skipped once one
          // returns true. A thrown error counts as nothing found.
          if (this.getHandler().loadErrorFiles(ASyncDBHandler.KEY_LOG_STEP_FULL) || this.getHandler().loadErrorFiles(ASyncDBHandler.KEY_LOG_STEP1)
              || this.getHandler().loadErrorFiles(ASyncDBHandler.KEY_LOG_STEP2))
            bCheckFile = true;
        }
        catch (Throwable e)
        {
        }
      }

      if (isRunLoader() == false)
        return;

      synchronized (this)
      {
        try
        {
          if (bCheckFile == true)
          {
            // The short wait keeps draining a backlog while files keep turning up.
            this.wait(100);
          }
          else
          {
            this.wait(3000);
          }
        }
        catch (Throwable e)
        {
        }
      }
    }
  }

  /**
   * 설명 : 오류파일 검색 스레드 중지 <br>
   */
  public void stopLoader()
  {
    _bRun = false;
  }

  public boolean isRunLoader()
  {
    return _bRun;
  }
}
