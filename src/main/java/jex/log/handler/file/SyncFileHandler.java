/*
 * Writes log records to a java.util.logging FileHandler that is created on the first publish. When
 * a date format is set, that handler is replaced by a new file whenever the formatted date
 * changes. initiation reads the size, count, path, date format and file name attributes, and
 * createHandler turns them into a directory and file pattern. createHandler also reapplies the
 * stored formatter, encoding, filter and error manager, so these settings carry over to each new
 * file. Creating and replacing the shared file handler is guarded by this object's lock.
 */
package jex.log.handler.file;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import jex.exception.JexException;
import jex.log.LogHandler;
import jex.util.StringUtil;
import jex.util.date.DateTime;

public class SyncFileHandler extends LogHandler
{
	/**
	 * The trailing dot separates this name from the date that is appended when a date format is
	 * set.
	 */
	public static String	DEFAULT_FILE_NAME	= "default.";

	protected FileHandler	_handler			= null;

	protected String		_strFileName		= null;
	protected String		_strDateFormat		= null;
	protected String		_strCreateDay		= null;
	/**
	 * Time of the last date check; checkDate formats the date string only when enough time has
	 * passed since this value.
	 */
	protected long			_lCheckTime			= System.currentTimeMillis();
	protected boolean		_bDateFormat		= false;
	protected int			_nLogSize			= 0;
	protected int			_nLogCount			= 0;
	protected String		_strPath			= null;
	protected Level			_level				= Level.ALL;
	protected String		_strEncoding		= null;
	protected Filter		_filter				= null;
	protected ErrorManager	_errorMessage		= null;

	public SyncFileHandler() throws IOException, SecurityException {
		super();
	}

	protected synchronized FileHandler getFileHandler() {
		// The handler is created on first use and then returned unchanged until checkDate replaces
		// it.
		if ( _handler == null ) _handler = updateFileHandler(_handler);

		return _handler;
	}

	protected FileHandler updateFileHandler(FileHandler oldHandler) {
		if ( oldHandler != null ) {
			try {
				oldHandler.close();
			} catch (Exception ignore) {}
		}

		// The create day is stored so that checkDate can tell when the current date string no
		// longer matches the open file.
		if ( isDateFormat() ) {
			setCreateDay(DateTime.getInstance().getDate(System.currentTimeMillis(), getDateFormat()));

			return createHandler(getFileName() + getCreateDay(), getFilePath(), getLogSize(), getLogCount());
		} else {
			return createHandler(getFileName(), getFilePath(), getLogSize(), getLogCount());
		}
	}

	@Override
	public void initiation(Map<String, String> attribute) throws JexException {
		initiation(attribute, true);
	}

	/**
	 * The path, date format and file name setters keep only the first non-null value. So values
	 * set before this call, as SyncServiceFileHandler does, win over the attributes, while size
	 * and count are overwritten on every call.
	 */
	public void initiation(Map<String, String> attribute, boolean createHandler) throws JexException {
		setCheckTime(System.currentTimeMillis());

		setLogSize(StringUtil.toInt(attribute.get("logSize")));
		setLogCount(StringUtil.toInt(attribute.get("logCount")));
		setFilePath(attribute.get("filePath"));
		setDateFormat(attribute.get("dateFormat"));
		setFileName(attribute.get("fileName"));
	}

	public void setFileName(String name) {
		// Only the first call has effect, and a blank name falls back to DEFAULT_FILE_NAME.
		if ( _strFileName == null ) _strFileName = StringUtil.isBlank(name) ? DEFAULT_FILE_NAME : name;
	}

	public String getFileName() {
		if ( _strFileName == null ) return DEFAULT_FILE_NAME;
		return _strFileName;
	}

	public String getDateFormat() {
		return _strDateFormat;
	}

	protected void setDateFormat(String format) {
		// A null format leaves the field unset, so a later call can still set it. Date-based files
		// are used only for a non-blank format.
		if ( _strDateFormat == null ) {
			_strDateFormat = format;
			_bDateFormat = !StringUtil.isBlank(format);
		}
	}

	public boolean isDateFormat() {
		return _bDateFormat;
	}

	protected void setFilePath(String path) {
		if ( _strPath == null ) _strPath = path;
	}

	public String getFilePath() {
		return _strPath;
	}

	protected void setLogCount(int count) {
		_nLogCount = count;
	}

	public int getLogCount() {
		return _nLogCount;
	}

	protected void setLogSize(int size) {
		_nLogSize = size;
	}

	public int getLogSize() {
		return _nLogSize;
	}

	public String getCreateDay() {
		return _strCreateDay;
	}

	protected void setCreateDay(String day) {
		_strCreateDay = day;
	}

	protected void setCheckTime(long time) {
		_lCheckTime = time;
	}

	public long getCheckTime() {
		return _lCheckTime;
	}

	protected FileHandler createHandler(String fileName, String path, int logSize, int logCount) {
		try {
			// The directory is the path plus the log namespace when one is set. Both slash kinds
			// are normalized to the platform separator, and the directory is created if it is
			// missing.
			String strFileName = path + File.separator;
			if ( !StringUtil.isBlank(getLogNameSpace()) ) strFileName += getLogNameSpace() + File.separator;
			strFileName = strFileName.replace('\\', File.separatorChar);
			strFileName = strFileName.replace('/', File.separatorChar);

			File dir = new File(strFileName);
			if ( !dir.exists() ) dir.mkdirs();

			FileHandler handler = null;
			// A positive size gives rotating files. For example, logSize 5 and logCount 0 give the
			// pattern fileName.%g.log, a limit of 5 * 1024 * 1024 = 5242880 bytes and Math.max(0,
			// 1) = 1 file. Otherwise a single fileName.log is opened for appending.
			if ( logSize > 0 ) {
				strFileName += fileName + ".%g.log";
				handler = new FileHandler(strFileName, (logSize * 1024 * 1024), Math.max(logCount, 1), true);
			} else {
				strFileName += fileName + ".log";
				handler = new FileHandler(strFileName, true);
			}

			// 저장값 RESTORE
			if ( getFormatter() != null ) {
				handler.setFormatter(getFormatter());
			}

			if ( getEncoding() != null ) {
				handler.setEncoding(getEncoding());
			}

			if ( getErrorManager() != null ) {
				handler.setErrorManager(getErrorManager());
			}

			if ( getFilter() != null ) {
				handler.setFilter(getFilter());
			}

			return handler;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a directory or file error, reaches the publishing caller as an
			// unchecked exception.
			throw new RuntimeException("JEXS1000001", e);
		}
	}

	@Override
	public void close() throws SecurityException {
		// Closing before any record has been published does nothing, since no file handler exists
		// yet.
		if ( _handler != null ) _handler.close();
	}

	@Override
	public void flush() {
		if ( _handler != null ) _handler.flush();
	}

	@Override
	public void publish(LogRecord record) {
		checkDate();

		getFileHandler().publish(record);
	}

	protected void checkDate() {
		if ( _handler == null ) return;

		if ( isDateFormat() ) {
			// The date is rechecked at most once per 350000 ms (5 minutes 50 seconds). The second
			// comparison under the lock keeps concurrent callers from replacing the handler twice
			// for one date change.
			if ( (System.currentTimeMillis() - getCheckTime()) > 350000 ) {
				setCheckTime(System.currentTimeMillis());
				String strDate = DateTime.getInstance().getSysDate(getDateFormat());

				if ( !strDate.equals(getCreateDay()) ) {
					synchronized ( this ) {
						if ( !strDate.equals(getCreateDay()) ) {
							_handler = updateFileHandler(_handler);
						}
					}
				}
			}
		}
	}

	@Override
	public void setFormatter(Formatter newFormatter) throws SecurityException {
		super.setFormatter(newFormatter);

		// Each setting is stored here and pushed to the live handler, so createHandler can reapply
		// it after a file switch.
		if ( _handler != null ) _handler.setFormatter(newFormatter);
	}

	@Override
	public void setEncoding(String encoding) throws SecurityException, UnsupportedEncodingException {
		_strEncoding = encoding;

		if ( _handler != null ) _handler.setEncoding(encoding);
	}

	@Override
	public String getEncoding() {
		return _strEncoding;
	}

	@Override
	public void setFilter(Filter newFilter) throws SecurityException {
		_filter = newFilter;

		if ( _handler != null ) _handler.setFilter(newFilter);
	}

	@Override
	public Filter getFilter() {
		return _filter;
	}

	@Override
	public void setErrorManager(ErrorManager em) {
		_errorMessage = em;

		if ( _handler != null ) _handler.setErrorManager(em);
	}

	@Override
	public ErrorManager getErrorManager() {
		return _errorMessage;
	}

	@Override
	public void setLevel(Level newLevel) throws SecurityException {
		// The level is kept only in this object and is not passed to the file handler.
		_level = newLevel;
	}

	@Override
	public Level getLevel() {
		return _level;
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		// Returns false until the first file handler has been created.
		return _handler != null ? _handler.isLoggable(record) : false;
	}
}
