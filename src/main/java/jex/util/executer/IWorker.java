/*
 * Contract a worker implements: set up, process objects, tear down.
 */
package jex.util.executer;

public interface IWorker
{
	public void initiation();
	public void process(Object obj) throws Throwable;
	public void destroy();
	public void processWhiteObject(boolean bCore);
}
