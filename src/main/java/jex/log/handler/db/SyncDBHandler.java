/*
 * Writes each DBLogRecord to the database at once on the calling thread over a connection opened
 * lazily and reused. When execution throws, the record is tagged with the error, its JSON is
 * written to an optional backup logger, and the connection is closed so the next publish opens a
 * new one.
 */
package jex.log.handler.db;

import java.util.Map;
import java.util.logging.LogRecord;

import jex.data.impl.ido.JexDataIDO;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.item.DataItemForIDO;
import jex.data.loader.JexDataCreator;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.LogHandler;
import jex.resource.cci.JexConnection;
import jex.resource.cci.SystemConnectionManager;
import jex.util.DomainUtil;
import jex.util.JexUtil;

/**
 * <p>Title: SyncDBHandler</p>
 * <p>Description: </p>
 */

public class SyncDBHandler extends LogHandler {

    /**
     * Set only when the "backupHandler" attribute is present; without it, failed records are only
     * printed as a stack trace.
     */
    private JexLogger _backupLogger = null;
    private JexConnection _con = null;
    private Map<String, String> _attribute = null;

    @Override
    public void initiation(Map<String, String> attribute) throws JexException {
        this._attribute = attribute;

        String strBackupHandler = attribute.get("backupHandler");
        if(strBackupHandler != null) {
            this._backupLogger = JexLogFactory.getLogger(strBackupHandler, this);
        }
    }

    protected JexLogger getBackupLogger() {
        return this._backupLogger;
    }

    protected Map<String, String> getAttribute() {
        return this._attribute;
    }

    /**
     * Reused across publish calls until close() sets it back to null.
     */
    private JexConnection getConnectin() {
        if (this._con == null) {
            this._con = SystemConnectionManager.createSystemIDOConnection();
        }

        return this._con;
    }

    /**
     * 종료시 처리한다.
     */
    @Override
    public void close() throws SecurityException {
        try {
            // If no connection was ever opened, the resulting NullPointerException is swallowed
            // and _con stays null.
            this._con.close();
        } catch (Exception e) {
        }
        this._con = null;
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord logRecord) {
        // Records that are not DBLogRecord throw ClassCastException here, before toJexData's own
        // type check can return null.
        JexDataIDO data = this.toJexData((DBLogRecord) logRecord);
        try {
            // The returned result is ignored; only thrown exceptions reach the backup logger.
            this.getConnectin().execute(data);
        } catch (Throwable t) {
            t.printStackTrace();
            if (this.getBackupLogger() != null) {
                DomainUtil.setErrorData(data, null, null, t);
                String json = DomainUtil.toJSONString(data);
                this.getBackupLogger().info(json);
            }
            this.close();
        }
    }

    /**
     * to JexData
     * @param record LogRecord
     * @return JexDataIDO
     */
    protected JexDataIDO toJexData(LogRecord record) {
        if (!(record instanceof DBLogRecord)) {
            return null;
        }

        DBLogRecord logRecord = (DBLogRecord) record;
        // A ready IDO takes precedence, and any attributes on the record are ignored.
        if (logRecord.getIDO() != null) {
            return (JexDataIDO) logRecord.getIDO();
        }
        
        DataItemForIDO item = null;
        // Fills each item of the named IDO from the attribute with the same id, skipping values
        // that JexUtil.isNull rejects.
        JexDataInIDO data = JexDataCreator.createIDOData(logRecord.getIDOName());
        int nMax = data._getItemSize();
        for (int i = 0; i < nMax; i++) {
            item = data._getDataItem(i);
            Object obj = logRecord.getAttribute(item.getId());
            if (!JexUtil.isNull(obj)) {
                DomainUtil.setValue(data, item, obj);
            }
        }

        return data;
    }
}
