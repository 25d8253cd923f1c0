/*
 * Service types, each naming its JexDataType through getDataType, the reverse of
 * JexDataType.getServiceType. Both BATCH and BAT map to JexDataType.BAT, which maps back only to
 * BATCH, so BAT comes back as BATCH after a round trip.
 */
package jex.enums;

public enum JexServiceType {

    SVC {
        @Override
        public JexDataType getDataType() { return JexDataType.SVC; }
    }
    , WSVC {
        @Override
        public JexDataType getDataType() { return JexDataType.WSVC; }
    }
    , IDO {
        @Override
        public JexDataType getDataType() { return JexDataType.IDO; }
    }
    , IMO {
        @Override
        public JexDataType getDataType() { return JexDataType.IMO; }
    }
    , CMO {
        @Override
        public JexDataType getDataType() { return JexDataType.CMO; }
    }
    , BCS {
        @Override
        public JexDataType getDataType() { return JexDataType.BCS; }
    }
    , BATCH {
        @Override
        public JexDataType getDataType() { return JexDataType.BAT; }
    }
    , BAT {
        @Override
        public JexDataType getDataType() { return JexDataType.BAT; }
    }
    , UNKNOWN {
        @Override
        public JexDataType getDataType() { return JexDataType.UNKNOWN; }
    };


    /**
     * Never reached by the constants shown, since each one overrides it.
     */
    public JexDataType getDataType() { return JexDataType.UNKNOWN; }
}
