/*
 * Calls registered listeners' redepoly when the marker file jex.deploy.xml under JEX_HOME changes.
 * A single instance holds the listener list and the marker path. The first listener added starts
 * FileMonitor watching the file, which is created empty if it is missing, and removing the last
 * listener stops the watching. On each change, every listener is called in registration order, and
 * a failure in one does not stop the rest.
 */
package jex.sys;

import java.io.File;
import java.util.List;
import java.util.Vector;

import jex.JexConst;
import jex.file.FileMonitor;
import jex.file.FileMonitorListener;
import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * <pre>
 * <b>DeployManager</b> 
 * 배포관리자
 * </pre>
 */
public class DeployManager implements FileMonitorListener {
	private final static JexLogger LOG = JexLogFactory.getLogger(DeployManager.class);
	private static String KEY_CHECK_FILE = "jex.deploy.xml";
	private static DeployManager _instance = new DeployManager();
	/**
	 * changeFile copies this list to an array first, so listeners can be added or removed while a
	 * notification is in progress.
	 */
	private List<IDepolyListener> _listListener = new Vector<IDepolyListener>();
	/**
	 * Records whether this manager is registered with FileMonitor, so it is added or removed only
	 * once.
	 */
	private boolean _bCheckFile = false;
	private String _strCheckFile = null;
	private File _fileTarget = null;

	private DeployManager() {
		// JEX_HOME defaults to "./", and the absolute path is fixed once at construction.
		_strCheckFile = new File(JexConst.getProperty("JEX_HOME", "./"), KEY_CHECK_FILE).getAbsolutePath();
	}

	public static File getTargetFile() {
		return _instance.getTargetFileImpl();
	}

	private File getTargetFileImpl() {
		// The file is created and cached on first use.
		if (_fileTarget == null) {
			_fileTarget = createCheckFile(); 
		}
		
		return _fileTarget;
	}
	
	public static void addDeployListener(IDepolyListener listener) {
		_instance.addDeployListenerImpl(listener);
	}

	public static void removeDeployListener(IDepolyListener listener) {
		_instance.removeDeployListenerImpl(listener);
	}

	private synchronized void addDeployListenerImpl(IDepolyListener listener) {
		// Null listeners and listeners already in the list (by equals) are ignored.
		if (listener != null && _listListener.indexOf(listener) == -1) {
			_listListener.add(listener);
		}
		//file check 시작
		if (!_bCheckFile && _listListener.size() > 0) {
			_bCheckFile = true;
			FileMonitor.addFile(this, getTargetFile(), 5);
		}
	}

	private File createCheckFile() {
		File file = new File(_strCheckFile);
		// A missing file gets its parent directories and an empty file. A creation error is
		// ignored, and the File object is still returned.
		if (!file.exists()) {
			File parent = file.getParentFile();
			parent.mkdirs();
			try {
				file.createNewFile();
			} catch (Throwable t) {
				// ignore file create IO Exception
			}
		}
		return file;
	}

	private synchronized void removeDeployListenerImpl(IDepolyListener listener) {
		_listListener.remove(listener);
		// file check 삭제
		if (_bCheckFile && _listListener.size() < 1) {
			_bCheckFile = false;
			FileMonitor.removeFile(this);
		}
	}

	public void changeFile(File f) {
		IDepolyListener[] listeners = new IDepolyListener[_listListener.size()];
		_listListener.toArray(listeners);
		for (IDepolyListener listener : listeners) {
			if (listener != null) {
				if (LOG.isInfo()) {
					LOG.info(listener.getClass() + "::redeploy:start");
				}
				try {
					// Exceptions from a listener are swallowed, so the remaining listeners are
					// still called and the end message is still logged.
					listener.redepoly();
				} catch (Throwable t) {
					// ignore user redeploy 
				}

				if (LOG.isInfo()) {
					LOG.info(listener.getClass() + "::redeploy:end");
				}
			}
		}
	}

}
