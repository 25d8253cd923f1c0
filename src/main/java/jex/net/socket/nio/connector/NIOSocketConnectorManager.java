/*
 * Queues connection jobs onto one JexExecuter whose workers are NIOSocketConnectWork, and workers
 * requeue retries through add. The manager registers itself as a context listener so the executer
 * is shut down when the context is destroyed.
 */
package jex.net.socket.nio.connector;

import jex.IContextListener;
import jex.JexContextManager;
import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.executer.JexExecuter;

public class NIOSocketConnectorManager implements IContextListener{
	protected static JexLogger LOG = JexLogFactory.getLogger(NIOSocketConnectorManager.class);
	private static NIOSocketConnectorManager _instance = new NIOSocketConnectorManager();
	
	private JexExecuter _executer = null;

	public static void connect(NIOSocketConnectData data){
		// Resetting the state to INIT lets a job that was earlier terminated be queued and
		// attempted again.
		data.setState(JexState.INIT);
		getInstance().add(data);
	}
	
	protected static NIOSocketConnectorManager getInstance(){
		return _instance;
	}

	private NIOSocketConnectorManager() {
		_executer = new JexExecuter(NIOSocketConnectWork.class, 0, 1, 5, 3000);
		JexContextManager.addContextListener(this);
	}
	
	protected void add(NIOSocketConnectData data){
		_executer.execute(data);
	}

	/* (non-Javadoc)
	 * @see jex.IContextListener#contextInitialized()
	 */
	@Override
	public void contextInitialized() {
		
	}

	/* (non-Javadoc)
	 * @see jex.IContextListener#contextDestroyed()
	 */
	@Override
	public void contextDestroyed() {
		JexContextManager.removeContextListener(this);
		
		_executer.shutdownNow();
	}

}
