/*
 * Factory contract through which an IWorker instance is obtained.
 */
package jex.util.executer;

public interface IWorkerCreator
{
	public IWorker createWorker();
}
