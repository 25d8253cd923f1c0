/*
 * Forwards a throwable to the system class manager's exception observer, and does nothing when
 * either the manager or its observer is null.
 */
package jex.sys.mon;

import jex.sys.JexSystem;

/*** 
 * 异常监视
 */
public class ExceptionObserverManager {
	/**
	 * 异常通知
	 * @param t
	 */
	public static void notification(Throwable t){
		if(JexSystem.getClassManager() != null) {
			if(JexSystem.getClassManager().getExceptionObserver() != null) {
				JexSystem.getClassManager().getExceptionObserver().process(t);
			}
		}
	}
}
