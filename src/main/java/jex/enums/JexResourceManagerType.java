/*
 * Enum distinguishing a ROOT resource manager from a SUB one.
 */
package jex.enums;

import java.io.Serializable;

public enum JexResourceManagerType implements Serializable {

    ROOT,
    SUB;

}
