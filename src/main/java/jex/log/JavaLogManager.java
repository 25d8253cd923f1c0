/*
 * A java.util.logging LogManager whose logger lookups and name listings all go to the
 * JexLogFactory singleton, with unknown names resolved through its default entry.
 */
package jex.log;

import java.util.Enumeration;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class JavaLogManager extends LogManager {

    public JavaLogManager() {
        super();
    }

    @Override
    public synchronized Logger getLogger(String name) {
        return JexLogFactory.getInstance().getLoggerInfo(name, true).getLogger();
    }

    @Override
    public synchronized Enumeration<String> getLoggerNames() {
        return JexLogFactory.getInstance().keys();
    }
}
