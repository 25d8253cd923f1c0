/*
 * Data types, each naming its JexServiceType by overriding getServiceType; UNKNOWN has no body and
 * keeps the default.
 */
package jex.enums;

public enum JexDataType {

    SVC {
        @Override
        public JexServiceType getServiceType() { return JexServiceType.SVC; }
    }
    , WSVC {
        @Override
        public JexServiceType getServiceType() { return JexServiceType.WSVC; }
    }
    , BCS {
        @Override
        public JexServiceType getServiceType() { return JexServiceType.BCS; }
    }
    , IDO {
        @Override
        public JexServiceType getServiceType() { return JexServiceType.IDO; }
    }
    , IMO {
        @Override
        public JexServiceType getServiceType() { return JexServiceType.IMO; }
    }
    , CMO {
        @Override
        public JexServiceType getServiceType() { return JexServiceType.CMO; }
    }
    , BAT {
        // BAT maps to BATCH, whose getDataType gives BAT back, so this pair round-trips.
        @Override
        public JexServiceType getServiceType() { return JexServiceType.BATCH; }
    }
    , UNKNOWN;

    /**
     * Default reached only through UNKNOWN, since every other constant overrides it.
     */
    public JexServiceType getServiceType() { return JexServiceType.UNKNOWN; }

}
