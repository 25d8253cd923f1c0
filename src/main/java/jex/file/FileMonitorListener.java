/*
 * Callback that receives the File a file monitor reports as changed.
 */
package jex.file;

import java.io.File;

public interface FileMonitorListener {
    public void changeFile(File file);
}
