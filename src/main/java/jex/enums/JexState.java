package jex.enums;

import java.io.Serializable;

public enum JexState implements Serializable {

    /**
     * An EXCEPTION state
     */
    ERROR,

    /**
     * A latent state
     */
    NOTRUN,

    /**
     * A created then stopped state
     */
    NEW,

    /**
     * An Initializing state
     */
    INIT,

    /**
     * An initialize failed state
     */
    INIT_ERROR,

    /**
     * An executing State
     */
    RUN_INIT,

    /**
     * An executable state
     */
    RUNNABLE,

    /**
     * Running entry check state
     */
    CHECK,

    /**
     * Running Error
     */
    RUN_ERROR,

    /**
     * A paused state
     */
    PAUSE,

    /**
     * A waiting state
     */
    WAITING,

    /**
     * A shutdown state
     */
    SHUTDOWN,

    /**
     * Check user of 'FinalState'
     */
    USER_CHECK,

    /**
     * Complete state
     */
    TERMINATED;


}
