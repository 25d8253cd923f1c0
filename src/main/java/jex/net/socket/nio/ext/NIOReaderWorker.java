/*
 * Work unit run by the executer threads that NIOReader creates. process sends a submitted object
 * down one of three paths: a readable NIOChannel is read through its adapter and queued again for
 * the selector; an NIOTimeoutChannel is either re-registered or closed, depending on checkTimeout;
 * any other Runnable runs with the thread temporarily renamed.
 */
package jex.net.socket.nio.ext;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.executer.IWorker;

public class NIOReaderWorker implements IWorker {

	private static JexLogger LOG = JexLogFactory.getLogger(NIOReaderWorker.class);

	private NIOReader _reader = null;

	/**
	 * Create the instance NIOReaderWorker.
	 */
	public NIOReaderWorker(NIOReader reader) {
		_reader = reader;
	}

	/**
	 * method name : destroy
	 *
	 */
	public void destroy() {

	}

	/**
	 * method name : initiation
	 *
	 */
	public void initiation() {

	}

	/**
	 * method name : process
	 *
	 * @param obj
	 * @throws Throwable
	 */
	public void process(Object obj) throws Throwable {

		if (obj instanceof NIOChannel) {
			process((NIOChannel) obj);
		} else if (obj instanceof NIOTimeoutChannel) {
			NIOTimeoutChannel check = (NIOTimeoutChannel) obj;
			if (check.checkTimeout())
				_reader.registration(check.getChannel());
			else
				check.getChannel().close();
		} else if (obj instanceof Runnable) {
			// The thread name gets the task's class name appended for the length of the run, and
			// finally restores it even if the run throws.
			String strName = Thread.currentThread().getName();
			try {
				Thread.currentThread().setName(new StringBuilder(strName).append("::").append(obj.getClass().getSimpleName()).toString());
				((Runnable) obj).run();
			} finally {
				Thread.currentThread().setName(strName);
			}
		}
	}

	/**
	 * A channel that is still open after the read, and still allows registration, goes back to the
	 * reader's queue. Channels closed during the read, or with setRegister(false), are not
	 * re-registered.
	 */
	public void process(NIOChannel channel) throws Throwable {

		if (channel == null)
			return;

		try {
			if (channel.isOpen()) {
				channel.getAdapter().read(channel);
				if (channel.isOpen() && channel.isRegister())
					_reader.registration(channel);
			} else {
				try {
					channel.close();
				} catch (Exception ex) {

				}
				try {
					_reader.close(channel);
				} catch (Exception ex) {

				}
			}
		} catch (Throwable t) {
			if (LOG.isError())
				LOG.error(t);
			if (channel != null) {

				try {
					channel.getAdapter().error(channel, t);
				} catch (Exception ex) {

				}
				try {
					channel.close();
				} catch (Exception ex) {

				}
				try {
					_reader.close(channel);
				} catch (Exception ex) {

				}
			}
		}

	}

	/**
	 * method name : processWhiteObject
	 *
	 * @param coreWorker
	 */
	public void processWhiteObject(boolean coreWorker) {

	}
}
