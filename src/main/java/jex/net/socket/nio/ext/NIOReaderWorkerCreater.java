/*
 * Supplies the executer with workers that all share one NIOReader, so dispatched channels return
 * to that reader.
 */
package jex.net.socket.nio.ext;

import jex.util.executer.IWorker;
import jex.util.executer.IWorkerCreator;

public class NIOReaderWorkerCreater implements IWorkerCreator {

	private NIOReader _reader = null;

	public NIOReaderWorkerCreater(NIOReader reader) {
		_reader = reader;
	}

	/**
	 * method name : createWorker
	 *
	 * @return
	 */
	public IWorker createWorker() {
		return new NIOReaderWorker(_reader);
	}

}
