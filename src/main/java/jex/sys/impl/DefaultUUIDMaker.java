/*
 * Builds transaction IDs by joining the system time, a system code, system and WAS numbers from
 * properties, a formatted sequence value and a test code. The sequence comes from SequenceManager
 * under the key "UUID" when one is registered. Otherwise an in-memory sequence is created once in
 * the constructor and reused by every call on that instance.
 */
package jex.sys.impl;

import jex.sys.IUUIDMaker;
import jex.sys.JexSystem;
import jex.util.date.DateTime;
import jex.util.seq.Sequence;
import jex.util.seq.SequenceManager;
import jex.util.seq.impl.SeqForMemory;

public class DefaultUUIDMaker implements IUUIDMaker {
    private static final String KEY_JEX_UUID_SEQ = "UUID";

    /** UUID 채번 Sequence */
    private Sequence _seqUuid = null;

    public DefaultUUIDMaker() {
        try {
            // Any failure while looking up the shared sequence is swallowed, so construction falls
            // through to the in-memory fallback.
            if (SequenceManager.hasSeq(KEY_JEX_UUID_SEQ)) _seqUuid = SequenceManager.getSeq(KEY_JEX_UUID_SEQ);
        } catch (Throwable t) {}

        // The fallback belongs to this instance, so two DefaultUUIDMaker objects without a
        // registered sequence count independently.
        if (_seqUuid == null) _seqUuid = new SeqForMemory(KEY_JEX_UUID_SEQ, "memory", 6, -1, 1, null);
    }

    /** UUID 생성 - 시스템 구분값은 설정값 사용 */
    public String makeUUID() {
        // Without a DPTR_SYS_DV property the system code "XX" is used.
        return makeUUID(JexSystem.getProperty("DPTR_SYS_DV", "XX"));
    }
    
    /**
     * UUID 생성 - 구분값 입력
     * 
     * @param sysDv 시스템 구분
     * @return UUID
     */
    @Override
    public String makeUUID(String sysDv) {
        // 거래고유번호
        // 1. 요청일시
        // 2. 시스템구분
        // 3. 시스템일련번호+WAS번호+일련번호
        // 4. 테스트구분
        StringBuilder sb = new StringBuilder();

        // 1. 요청일시
        sb.append(DateTime.getInstance().getSysDate("yyyymmddhh24miss"));
        // 2. 시스템구분
        sb.append(sysDv);
        // 3. 시스템일련번호+WAS번호+일련번호
        sb.append(JexSystem.getProperty("SYS_SEQ_NO", "00"));
        sb.append(JexSystem.getProperty("WAS_NO", "00"));
        sb.append(getSequence().getSeqFormat());
        // 4. 테스트 구분
        sb.append(JexSystem.getProperty("TSTCL_DV", "DEVL"));
        // With all defaults and sysDv "XX" the result is the timestamp, then "XX0000", then the
        // formatted sequence, then "DEVL".
        return sb.toString();
    }

    private Sequence getSequence() {
        return _seqUuid;
    }

}
