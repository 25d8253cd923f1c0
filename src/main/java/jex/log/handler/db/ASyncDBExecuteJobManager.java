package jex.log.handler.db;

import java.util.concurrent.BlockingQueue;

import jex.data.JexData;
import jex.util.executer.IExecuteJobManager;

/**
 * ExecuteJob Manager <br>
 *
 */
public class ASyncDBExecuteJobManager implements IExecuteJobManager
{
  private ASyncDBHandler _handler = null;

  private int _nMaxQueueSize = -1;

  /**
   * 설명 : 생성자 <br>
   * @param handler ASyncDBHandler
   * @param maxQueusize max Queue Size
   */
  public ASyncDBExecuteJobManager(ASyncDBHandler handler, int maxQueusize)
  {
    _nMaxQueueSize = maxQueusize;
    _handler = handler;
  }

  @Override
  public Object eventAddJob(Object obj)
  {
    if (!(obj instanceof JexData))
    {
      return null;
    }

    JexData data = (JexData) obj;

    if (this._handler.getQueueSize() > _nMaxQueueSize)
    {
      if (data.getAttribute(ASyncDBHandler.KEY_LOG_FORCE) == null)
      {
        // Error Log File 생성 여부
        this._handler.createFileLog(data, ASyncDBHandler.KEY_LOG_STEP_FULL);
        return null;
      }
    }
    data.removeAttribute(ASyncDBHandler.KEY_LOG_FORCE);
    return data;
  }

  /**
   * ExecuteJob 종료 eventShutdown <br>
   * {@inheritDoc}
   */
  @Override
  public void eventShutdown(BlockingQueue<Object> queue)
  {
    if (queue == null || queue.size() < 1)
      return;
    Object obj = null;
    while ((obj = queue.poll()) != null)
    {
      if (obj instanceof JexData)
      {
        // 처리 못한 JexData Log Error File 생성
        _handler.createFileLog((JexData) obj, ASyncDBHandler.KEY_LOG_STEP_FULL);
      }
    }
  }
}
