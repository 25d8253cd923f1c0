/*
 * Transaction states, held as seven shared constants that each have an id string, an optional
 * message and a creation time in milliseconds. createState builds a new instance with an existing
 * state's id and a message. A copy made that way is a different object from the constant, so
 * states are compared with the equals overload, which matches on id.
 */
package jex.enums;

import java.io.Serializable;

public class JexTransactionState implements Serializable {

    private static final long serialVersionUID = -3421681065475184744L;
    
    /**
     * Default State
     */
    public static final JexTransactionState NEW = new JexTransactionState("NEW");

    /**
     * Initialize State
     */
    public static final JexTransactionState INIT = new JexTransactionState("INIT");

    /**
     * Runnable State
     */
    public static final JexTransactionState RUNNABLE = new JexTransactionState("RUNNABLE");

    /**
     * Outside Domain State
     */
    public static final JexTransactionState HOST = new JexTransactionState("HOST");

    /**
     * Database State
     */
    public static final JexTransactionState DATABASE = new JexTransactionState("DATABASE");

    /**
     * Complete State
     */
    public static final JexTransactionState COMPLETE = new JexTransactionState("COMPLETE");

    /**
     * Terminate State
     */
    public static final JexTransactionState TERMINATED = new JexTransactionState("TERMINATED");

    private String _strId = null;
    private String _strMessage = null;
    /**
     * Set when each instance is built: the constants carry the class-load time, and each
     * createState copy carries its own time.
     */
    private long _lCreateTime = System.currentTimeMillis();

    private JexTransactionState(String id) { this(id, null); }

    private JexTransactionState(String id, String message) {
        this._strId = id;
        this.setStateMessage(message);
    }

    public String getId() {
        return this._strId;
    }

    @Override
    public String toString() {
        return this.getId();
    }

    /**
     * Overloads rather than overrides Object.equals, so only calls with an argument typed
     * JexTransactionState match by id; equals(Object), hashCode and hash-based collections still
     * use identity.
     */
    public boolean equals(JexTransactionState state) {
        if (state != null && state.getId().equals(this.getId())) return true;
        else return false;
    }

    /**
     * Public, so calling it on one of the shared constants changes the message that every holder
     * of that constant sees.
     */
    public void setStateMessage(String message) {
        this._strMessage = message;
    }

    public String getStateMessage() {
        return this._strMessage;
    }

    public long getCreateTime() {
        return this._lCreateTime;
    }

    /**
     * A null state throws NullPointerException at getId.
     */
    public static JexTransactionState createState(JexTransactionState state, String message) {
        return new JexTransactionState(state.getId(), message);
    }

}
