/*
 * Watches files for changes in size or modification time and calls a listener for each change,
 * using one shared instance and one daemon thread. addFile records each file's current size and
 * time as a baseline, appends it to a shared list, and starts the thread if none is running. The
 * thread wakes about once a second and checks a snapshot of the list. When the list empties or the
 * context is destroyed, stopTimer swaps in a fresh list and drops the thread, so a later addFile
 * starts a new one.
 */
package jex.file;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import jex.IContextListener;
import jex.JexContextManager;
import jex.log.JexLogFactory;
import jex.log.JexLogger;

public class FileMonitor implements Runnable {
    private static JexLogger LOG = JexLogFactory.getLogger(FileMonitor.class);

    private static FileMonitor _instance = new FileMonitor();

    private List<JexFileMonitorInfo> _listMonitorInfo = new Vector<JexFileMonitorInfo>();

    private Thread _timer = null;

    /**
     * One watched file, with its listener, the last seen size and modification time, and the check
     * interval in milliseconds.
     */
    class JexFileMonitorInfo {
        private FileMonitorListener _listener = null;

        private File _fileCheckFile = null;

        /**
         * A value of -1 means no baseline yet; it stays so while the file is missing, so the first
         * check after the file appears reports a change.
         */
        private long _lFileSize = -1;

        private long _lLastModified = -1;

        private long _lLastCheckTime = 0;

        private int _lCheckTime = 30;

        JexFileMonitorInfo(FileMonitorListener listener, String file, int time) {
            this(listener, new File(file), time);
        }

        JexFileMonitorInfo(FileMonitorListener listener, File file, int time) {
            _listener = listener;
            _fileCheckFile = file;
            // Runs before _lCheckTime is set, so the default of 30 applies; with _lLastCheckTime
            // at 0 the interval test passes, and the current size and time become the baseline
            // without notifying the listener.
            checkFile(false);
            // Converts seconds to milliseconds; for example, the default 30 gives 30000.
            _lCheckTime = time * 1000;
        }

        public int getCheckTime() {
            return _lCheckTime;
        }

        void checkFile(boolean call) {
            // A missing file is skipped and its last baseline is kept.
            if (!_fileCheckFile.exists()) {
                return;
            }

            if ((System.currentTimeMillis() - _lLastCheckTime) < _lCheckTime) {
                return;
            }

            // A different length or a different timestamp counts as a change; both are stored
            // before the callback, so the same state is not reported again.
            if (_fileCheckFile.length() != _lFileSize || (_fileCheckFile.lastModified() != _lLastModified)) {
                _lFileSize = _fileCheckFile.length();
                _lLastModified = _fileCheckFile.lastModified();
                if (call) {
                    try {
                        _listener.changeFile(_fileCheckFile);
                    } catch (Throwable t) {
                        if (LOG.isError()) {
                            LOG.error(t);
                        }
                    }
                }
            }
        }
    }

    FileMonitor() {
        // Hooks context shutdown so the thread stops and all registrations are dropped.
        JexContextManager.addContextListener(new IContextListener() {

            public void contextInitialized() {
            }

            public void contextDestroyed() {
                if (_timer != null) {
                    try {
                        _timer.interrupt();
                    } catch (Throwable ie) {
                    }
                }
                try {
                    getMonitorList().clear();
                } catch (Throwable t) {
                }
                stopTimer();
            }
        });
    }

    public static void addFile(FileMonitorListener listener, String file) {
        addFile(listener, file, 30);
    }

    public static void addFile(FileMonitorListener listener, File file) {
        addFile(listener, file, 30);
    }

    public static void addFile(FileMonitorListener listener, String file, int time) {
        Objects.requireNonNull(listener);
        Objects.requireNonNull(file);
        _instance.addFileImpl(listener, file, time);
    }

    public static void addFile(FileMonitorListener listener, File file, int time) {
        Objects.requireNonNull(listener);
        Objects.requireNonNull(file);
        _instance.addFileImpl(listener, file, time);
    }

    public static void removeFile(FileMonitorListener listener) {
        Objects.requireNonNull(listener);
        _instance.removeFileImpl(listener);
    }

    private synchronized void removeFileImpl(FileMonitorListener listener) {
        if (getMonitorList().size() < 1) {
            return;
        }

        // Matches by identity and removes only the first entry for this listener; the break ends
        // the loop right after the removal.
        for (JexFileMonitorInfo info : getMonitorList()) {
            if (info._listener == listener) {
                getMonitorList().remove(info);
                break;
            }
        }
    }

    private synchronized void addFileImpl(FileMonitorListener listener, String file, int time) {
        addFileImpl(listener, new File(file), time);
    }

    private synchronized void addFileImpl(FileMonitorListener listener, File file, int time) {
        getMonitorList().add(new JexFileMonitorInfo(listener, file, time));
        // Only one thread is started, and later registrations share it.
        if (_timer == null) {
            _timer = new Thread(JexContextManager.getJexThreadGroup(), this, "[JEX]JexFileMonitor Thread");
            _timer.setDaemon(true);
            _timer.start();
        }
    }

    public void run() {
        try {
            while (_timer != null && !_timer.isInterrupted()) {
                synchronized (this) {
                    // An empty list ends the thread, and the finally block resets the state.
                    if (_timer == null || getMonitorList().size() < 1) {
                        return;
                    }
                    try {
                        // Waits on this object's monitor for up to 999 ms, which gives a polling
                        // period of about one second.
                        this.wait(999);
                    } catch (Throwable e) {

                    }
                }
                // Iterates over an array copy, outside the lock, so concurrent add or remove calls
                // do not disturb the loop.
                for (JexFileMonitorInfo info : getMonitorList().toArray(new JexFileMonitorInfo[0])) {
                    try {
                        info.checkFile(true);
                    } catch (Throwable t) {
                    }
                }
            }
        } finally {
            stopTimer();
        }
    }

    private List<JexFileMonitorInfo> getMonitorList() {
        return _listMonitorInfo;
    }

    private void stopTimer() {
        // The old list is replaced before it is cleared, so later reads of the field see a fresh
        // empty list.
        List<JexFileMonitorInfo> listTmp = _listMonitorInfo;
        _listMonitorInfo = new Vector<JexFileMonitorInfo>();
        listTmp.clear();
        listTmp = null;

        if (_timer != null) {
            _timer.interrupt();
        }
        // Cleared so that addFileImpl starts a new thread on the next registration.
        _timer = null;

    }
}
