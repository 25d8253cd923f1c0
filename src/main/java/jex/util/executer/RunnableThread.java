/*
 * Runs queued jobs on a pooled executer thread that has no IWorker: each job that implements
 * Runnable has its run method called on this thread, and any other job is dropped. The polling,
 * idle and exit rules are the same as in WorkerThread.process.
 */
package jex.util.executer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jex.enums.JexState;

public class RunnableThread extends WorkerThread
{

	protected RunnableThread(JexExecuter parent,
			Object objOfFirstJob,
			BlockingQueue<Object> queue,
			boolean bCore,
			long timeout)
	{
		// Passes a null worker, so this class overrides initiation to skip the null check the
		// superclass constructor would make.
		super(parent, objOfFirstJob, queue, null, bCore, timeout);
		this.setName("JexRunnableThread");
	}
	
	@Override
	protected void initiation()
	{
	}
	
	@Override
	protected void process(Object obj)
	{
		ReentrantLock runLock = getLock();
		Object objJob = obj;
		
		try
		{
			try
			{
				this.getJexWorker().initiation();
			}
			catch(Throwable t)
			{
			}
			
			this.setName(RunnableThread.class.getSimpleName());
			
			while(!isInterrupted() && !isShutdown())
			{
				try
				{
					if(objJob == null)
					{
						/**
						 * Executer 로부터 우선된 요청 JOB이 없을때 :<br>
						 * 실행대기 대기열에서 설정된 대기시간 만큼 대기후, 
						 * null이 반환될경우 Worker Thread는 실행 상태를 멈추고 대기상태로 돌입한다.
						 *  core size thread인경우 계속 실행된다
						 */
						objJob = getQueue().poll();
						if(objJob == null)
						{
							this.setJexState(JexState.WAITING);
							// The WAITING state lets the parent count this thread as idle while it
							// blocks on the timed poll.
							objJob = getQueue().poll(this.getTimeout(), TimeUnit.MILLISECONDS);
						}
					}
					
					runLock.lock();
					this.setJexState(JexState.RUNNABLE);
					if(objJob == null)
					{
						// While jobs remain or the parent is inside executeImpl, the thread polls
						// again instead of exiting; continue still runs the finally block, which
						// unlocks runLock.
						if(getQueue().size() > 0 || this.getParent().isProcessAdd())
							continue;
						
						if(!this.isCoreThread())
						{
							break;
						}
					}
					else if(objJob != null)
					{
						if(objJob instanceof Runnable)
						{
							this.setName(new StringBuilder(RunnableThread.class.getSimpleName())
											.append("::")
											.append(objJob.getClass().getSimpleName()).toString());
							((Runnable)objJob).run();
							this.setName(RunnableThread.class.getSimpleName());
							// A job that is not Runnable reaches the finally block, which sets
							// objJob to null, so that job is discarded.
							objJob = null;
						}
					}
				}
				catch(InterruptedException e)
				{
					// 종료 여부는 루프 조건에서 판단한다.
				}
				catch(IllegalStateException ie)
				{
					if(LOG.isDebug()) LOG.debug(ie);
				}
				catch(Throwable t)
				{
					LOG.error(t);
				}
				finally
				{
					objJob = null;
					try
					{
						runLock.unlock();
					}
					catch(Throwable t)
					{
					}
				}
			}
		}
		finally
		{
			this.setJexState(JexState.TERMINATED);
			// finalize removes this thread from the parent's worker list and fires the destroy
			// event.
			finalize();
		}
	}
	
	@Override
	public IWorker getJexWorker()
	{
		throw new RuntimeException();
	}
}
