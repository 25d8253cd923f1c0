package jex.util.executer;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.locks.ReentrantLock;

import jex.enums.JexState;
import jex.sys.excepiton.ExceptionManager;

/**
 * Thread Pool Executer 
 * 
 */
public class JexExecuter
{
	private Vector<IExecuterEventListener> _listeners = new Vector<IExecuterEventListener>();
	private BlockingQueue<Object> _queue = new LinkedBlockingQueue<Object>();
	private IWorkerCreator _creator = null;
	private IExecuteJobManager _jobManager = null;
	
	private List<WorkerThread> _listWorkers = new Vector<WorkerThread>();
	private int _nCore;
	private int _nIncrement;
	private int _nMax;
	private int _nTimeout;
	private JexState _state = JexState.NEW;
	private boolean _bProcessAdd = false;
	private ReentrantLock _lock = new ReentrantLock();
	
	
	public JexExecuter(Class<?> workerClass,
			int core, int increment, int max, int timeout)
	{
		this(new DefaultExecuteCreator(workerClass), core, increment, max, timeout, -1);
	}
	
	
	public JexExecuter(Class<?> workerClass,
					int core, int increment, int max, int timeout, int maxQueueSize)
	{
		this(new DefaultExecuteCreator(workerClass), core, increment, max, timeout, maxQueueSize);
	}

	public JexExecuter(IWorkerCreator creator,
			int core, int increment, int max, int timeout)
	{
		this(creator, core, increment, max, timeout, -1);
	}
	
	public JexExecuter(IWorkerCreator creator,
			int core, int increment, int max, int timeout, int maxQueueSize)
	{
		_state = JexState.INIT;
		_nCore = Math.max(core, 0);
		_nIncrement = Math.max(increment, 1);
		_nMax = Math.max(max, 1);
		_nTimeout = Math.max(timeout, 1000);
		_creator = creator;
		
		if(maxQueueSize == 0)
			_queue = new SynchronousQueue<Object>();
		else if(maxQueueSize < 0)
			_queue = new LinkedBlockingQueue<Object>();
		else
			_queue = new LinkedBlockingQueue<Object>(maxQueueSize);
		
		this.initiation();
		_state = JexState.RUNNABLE;
	}
	
	/**
	 * 이니시에이션작업을 수행한다. 
	 */
	protected void initiation()
	{
		if(_creator == null) throw new NullPointerException();
	}
	
	/**
	 * 인수의 Worker Thread를 생성한다. 
	 * 생성된 Worker Thread중에 1개의 Thread만 지정된 Object를 실행한다. 
	 * @param objOfFirstJob
	 * @param size
	 */
	protected boolean createWorkerThread(Object objOfFirstJob, int size)
	{
		boolean bCreate = false;
		Object objFirstJbo = objOfFirstJob;
		for(int i = 0; i < size; i++)
		{
			new WorkerThread(this, objFirstJbo, this.getQueue(), this.getJexWorkerCreater().createWorker(),
					this.getWorkerSize() < this.getCoreSize(), this.getTimeout()).start();
			objFirstJbo = null;
			bCreate = true;
			if(this.getMaxSize() <= this.getWorkerSize()) break;
		}
		
		return bCreate;
	}
	
	/**
	 * JexWorker 생성자 인스턴스를 반환한다. 
	 * @return	JexWorker Creator interface instance
	 * @Memo
	 */
	public IWorkerCreator getJexWorkerCreater()
	{
		return _creator;
	}
	
	
	/**
	 * 인수의 지정 정보를 실행대기 대기열에 적재한다.<br>
	 * 적당한 Thread가 생성되어 별도의 Thread환경에서 실행하여 집.
	 * @param obj	대기열에 적재할 정보 Ojbect
	 */
	public void execute(Object obj)
	{
		this.executeImpl(obj);
	}
	
	protected void executeImpl(Object obj)
	{
		if(!this.isRunnable())
			throw ExceptionManager.toJexRuntimeException("JEXS3000006");
		
		IExecuteJobManager manager = _jobManager;
		Object objJob = obj;
		if(manager != null)
		{
			objJob = manager.eventAddJob(objJob);
			if(objJob == null) return;
		}
		
		try
		{
			_bProcessAdd = true;
			_lock.lock();
			
			if(this.getIdleWorkerSize() < 1 
					&& this.getMaxSize() > this.getWorkerSize())
			{
				if(this.createWorkerThread(objJob, this.getIncrementSize()))
					return;
			}
			
			try
			{
				this.getQueue().put(objJob);
			}
			catch (InterruptedException e)
			{
				throw ExceptionManager.toJexRuntimeException(e);
			}
			
			if(this.getQueue().size() > 0 
					&& this.getIdleWorkerSize() < 1 
					&& this.getMaxSize() > this.getWorkerSize())
			{
				this.createWorkerThread(null, this.getIncrementSize());
			}
		}
		finally
		{
			_bProcessAdd = false;
			_lock.unlock();
		}
	}
	
	public boolean isProcessAdd()
	{
		return _bProcessAdd;
	}
	
	/**
	 * 실행대기 대기열에 있는 정보수를 반환한다. 
	 * @return 실행대기 대기열에 있는 정보수(Job Entity Size)
	 */
	public int getJobQueueSize()
	{
		return _queue.size();
	}
	
	/**
	 * 현재 구동중인 JexWorker Thread의 수를 반환한다. 
	 * @return JexWorker Thread Size
	 */
	public int getWorkerSize()
	{
		return _listWorkers.size();
	}
	
	/**
	 * 현재 JEXWorker Thread중에서 특정 Job을 실행중인 Worker Thread의 수를 반환한다.
	 * @return 현재 Job 실행 Thread Size
	 */
	public int getRunWorkerSize()
	{
		return getWorkerSize(JexState.WAITING, false);
	}
	
	/**
	 * 현재 JEXWorker Thread중에서 특정 Job을 실행하지 않는 Worker Thread의 수를 반환한다.
	 * @return 현재 실행 대기중인 Worker Thread Size
	 */
	public int getIdleWorkerSize()
	{
		return getWorkerSize(JexState.WAITING, true);
	}
	
	/**
	 * 지정한 수행정보 상태의 사본 쓰레드수를 반환한다. 
	 * @param state			검색 수행정보 Thread 상태정보
	 * @param bEqual		검색 수행정보가 state 인자값과 일치하는지 여부
	 * @return	Thread Size
	 */
	public int getWorkerSize(JexState state, boolean bEqual)
	{
		int nResult = 0;
		try
		{
			Object[] works = getWorks().toArray();
			if(works != null && works.length >= 1)
			{
				for(Object obj : works)
				{
					try
					{
						if(obj != null && obj instanceof WorkerThread)
						{
							WorkerThread worker = (WorkerThread)obj;
							if(bEqual)
							{
								if(worker.getJexState() == state) nResult++;
							}
							else
							{
								if(worker.getJexState() != state) nResult++;
							}
						}
					}
					catch(Throwable t)
					{
					}
				}
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		return nResult;
	}
	
	/**
	 * 실행큐 상태 정보를 반환한다. 
	 * @return	실행큐 상태 정보
	 * @Memo
	 */
	protected BlockingQueue<Object> getQueue()
	{
		return _queue;
	}
	
	/**
	 * JexWorker Thread 의 최소 동시 실행수 설정
	 * @param nCoreSize	JexWorker Thread Size
	 * @return
	 * @Memo
	 */
	public void setCoreSize(int nCoreSize)
	{
		this._nCore = nCoreSize;
	}
	
	/**
	 * JexWorker Thread의 최소 동시 실행 수를 반환
	 * @return	JexWorker Thread Size
	 * @Memo
	 */
	public int getCoreSize()
	{
		return _nCore;
	}
	
	/**
	 * JexWorker 동시 real-time reflex 실행시 추가할 Thread 수 설정
	 * @param nSize		추가할 Thread 수 설정
	 * @return
	 * @Memo
	 */
	public void setIncrementSize(int nSize)
	{
		this._nIncrement = nSize;
	}
	
	/**
	 * JexWorker 동시 real-time reflex 실행시 추가할 Thread 수 설정
	 * @return	추가할 Thread 수
	 * @Memo
	 */
	public int getIncrementSize()
	{
		return _nIncrement;
	}
	
	/**
	 * JexWorker Thread의 최대 동시실행 설정
	 * @param max
	 * @return
	 * @Memo
	 */
	public void setMaxSize(int max)
	{
		this._nMax = max;
	}
	
	/**
	 * JexWorker Thread의 최대 동시 실행 수를 반환
	 * @return
	 * @Memo
	 */
	public int getMaxSize()
	{
		return _nMax;
	}
	
	/**
	 * JexWorker Thread의 최대 Job에 대한 실행 대기시간 설정
	 * @param timeout	Thread 실행 대기시간(millisecond)
	 * @return
	 * @Memo
	 */
	public void setTimeout(int timeout)
	{
		this._nTimeout = timeout;
	}
	
	/**
	 * JexWorker Thread의 최대 Job에 대한 실행 대기시간 반환
	 * @return	Thread 실행 대기시간(millisecond)
	 * @Memo
	 */
	public int getTimeout()
	{
		return _nTimeout;
	}
	
	/**
	 * 현재 JEX 상태 반환
	 * @return 현재 JEX 상태
	 * @Memo
	 */
	public JexState getState()
	{
		return _state;
	}
	
	/**
	 * 구동 가능한 상태인지 여부 반환
	 * @return 구동 상태 구분 flag
	 * @Memo
	 */
	public boolean isRunnable()
	{
		if(_state == JexState.RUNNABLE) return true;
		return false;
	}
	
	/**
	 * JEX 을 중모 상태인지 여부를 반환한다.
	 * @return 중모 상태 flag(True or False)
	 * @Memo
	 */
	public boolean isShutdown()
	{
		if(_state == JexState.SHUTDOWN
				|| _state == JexState.TERMINATED)
			return true;
		return false;
	}
	
	/**
	 * Thread가 종료가 되었는지 여부를 반환한다. 
	 * @return 종료 flag
	 */
	public boolean isTerminated()
	{
		if(_state == JexState.TERMINATED) return true;
		return false;
	}
	
	/**
	 * Job 실행 대기열을 모두 처리한 뒤, JexWorker Thread를 종료 (graceful shutdown)
	 * @return
	 * @Memo
	 */
	public void shutdown()
	{
		ReentrantLock mainLock = _lock;
		mainLock.lock();
		try
		{
			if(!this.isShutdown())
				this._state = JexState.SHUTDOWN;
			if(this.getWorkerSize() > 0)
			{
				try
				{
					for(WorkerThread w : getWorks())
						w.interruptIfIdle();
				}
				catch(Exception e)
				{
				}
			}
		}
		finally
		{
			IExecuteJobManager manager = _jobManager;
			if(manager != null)
			{
				try
				{
					manager.eventShutdown(this.getQueue());
				}
				catch(Throwable t)
				{
					
				}
			}
			mainLock.unlock();
		}
	}
	
	/**
	 * 현재 Query Queue에 등록되어 있는 클라이언트 요청 정보를 모두 대기 시키고,
	 * 강제(진행중인 작업을 즉시중단) 로 JexWorker Thread에 interrupt를 걸어 종료시킨다.
	 * @return
	 * @Memo
	 */
	public void shutdownNow()
	{
		ReentrantLock mainLock = _lock;
		mainLock.lock();
		try
		{
			if(!this.isShutdown())
				_state = JexState.SHUTDOWN;
			if(this.getWorkerSize() > 0)
			{
				try
				{
					for(WorkerThread w : getWorks())
						w.interrupt();
				}
				catch(Exception e)
				{
				}
			}
		}
		finally
		{
			IExecuteJobManager manager = _jobManager;
			if(manager != null)
			{
				try
				{
					manager.eventShutdown(this.getQueue());
				}
				catch(Throwable t)
				{
					
				}
			}
			mainLock.unlock();
		}
	}
	
	/**
	 * JexWorker Thread 정보 반환
	 * @return
	 * @Memo
	 */
	public List<WorkerThread> getWorks()
	{
		return _listWorkers;
	}
	
	/**
	 * JexWorker Thread 생성 발생 이벤트
	 * @param workerThread	새로 생성된 JexWorker Thread
	 * @return
	 * @Memo
	 */
	protected void eventCreate(WorkerThread workerThread)
	{
		getWorks().add(workerThread);
		
		IExecuterEventListener[] listeners = new IExecuterEventListener[_listeners.size()];
		_listeners.toArray(listeners);
		
		for(IExecuterEventListener listener : listeners)
		{
			if(listener != null)
			{
				try
				{
					listener.createJexWorker(workerThread.getJexWorker());
				}
				catch(Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * JexWorker Thread 소멸시 이벤트 발생
	 * @param workerThread
	 * @return
	 * @Memo
	 */
	protected void eventDestroy(WorkerThread workerThread)
	{
		getWorks().remove(workerThread);
		
		IExecuterEventListener[] listeners = new IExecuterEventListener[_listeners.size()];
		_listeners.toArray(listeners);
		
		for(IExecuterEventListener listener : listeners)
		{
			if(listener != null)
			{
				try
				{
					listener.destroyJexWorker(workerThread.getJexWorker());
				}
				catch(Exception e)
				{
				}
			}
		}
		
		if(this.isShutdown() && getWorks().size() < 1)
		{
			this._state = JexState.TERMINATED;

		}
	}
	
	public void setJobManager(IExecuteJobManager manager)
	{
		this._jobManager = manager;
	}
	
	public IExecuteJobManager getJobManager()
	{
		return this._jobManager;
	}
	
	public void addListener(IExecuterEventListener listener)
	{
		_listeners.add(listener);
		if(_listeners.size() < 1) return;
	}
	
	public void removeListener(IExecuterEventListener listener)
	{
		if(_listeners.size() < 1) return;
		_listeners.remove(listener);
	}
}
