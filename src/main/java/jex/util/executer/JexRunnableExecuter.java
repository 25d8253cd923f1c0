/*
 * Runs Runnable jobs on RunnableThread threads rather than IWorker instances, so it passes no
 * worker creator to the base class and needs no initiation. createWorkerThread starts up to size
 * threads, marking each as core while the worker count is below the core size.
 */
package jex.util.executer;

public class JexRunnableExecuter extends JexExecuter
{
	public JexRunnableExecuter(int core, int increment, int max, int timeout)
	{
		this(core, increment, max, timeout, -1);
	}
	
	public JexRunnableExecuter(int core, int increment, int max, int timeout, int maxQueueSize)
	{
		super((IWorkerCreator)null, core, increment, max, timeout, maxQueueSize);
	}

	@Override
	protected boolean createWorkerThread(Object objOfFirstJob,
			int size)
	{
		boolean bCreate = false;
		Object objFirstJbo = objOfFirstJob;
		for(int i = 0; i < size; i++)
		{
			new RunnableThread(this, (Runnable)objFirstJbo, this.getQueue(),
					this.getWorkerSize() < this.getCoreSize(), this.getTimeout()).start();
			// Only the first thread receives the initial job; later ones get just the queue.
			objFirstJbo = null;
			bCreate = true;
			if(this.getMaxSize() <= this.getWorkerSize()) break;
		}
		
		return bCreate;
	}

	@Override
	protected void initiation()
	{
		//아무일도 하지 않는다.
	}
	
	public void execute(Runnable obj)
	{
		super.executeImpl(obj);
	}
	
	@Deprecated
	@Override
	public void execute(Object obj)
	{
		// Any argument that is not a Runnable fails this cast.
		super.execute((Runnable)obj);
	}
}
