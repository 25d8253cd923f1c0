/*
 * Builds workers by reflection from the class given at construction. The constructor creates one
 * throwaway instance so that a class which cannot be instantiated or cast to IWorker fails at
 * once. Each createWorker call instantiates the class again, rethrowing any failure as
 * ExceptionManager's runtime exception.
 */
package jex.util.executer;

import jex.sys.excepiton.ExceptionManager;

public class DefaultExecuteCreator implements IWorkerCreator
{
	Class<?> _class = null;
	
	public DefaultExecuteCreator(Class<?> workerClass)
	{
		_class = workerClass;
		
		try
		{
			// Worker 클래스의 인스턴스 생성 가능 여부를 미리 확인한다.
			IWorker wrk = (IWorker)_class.newInstance();
			if(wrk == null) throw new NullPointerException();
		}
		catch(Throwable t)
		{
			throw ExceptionManager.toJexRuntimeException(t);
		}
	}
	
	/* (non-Javadoc)
	 * @see jex.util.executer.IWorkerCreator#createWorker()
	 */
	@Override
	public IWorker createWorker()
	{
		try
		{
			return (IWorker)_class.newInstance();
		}
		catch(Throwable t)
		{
			throw ExceptionManager.toJexRuntimeException(t);
		}
	}
}
