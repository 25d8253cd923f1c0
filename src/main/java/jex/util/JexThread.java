/*
 * Abstract thread base with a run flag: stopThread or interrupt clears it and interrupts the
 * thread, after which isRunThread returns false.
 */
package jex.util;

import jex.JexContextManager;

/**
 * 프로젝트 이름 : Jex
 * <p>
 * JEX Thread
 * 
 */
public abstract class JexThread extends Thread {
	
	private boolean _bStart = true;
	
	public JexThread(String id) {
		this(JexContextManager.getJexThreadGroup(), id);
	}
	
	public JexThread(ThreadGroup group, String id) {
		super(group, "[JEX]"+id);
	}
	
	public void stopThread() {
		if( _bStart ) {
			_bStart = false;
			this.interrupt();
		}
	}
	
	public boolean isRunThread() {
		return (_bStart && !isInterrupted());
	}
	
	public void interrupt() {
		// Cleared here too, so a plain interrupt also stops isRunThread, not only stopThread.
		_bStart = false;
		super.interrupt();
	}
	
	public abstract void run();
	
}
