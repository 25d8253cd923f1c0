/*
 * Log record at level FINER that carries either a ready IDO data object or an IDO name plus an
 * attribute map, which SyncDBHandler.toJexData turns into IDO data. The message text is built only
 * when first requested.
 */
package jex.log.handler.db;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import jex.data.JexData;
import jex.util.DomainUtil;

/**
 * <p>Title: DBLogRecord</p>
 * <p>Description: </p>
 */

public class DBLogRecord extends LogRecord {

    private static final long serialVersionUID = -7276425967139498992L;

    private Map<String, Object> _attribute = new HashMap<String, Object>();
    private String _strIDOName = null;
    private JexData _ido = null;
    /**
     * Set only by an explicit setMessage call; the message that getMessage builds goes through
     * super.setMessage and leaves this flag false.
     */
    private boolean _bInitMessage = false;

    /**
     * constructor
     */
    public DBLogRecord(String idoName, JexData ido) {
        // Passes a null message so that getMessage builds the text on demand.
        super(Level.FINER, null);
        this._strIDOName = idoName;
        this._ido = ido;
    }

    /**
     * @return the _bInitMessage
     */
    public boolean isInitMessage() {
        return this._bInitMessage;
    }

    /*
     * (non-Javadoc)
     * @see java.util.logging.LogRecord#setMessage(java.lang.String)
     */
    @Override
    public void setMessage(String message) {
        super.setMessage(message);
        this._bInitMessage = true;
    }

    /*
     * (non-Javadoc)
     * @see java.util.logging.LogRecord#getMessage()
     */
    @Override
    public String getMessage() {
        if(super.getMessage() == null) {
            // Prefers the IDO as JSON and otherwise uses the attribute map's toString. The result
            // is stored in the superclass, so attributes added later do not change the message.
            super.setMessage(this._ido != null ? DomainUtil.toJSONString(this._ido) : (this._attribute != null ? this._attribute.toString() : ""));
        }

        return super.getMessage();
    }

    /**
     * @param key
     * @param obj
     */
    public void setAttribute(String key, Object obj) {
        if (this._attribute == null) {
            this._attribute = new HashMap<String, Object>();
        }

        this._attribute.put(key, obj);
    }

    /**
     * @param key
     * @return
     */
    public Object getAttribute(String key) {
        return this._attribute != null ? this._attribute.get(key) : null;
    }
    
    /**
     * @return key-set
     */
    public Set<String> getAttributeKeys() {
        // Returns the map's own key set rather than a copy, so removing keys from it changes the
        // record's attributes.
        return this._attribute != null ? this._attribute.keySet() : null;
    }

    /**
     * @return the _ido
     */
    public JexData getIDO() {
        return this._ido;
    }

    /**
     * @return the _strIDOName
     */
    public String getIDOName() {
        return this._strIDOName;
    }

}
