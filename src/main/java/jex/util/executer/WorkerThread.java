/*
 * Pooled thread owned by a JexExecuter that takes jobs from the shared queue and passes each to
 * its IWorker. It registers with the parent while it is being constructed, so the parent's worker
 * counts include it before start. It marks itself WAITING while blocked on the queue and RUNNABLE
 * while working, which the parent reads to count idle threads. A non-core thread exits after a
 * poll times out; on exit it unregisters, and that can move the executer to TERMINATED. Shutdown
 * works through the state: once it is SHUTDOWN the loop ends.
 */
package jex.util.executer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jex.JexContext;
import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;

public class WorkerThread extends Thread
{
	protected static JexLogger LOG = JexLogFactory.getLogger("system", WorkerThread.class);
	
	private boolean _bCore;
	private BlockingQueue<Object> _queue;
	private IWorker _worker;
	
	private long _lTimeout = 0;
	/**
	 * Volatile because the parent reads this state from other threads when counting idle and busy
	 * workers.
	 */
	private volatile JexState _state = JexState.NEW;
	
	/**
	 * Held for the whole time a job runs, so interruptIfIdle's tryLock fails while the thread is
	 * busy.
	 */
	private ReentrantLock _lock = new ReentrantLock();
	
	private JexExecuter _parent = null;
	private Object _objFirstJob = null;
	
	protected WorkerThread(JexExecuter parent,
			Object objOfFirstJob,
			BlockingQueue<Object> queue,
			IWorker worker,
			boolean bCore,
			long timeout)
	{
		super("JEXWorkerThread");
		_parent = parent;
		_bCore = bCore;
		_queue = queue;
		_worker = worker;
		_lTimeout = Math.max(timeout, 1);
		
		_objFirstJob = objOfFirstJob;
		
		if(_queue == null) throw new NullPointerException();
		if(_parent == null) throw new NullPointerException();

		if(objOfFirstJob != null)
			_state = JexState.RUNNABLE;
		// Registering before start lets createWorkerThread compare the worker count, including
		// this thread, against the maximum.
		_parent.eventCreate(this);
		this.initiation();
	}
	
	protected void initiation()
	{
		if(_worker == null) throw new NullPointerException();
	}

	protected ReentrantLock getLock()
	{
		return _lock;
	}
	
	public boolean isCoreThread()
	{
		return _bCore;
	}
	
	public void setCoreThread(boolean bCore)
	{
		this._bCore = bCore;
	}
	
	protected BlockingQueue<Object> getQueue()
	{
		return this._queue;
	}
	
	public long getTimeout()
	{
		return _lTimeout;
	}
	
	public void setTimeout(long timeoutMilliSecond)
	{
		this._lTimeout = timeoutMilliSecond;
	}
	
	public IWorker getJexWorker()
	{
		return _worker;
	}
	
	public JexState getJexState()
	{
		return _state;
	}
	
	protected synchronized void setJexState(JexState jexState)
	{
		// After SHUTDOWN, setting WAITING or RUNNABLE throws IllegalStateException; the loop
		// catches it, and that stops a thread that is about to poll again or start another job.
		if(isShutdown() && jexState != JexState.SHUTDOWN && jexState != JexState.TERMINATED)
			throw new IllegalStateException();

		this._state = jexState;
	}
	
	@Override
	public void run()
	{
		Object objPram = _objFirstJob;
		// Cleared so that the first job is handed to process only once.
		_objFirstJob = null;
		process(objPram);
	}
	
	protected void process(Object obj)
	{
		ReentrantLock runLock = getLock();
		Object objJob = obj;
		String strName = super.getName();
		try
		{
			try
			{
				this.getJexWorker().initiation();
			}
			catch(Throwable t)
			{
			}
			
			this.setName(new StringBuilder()
								.append(super.getId()).append(":")
								.append(WorkerThread.class.getSimpleName())
								.append("::")
								.append(this.getJexWorker().getClass().getSimpleName())
								.toString());
			
			// Catching InterruptedException clears the interrupt flag, so isShutdown is the check
			// that ends the loop after interrupt or interruptIfIdle.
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
							objJob = getQueue().poll(this.getTimeout(), TimeUnit.MILLISECONDS);
						}
					}
					
					runLock.lock();
					this.setJexState(JexState.RUNNABLE);
					if(objJob != null)
					{
						Object objRun = objJob;
						objJob = null;
						getJexWorker().process(objRun);
					}
					else
					{
						// The thread keeps running while jobs remain or the parent is adding one,
						// so a job being queued is not left without a thread; the finally block
						// still unlocks.
						if(getQueue().size() > 0 || this.getParent().isProcessAdd())
							continue;
						
						getJexWorker().processWhiteObject(this.isCoreThread());
						
						if(!this.isCoreThread())
							break;
					}
				}
				catch(InterruptedException e)
				{
					if(objJob != null)
					{
						try
						{
							this.getQueue().add(objJob);
						}
						catch(Throwable t)
						{
						}
					}
				}
				catch(IllegalStateException ie)
				{
					// Any job still held goes back to the queue through offer, so another thread
					// can take it.
					if(LOG.isDebug()) LOG.error(ie);
					if(objJob != null)
						this.getQueue().offer(objJob);
					try
					{
						this.getJexWorker().processWhiteObject(this.isCoreThread());
					}
					catch(Throwable t)
					{
					}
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
			// TERMINATED is still accepted after SHUTDOWN, so this call does not throw.
			this.setJexState(JexState.TERMINATED);
			try
			{
				getJexWorker().destroy();
			}
			catch(Throwable t)
			{
			}
			finalize();
			if(strName != null) super.setName(strName);
		}
	}
	
	@Override
	protected void finalize()
	{
		// Clearing _parent after the event makes a second call skip unregistering.
		if(_parent != null)
		{
			try
			{
				_parent.eventDestroy(this);
			}
			catch(Throwable t)
			{
			}
			
			_parent = null;
		}
		closeJexContext();
	}
	
	protected JexExecuter getParent()
	{
		return this._parent;
	}
	
	protected void closeJexContext()
	{
		JexContext.closeJexContext();
	}
	
	public boolean isShutdown()
	{
		if(_state == JexState.SHUTDOWN
				|| _state == JexState.TERMINATED)
			return true;
		
		return false;
	}
	
	void interruptIfIdle()
	{
		// The state is set first, so a busy thread that is not interrupted still ends its loop
		// after its current job.
		this.setJexState(JexState.SHUTDOWN);
		final ReentrantLock runLock = this.getLock();
		// tryLock succeeds only when no job holds the lock; the interrupt then wakes a thread
		// blocked in poll.
		if(runLock.tryLock())
		{
			try
			{
				super.interrupt();
			}
			finally
			{
				runLock.unlock();
			}
		}
	}
	
	@Override
	public void interrupt()
	{
		// Unlike interruptIfIdle, this interrupts even during a job.
		this.setJexState(JexState.SHUTDOWN);
		super.interrupt();
	}
}
