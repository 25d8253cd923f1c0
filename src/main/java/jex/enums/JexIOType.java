/*
 * Input/output directions, each giving its reverse: INPUT and OUTPUT swap, while COMMON and HYBRID
 * map to themselves.
 */
package jex.enums;

public enum JexIOType {

    INPUT {
        @Override
        public JexIOType getReverseIOType() {
            return OUTPUT;
        }
    }
    , OUTPUT {
        @Override
        public JexIOType getReverseIOType() {
            return INPUT;
        }
    }
    , COMMON {
        @Override
        public JexIOType getReverseIOType() {
            return COMMON;
        }
    }
    , HYBRID {
        @Override
        public JexIOType getReverseIOType() {
            return HYBRID;
        }
    };

    /**
     * No constant reaches this null result, because all four override it.
     */
    public JexIOType getReverseIOType() {
        return null;
    }

}
