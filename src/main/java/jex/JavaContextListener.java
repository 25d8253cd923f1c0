/*
 * Thread whose run signals context destruction through JexContextManager.eventContextDestroyed.
 */
package jex;

public class JavaContextListener extends Thread {

	@Override
	public void run() {
		JexContextManager.eventContextDestroyed();
	}
}
