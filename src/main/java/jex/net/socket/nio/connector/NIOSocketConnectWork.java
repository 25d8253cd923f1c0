/*
 * Makes one connection attempt per queued NIOSocketConnectData and puts the job back on the
 * connector queue unless it succeeded, was terminated or ran out of retries. On success the socket
 * goes to the listener and the job is reset. On failure the listener is notified and the error
 * count rises. Setting the local data to null is what stops the finally block from requeuing.
 */
package jex.net.socket.nio.connector;

import jex.enums.JexState;
import jex.log.JexLogger;
import jex.net.socket.nio.JexNIOSocket;
import jex.util.executer.IWorker;

public class NIOSocketConnectWork implements IWorker {
	protected static JexLogger LOG = NIOSocketConnectorManager.LOG; 

	/* (non-Javadoc)
	 * @see jex.util.executer.IWorker#initiation()
	 */
	@Override
	public void initiation() {

	}

	/* (non-Javadoc)
	 * @see jex.util.executer.IWorker#process(java.lang.Object)
	 */
	@Override
	public void process(Object obj) throws Throwable {
		NIOSocketConnectData data = null;
		JexNIOSocket nioSocket = null;
		
		if(!(obj instanceof NIOSocketConnectData)) return;		//unknown instance return;
		
		data = (NIOSocketConnectData)obj;
		
		try {
			if(data.getState() == JexState.TERMINATED){
				data = null;
				return ;
			}
			//throttle reconnects: if the last attempt was less than 3 seconds ago, wait briefly and requeue
			if(data.getLastConnectionTime() != 0 && System.currentTimeMillis() - data.getLastConnectionTime() < 3000){
				synchronized(data){
					data.wait(500);
				}
			}else{
				data.updateLastConnectionTime();
				nioSocket = new JexNIOSocket(data.getReader(), data.getHostInfo());
				nioSocket.connect(false);

				data.setState(JexState.RUNNABLE);		//connect success
				data.getListener().success(nioSocket, data);//do success
				data.reset();
				data = null;
			}
		} catch (Throwable t) {
			if(data.isPrintLog()){
				// The first three failures are logged in full. After that, only the innermost
				// cause and the host are logged, at info level.
				if(data.getErrorCount() < 3 && LOG.isError()){
					LOG.error(t);
				}else if(LOG.isInfo()){
					//더 이상 여기서 뭐할 수 있는게 없는데..
					//마지막 내부 에러만 표시한다.
					Throwable tt = t;
					while(tt.getCause() != null)
						tt = tt.getCause();
					LOG.info(tt.toString(), " [", data.getHostInfo(), "]");
				}
			}
			
			if(nioSocket != null){
				try {
					nioSocket.close();
				} catch (Throwable th) {}
			}
			
			// The limit is checked before the count is incremented. With a max of 3, the listener
			// gets error on failures one to three and faild on the fourth.
			if(data.getMaxCount() > 0 && data.getErrorCount() >= data.getMaxCount()){	//max count
				data.setState(JexState.TERMINATED);
				data.getListener().faild(data);
				data = null;
				return ;
			}
			data.getListener().error(t, data);
			data.setErrorCount(data.getErrorCount() + 1);
			// The listener's error callback may call destroy. In that case the job is dropped
			// instead of requeued.
			if(data.getState() != JexState.TERMINATED)
				data.setState(JexState.ERROR);
			else {
				data = null;
				return ;
			}
		}finally{
			if(data != null)
				NIOSocketConnectorManager.getInstance().add(data);
		}
	}

	/* (non-Javadoc)
	 * @see jex.util.executer.IWorker#destroy()
	 */
	@Override
	public void destroy() {

	}

	/* (non-Javadoc)
	 * @see jex.util.executer.IWorker#processWhiteObject(boolean)
	 */
	@Override
	public void processWhiteObject(boolean coreWorker) {

	}


}
