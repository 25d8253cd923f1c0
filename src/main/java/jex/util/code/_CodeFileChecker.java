/*
 * Runs one background thread that watches code files registered by file-based code managers. It
 * tells a manager to reload when one of its files disappears, its modification time changes, or
 * the number of entries in the watched folder changes. The thread is created and started on the
 * first addFile call. After a reload, the manager and its file list are dropped from the pool, so
 * watching resumes only when files are registered again.
 */
package jex.util.code;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexThread;

/**
 * <code>_CodeFileChecker</code> <br>
 * This object periodically checks registered code files and reloads the manager when they change
 * 
 */
public class _CodeFileChecker extends JexThread {

	private static _CodeFileChecker _instance = null;

	protected static synchronized void addFile(DefaultCodeManagerForFile manager, File file) {

		if (_instance == null)
			_instance = new _CodeFileChecker();

		_instance.addFileImpl(manager, file);
	}

	private static JexLogger LOG = JexLogFactory.getLogger(_CodeFileChecker.class);

	/**
	 * Maps each manager to its watched files and to the lastModified time recorded when each file
	 * was added.
	 */
	private Map<DefaultCodeManagerForFile, Map<File, Long>> _pool = new Hashtable<DefaultCodeManagerForFile, Map<File, Long>>();

	protected _CodeFileChecker() {

		super("CodeFileChecker");

		start();
	}

	private synchronized void addFileImpl(DefaultCodeManagerForFile manager, File file) {

		Map<File, Long> map = _pool.get(manager);
		if (map == null) {
			map = new Hashtable<File, Long>();
			_pool.put(manager, map);
		}

		map.put(file, file.lastModified());
	}

	@Override
	public void run() {

		File path = null;
		File[] files = null, checkFiles;
		Map<File, Long> map = null;
		Iterator<DefaultCodeManagerForFile> ite = null;
		Long lTime;

		while (isRunThread()) {

			try {
				ite = _pool.keySet().iterator();

				while ((ite != null) && (ite.hasNext())) {

					DefaultCodeManagerForFile manager = ite.next();

					map = _pool.get(manager);

					path = null;
					files = new File[map.keySet().size()];
					map.keySet().toArray(files);
					checkFiles = files;

					for (File file : checkFiles) {

						if (!file.exists()) {

							reload(ite, map, manager);
							break;
						}

						if ((path == null) || (file.isDirectory())) {
							// 같은 폴더에 다른 파일들이 생기거나 삭제될 경우
							path = file.getParentFile();
							// Only entry counts are compared. A folder with 3 entries and 3
							// registered files passes, while a 4th file appearing gives 4 against
							// 3 and triggers a reload. A parent that cannot be listed yields null
							// and also reloads.
							if (isCreateNewFile(path.listFiles(), files)) {
								reload(ite, map, manager);
								break;
							}
						}

						lTime = map.get(file);
						// Any difference from the recorded time, earlier or later, counts as a
						// change.
						if (file.lastModified() != lTime) {
							reload(ite, map, manager);
							break;
						}
					}
				} // end of while

			} catch (Throwable t) {
				LOG.error("FileCheck error:: ", isInterrupted(), ":", t);
			}

			// The thread waits 5 seconds between passes while managers are registered and 10
			// seconds otherwise. An interrupt during the wait ends run.
			synchronized (this) {
				try {
					if (_pool.size() > 0)
						wait(5000L);
					else
						wait(10000L);
				} catch (InterruptedException ie) {
					return;
				} catch (Throwable t) {
					LOG.error("Interrupted :: ", isInterrupted(), ":", t);
				}
			}
		}
	}

	private void reload(Iterator<DefaultCodeManagerForFile> ite, Map<File, Long> map, DefaultCodeManagerForFile manager) {

		// Removing through the pool's iterator drops the manager while the pass is still walking
		// the key set.
		if (ite != null) {
			try {
				ite.remove();
			} catch (Throwable e) {
			}
		}

		if (map != null) {
			try {
				map.clear();
			} catch (Throwable e) {
			}
		}

		if (manager != null) {
			try {
				manager.reload();
			} catch (Throwable e) {
			}
		}
	}

	private boolean isCreateNewFile(File[] newFiles, File[] oldFiles) {

		if ((newFiles == null) || (oldFiles == null) || (newFiles.length != oldFiles.length))
			return true;

		return false;
	}
}
