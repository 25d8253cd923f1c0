/*
 * Serializable enum of three transaction types: CONTAINER, BATCH and USER.
 */
package jex.enums;

import java.io.Serializable;

public enum JexTransactionType implements Serializable {

    CONTAINER, BATCH, USER;

}
