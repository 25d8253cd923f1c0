/*
 * Loads the sequences defined under the "sequence" configuration key once, when the class is
 * initialized, and serves them by ID. The private constructor of the eagerly created single
 * instance runs initiation. For each entry it reads type, length, resource, max and startSeq,
 * picks a Sequence subclass by type and, for the dbnf types, also by the vander attribute, then
 * stores the result in the pool. Entries with a blank or unknown type or a blank length are logged
 * as fatal and skipped. After loading, getSeq and hasSeq only read the pool.
 */
package jex.util.seq;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;
import jex.util.seq.impl.SeqForDBFunction;
import jex.util.seq.impl.SeqForDBInfomix;
import jex.util.seq.impl.SeqForDBNotFunction;
import jex.util.seq.impl.SeqForDBNotFunctionDB2;
import jex.util.seq.impl.SeqForFile;
import jex.util.seq.impl.SeqForMemory;

public class SequenceManager {

    /** Log */
    private static JexLogger LOG = JexLogFactory.getLogger(SequenceManager.class);

    /** Sequence */
    private static String KEY_JEX_SEQUENCE = "sequence";

    /** Instance */
    private static SequenceManager _instance = new SequenceManager();

    /** Sequence Pool */
    private Map<String, Sequence> _pool = new HashMap<String, Sequence>();

    /***********************************************************************************************
     * JexSequenceManager 생성자
     **********************************************************************************************/
    private SequenceManager() {
        initiation();
    }

    /***********************************************************************************************
     * 초기화 작업
     **********************************************************************************************/
    private void initiation() {
        List<String> list = JexSystemConfig.keys(KEY_JEX_SEQUENCE);

        // With no configured sequences the pool stays empty and every getSeq call throws.
        if (list == null) { return; }

        Iterator<String> ite = list.iterator();

        String strKey = null;
        String strLength = null;
        String strMax = null;
        String strType = null;
        String strVander = null;
        String strResouce = null;
        String strStartSeq = null;
        int nCount = 0;

        Sequence seq = null;

        if (LOG.isDebug() && !ite.hasNext()) {
            LOG.debug("JexSequenceManager :: " + "정의된 Seq 가 없습니다.");
        }

        while (ite.hasNext()) {
            strKey = ite.next();

            // The "sql" child holds the SQL definitions that SeqForDBFunction reads by sqlId, so
            // it is not built as a sequence.
            if ("sql".equals(strKey)) continue;

            // Counts only entries that are not the sql block, and that count is the position shown
            // in the fatal messages.
            nCount++;

            // Each setting is looked up under the path sequence/<key>, and the whole attribute map
            // is also handed to the sequence.
            strType = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "type");
            strVander = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "vander");

            if (LOG.isDebug()) {
                LOG.debug(new StringBuilder("JexSequenceManager :: ").append(strKey).append("::").append(strType).toString());
            }

            if (StringUtil.isBlank(strType)) {
                LOG.fatal(new StringBuilder(String.valueOf(nCount)).append(" 번째 Sequence 정보에 type 이 선언되지 않았습니다.").toString());
                continue;
            }

            strLength = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "length");

            if (StringUtil.isBlank(strLength)) {
                LOG.fatal(new StringBuilder(String.valueOf(nCount)).append(" 번째 Sequence 정보에 length 가 선언되지 않았습니다.").toString());
                continue;
            }

            strResouce = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "resource");
            strMax = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "max");
            strStartSeq = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "startSeq");

            Map<String, String> att = JexSystemConfig.getAttributes(KEY_JEX_SEQUENCE + "/" + strKey);

            if ("memory".equalsIgnoreCase(strType)) {
                // The start number is read with 1 as the fallback argument; the Sequence
                // constructor also raises anything below 1 to 1.
                seq = new SeqForMemory(strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax), StringUtil.toInt(strStartSeq, 1), att);
            }
            else if ("file".equalsIgnoreCase(strType)) {
                seq = new SeqForFile(strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax), StringUtil.toInt(strStartSeq, 1), att);
            }
            else if ("database".equalsIgnoreCase(strType) || "db".equalsIgnoreCase(strType)) {
                // The database/db and databasesequence/dbseq types both build the same
                // SeqForDBFunction class.
                seq = new SeqForDBFunction(strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax), StringUtil.toInt(strStartSeq, 1), att);
            }
            else if ("databasenf".equalsIgnoreCase(strType) || "dbnf".equalsIgnoreCase(strType)) {
                // For the dbnf types the vander attribute picks the class: infomix and db2 each
                // get their own, and any other value or none gets the generic one.
                if ("infomix".equalsIgnoreCase(strVander)) {
                    seq = new SeqForDBInfomix(strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax), StringUtil.toInt(strStartSeq, 1), att);
                }
                else if ("db2".equalsIgnoreCase(strVander)) {
                    seq = new SeqForDBNotFunctionDB2(strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax), StringUtil.toInt(strStartSeq, 1), att);
                }
                else {
                    seq = new SeqForDBNotFunction(strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax), StringUtil.toInt(strStartSeq, 1), att);
                }
            }
            else if ("databasesequence".equalsIgnoreCase(strType) || "dbseq".equalsIgnoreCase(strType)) {
                seq = new SeqForDBFunction(strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax), StringUtil.toInt(strStartSeq, 1), att);
            }
            else {
                LOG.fatal(new StringBuilder(String.valueOf(nCount)).append(" 번째 Sequence 정보에 type 을 알수가 없습니다.[").append(strType).append("]").toString());
                continue;
            }

            LOG.debug(new StringBuilder("JexSequenceManager put :: ").append(seq.getId()).append("::").append(seq).toString());

            // A later entry with the same ID replaces the earlier one in the map.
            _pool.put(seq.getId(), seq);
        }

        if (LOG.isDebug()) {
            LOG.debug(new StringBuilder("JexSequenceManager :: ").append(_pool).toString());
        }
    }

    /***********************************************************************************************
     * 시퀀스 반환
     * 
     * @param id Sequence Id
     * @return 시퀀스
     **********************************************************************************************/
    public static Sequence getSeq(String id) {
        Sequence seq = _instance._pool.get(id);

        // An unknown ID raises JexResourceNotFoundException with code JEXR0000002 and the ID as
        // argument; call hasSeq first to avoid it.
        if (seq == null) { throw new JexResourceNotFoundException("JEXR0000002", id); }

        return seq;
    }

    /***********************************************************************************************
     * 시퀀스 존재 여부 확인
     * 
     * @param id Sequence Id
     * @return 시퀀스 존재 여부
     **********************************************************************************************/
    public static boolean hasSeq(String id) {

        // Checks for the ID without throwing, unlike getSeq.
        Sequence seq = _instance._pool.get(id);

        if (seq != null) { return true; }

        return false;
    }

}
