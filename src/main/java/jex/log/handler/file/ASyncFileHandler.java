/*
 * Queues log records for a background thread that writes them through the inherited file handler,
 * so callers do not wait on file I/O. publish formats each message on the caller's thread and
 * enqueues it, and run polls the shared queue and passes records to SyncFileHandler.publish. close
 * clears the run flag, the worker drains what is left, and close waits for the queue to empty
 * before closing the file.
 */
package jex.log.handler.file;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import jex.JexContextManager;
import jex.exception.JexException;
import jex.log.LogFormatter;

public class ASyncFileHandler extends SyncFileHandler implements Runnable
{
	private Thread						_thread		= null;
	private boolean						_bRunThread	= true;
	private BlockingQueue<LogRecord>	_queue		= new LinkedBlockingQueue<LogRecord>();
	/**
	 * getFormatter returns this fixed formatter, so createHandler installs it on the file handler.
	 * The formatter set through setFormatter is only used to pre-format messages in publish.
	 */
	private LogFormatter				_formatter	= new LogFormatter("%g");

	public ASyncFileHandler() throws SecurityException, IOException {
		super();

		_thread = new Thread(JexContextManager.getJexThreadGroup(), this);
		_thread.start();
	}

	@Override
	public void initiation(Map<String, String> attribute) throws JexException {
		super.initiation(attribute);

		if ( getFormatter() == null ) {
			super.setFormatter(_formatter);
		}
	}

	@Override
	public Formatter getFormatter() {
		return _formatter;
	}

	public Formatter getASyncFormatter() {
		return super.getFormatter();
	}

	@Override
	public void close() throws SecurityException {
		_bRunThread = false;

		// 최대 1분간 종료 하지 않고 대기 함.
		int nCount = 0;
		// No notify is issued, so each wait times out after one second and close holds for at most
		// about 60 seconds while the worker drains the queue.
		while ( _queue.size() > 0 && nCount < 60 ) {
			synchronized ( this ) {
				try {
					wait(1000);
				} catch (Throwable e) {}
				nCount++;
			}
		}

		_queue.clear();
		getFileHandler().close();
	}

	@Override
	public void publish(LogRecord record) {
		if ( getASyncFormatter() != null ) record.setMessage(getASyncFormatter().format(record));

		// Once closing has started or the worker is interrupted, records skip the queue and are
		// written on the caller's thread.
		if ( !isRunHandler() ) {
			super.publish(record);
		} else {
			_queue.add(record);
			// Past 5000 queued records the caller pauses about 10 ms, which slows producers
			// without rejecting records.
			if ( _queue.size() > 5000 ) {
				synchronized ( Thread.currentThread() ) {
					try {
						Thread.currentThread().wait(10);
					} catch (Exception e) {}
				}
			}
		}
	}

	private boolean isRunHandler() {
		if ( _bRunThread && !_thread.isInterrupted() ) return true;

		return false;
	}

	public void run() {
		while ( isRunHandler() ) {
			try {
				LogRecord record = _queue.poll(1, TimeUnit.SECONDS);
				if ( record != null ) publishImpl(record);
			} catch (Exception e) {}
		}

		clearQueue();
	}

	private void clearQueue() {
		LogRecord record = null;
		while ( _queue.size() > 0 ) {
			try {
				record = _queue.poll(1, TimeUnit.MILLISECONDS);
				if ( record != null ) {
					publishImpl(record);
				}
			} catch (Exception e) {}
		}
	}

	private void publishImpl(LogRecord record) {
		super.publish(record);
	}
}
