package jex.util.executer;

import java.util.concurrent.BlockingQueue;

public interface IExecuteJobManager
{
	/**
	 * Job이 Queue를 추가될때 발생되는 이벤트
	 * 반환된 Job이 Queue에 추가 된다.
	 * @param job
	 * @return
	 */
	public Object eventAddJob(Object job);
	
	/**
	 * Queue
	 * @param queue
	 */
	public void eventShutdown(BlockingQueue<Object> queue);
}
