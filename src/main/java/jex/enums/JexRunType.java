/*
 * Serializable enum of thirteen run types, several of them variants of IDO and IMO.
 */
package jex.enums;

import java.io.Serializable;

public enum JexRunType implements Serializable {

    SERVICE, ACTION, VIEWER, TASK
    , BCS
    , CCS
    , IDO, IDO_BATCH, IDO_CONNECTION
    , IMO, IMO_CONNECTION
    , API
    , ETC;

}
