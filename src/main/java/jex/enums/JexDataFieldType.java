/*
 * Kinds of data fields, with a parser that maps text names onto them.
 */
package jex.enums;

public enum JexDataFieldType {

    FIELD
    , BYTE
    , DATA
    , COMMON
    , RECORD
    , MATCH
    , MATCH_FIELD
    , FILE
    , DUMMY;

    /**
     * Matching ignores case, and both "group" and "data" give DATA; null or any unmatched text,
     * "match_field" included, falls back to FIELD, so this never returns MATCH_FIELD.
     */
    public static JexDataFieldType parse(String dataFieldType) {
        if ("field".equalsIgnoreCase(dataFieldType)) return FIELD;
        else if ("record".equalsIgnoreCase(dataFieldType)) return RECORD;
        else if ("byte".equalsIgnoreCase(dataFieldType)) return BYTE;
        else if ("common".equalsIgnoreCase(dataFieldType)) return COMMON;
        else if ("group".equalsIgnoreCase(dataFieldType)) return DATA;
        else if ("data".equalsIgnoreCase(dataFieldType)) return DATA;
        else if ("file".equalsIgnoreCase(dataFieldType)) return FILE;
        else if ("match".equalsIgnoreCase(dataFieldType)) return MATCH;
        else if ("dummy".equalsIgnoreCase(dataFieldType)) return DUMMY;
        else return FIELD;
    }

}
