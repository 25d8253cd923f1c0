/*
 * Enum listing six resource kinds, declared Serializable.
 */
package jex.enums;

import java.io.Serializable;

public enum JexResourceType implements Serializable {

    FILE, NET, BIZ, DATABASE, STREAM, ETC;

}
