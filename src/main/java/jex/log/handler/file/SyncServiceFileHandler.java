/*
 * Splits logging into one file per service, keeping a pool of SyncFileHandler instances keyed by
 * the current context's service id. publish finds or creates the handler for that id. Records
 * without an id go to the default entry, which the constructor maps to this handler, and are
 * written through publishImpl so they skip the routing step. initiation must run before the first
 * new id arrives, because new handlers are configured from the stored attributes.
 */
package jex.log.handler.file;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.LogRecord;

import jex.JexContext;
import jex.exception.JexException;

public class SyncServiceFileHandler extends SyncFileHandler
{
	protected static final String				KEY_LOG_DEFAULT	= "default.service";
	private Map<String, String>					_attribute		= null;
	private Map<String, SyncFileHandler>	_pool			= new ConcurrentHashMap<String, SyncFileHandler>();

	public SyncServiceFileHandler() throws IOException, SecurityException {
		super();

		_pool.put(getDefaultFileName(), this);
	}

	@Override
	public void publish(LogRecord record) {
		SyncFileHandler handler = getHandlerImpl(getHandlerId());

		if ( handler != null ) {
			if ( handler instanceof SyncServiceFileHandler ) {
				((SyncServiceFileHandler) handler).publishImpl(record);
			} else {
				handler.publish(record);
			}
		}
	}

	protected String getHandlerId() {
		JexContext context = JexContext.getContext(false);

		if ( context != null && context.getServiceInfo() != null ) {
			return context.getServiceInfo().getId();
		}

		return null;
	}

	protected String getDefaultFileName() {
		return KEY_LOG_DEFAULT;
	}

	protected void publishImpl(LogRecord record) {
		super.publish(record);
	}

	@Override
	public void initiation(Map<String, String> attribute) throws JexException {
		super.initiation(attribute);

		_attribute = attribute;
	}

	/**
	 * Synchronized so that two threads seeing the same new id create only one handler for it.
	 */
	protected synchronized SyncFileHandler getHandlerImpl(String id) {
		try {
			String strFileName = getDefaultFileName();

			if ( id != null ) strFileName = id;

			SyncFileHandler handler = _pool.get(strFileName);
			if ( handler == null ) {
				handler = new SyncFileHandler();

				_pool.put(strFileName, handler);

				// The date format is set before the file name so a trailing dot is added when a
				// date will follow. Both are set before initiation so the set-once setters ignore
				// the shared fileName attribute; with a date format, id orders gives the file name
				// orders. plus the date.
				handler.setDateFormat(_attribute.get("dateFormat"));

				if ( handler.isDateFormat() ) {
					handler.setFileName(strFileName + ".");
				} else {
					handler.setFileName(strFileName);
				}
				handler.initiation(_attribute);

				if ( getEncoding() != null ) handler.setEncoding(getEncoding());
				if ( getErrorManager() != null ) handler.setErrorManager(getErrorManager());
				if ( getFilter() != null ) handler.setFilter(getFilter());
				if ( getFormatter() != null ) handler.setFormatter(getFormatter());
			}

			return handler;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}

	@Override
	public void close() throws SecurityException {
		super.close();

		Iterator<SyncFileHandler> ite = _pool.values().iterator();
		SyncFileHandler fileHandler = null;
		while ( ite != null && ite.hasNext() ) {
			fileHandler = ite.next();

			// This handler's own file was already closed by super.close().
			if ( this != fileHandler ) {
				try {
					fileHandler.close();
				} catch (Exception ignore) {}
			}
		}

		_pool.clear();
	}
}
