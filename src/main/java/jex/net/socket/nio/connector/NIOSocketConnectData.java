/*
 * Holds one outbound connection job: the target host, reader, retry limit and listener. It also
 * holds the error count, last attempt time and state, which NIOSocketConnectWork updates between
 * attempts.
 */
package jex.net.socket.nio.connector;

import jex.enums.JexState;
import jex.net.socket.JexHostInfo;
import jex.net.socket.nio.ext.NIOReader;

public class NIOSocketConnectData {
	protected JexHostInfo _hostInfo = null;
	protected NIOReader _reader = null;
	/**
	 * The number of failures allowed before giving up. Zero or less means retrying without limit.
	 */
	protected int _nMaxCount = 0;
	protected INIOSocketConnectListener _listener = null;
	
	protected int _nErrorCount = 0;
	protected long _lLastConnectionTime = 0;
	protected boolean _bPrintLog = false;
	protected JexState _state = JexState.INIT; 

	protected NIOSocketConnectData() {
	}
	
	public NIOSocketConnectData(JexHostInfo hostInfo, NIOReader reader, int cnt, INIOSocketConnectListener listener){
		_hostInfo = hostInfo;
		_reader = reader;
		_nMaxCount = cnt;
		_listener = listener;
		
		// A listener is required because every attempt reports its outcome to it.
		if(_listener == null){
			throw new NullPointerException();
		}
	}

	public JexHostInfo getHostInfo() {
		return _hostInfo;
	}

	public NIOReader getReader() {
		return _reader;
	}


	public INIOSocketConnectListener getListener() {
		return _listener;
	}


	public boolean isPrintLog() {
		return _bPrintLog;
	}


	public void setPrintLog(boolean b) {
		_bPrintLog = b;
	}


	public int getMaxCount() {
		return _nMaxCount;
	}
	
	protected void setErrorCount(int n){
		// A value of Integer.MAX_VALUE is ignored, so the count cannot wrap negative under
		// unlimited retries.
		if(n < Integer.MAX_VALUE)
			_nErrorCount = n;
	}
	
	public int getErrorCount(){
		return _nErrorCount;
	}
	
	protected void updateLastConnectionTime(){
		_lLastConnectionTime = System.currentTimeMillis();
	}
	
	public long getLastConnectionTime(){
		return _lLastConnectionTime;
	}
	
	protected void reset(){
		_lLastConnectionTime = 0l;
		_nErrorCount = 0;
	}
	
	public JexState getState(){
		return _state;
	}
	
	protected void setState(JexState state){
		_state = state;
	}
	
	/**
	 * Marks the job terminated, so the worker drops it on its next pass instead of requeuing it.
	 */
	public void destroy(){
		_state = JexState.TERMINATED;
	}
}
