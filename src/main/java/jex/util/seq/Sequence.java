/*
 * Holds the settings of one numbered sequence and turns raw values from a subclass into bounded,
 * fixed-width numbers. Subclasses supply the raw value through getStringSeq, with or without a sub
 * ID. getLongSeq converts that value with JexUtil.toLong and checkLong folds it under the maximum.
 * getSeq then narrows it to int, while getSeqFormat pads or trims it to the configured length. All
 * settings are fixed in the constructor and only read afterwards.
 */
package jex.util.seq;

import java.util.Map;

import jex.util.JexUtil;

/***************************************************************************************************
 * 시퀀스 정보 객체
 **************************************************************************************************/
public abstract class Sequence {
    /** 시퀀스 ID */
    private String _strId = "";

    /** 시퀀스 제공 장소 */
    private String _strResource = null;

    /** 시퀀스 Size 정보 */
    private int _nSize = 0;

    /** 시퀀스 Max 정보 */
    private int _nMax = 0;

    /** 시퀀스 시작 번호 */
    private int _nStartSeq = 1;

    /** 시퀀스 추가 정보 */
    private Map<String, String> _attribute = null;

    /***********************************************************************************************
     * JexSeqInfo 생성자
     * 
     * @param id 시퀀스 ID
     **********************************************************************************************/
    public Sequence(String id, String resource, int length, int max, int startSeq, Map<String, String> attribute) {
        _attribute = attribute;
        // The start number is never below 1: a startSeq of 0 or -5 becomes 1.
        _nStartSeq = Math.max(startSeq, _nStartSeq);
        _strId = id;
        // A negative length is stored as 0, which turns off padding and trimming in setMaskString.
        _nSize = Math.max(length, 0);
        _strResource = resource;

        // When no positive max is given, the max is derived from the length as the largest number
        // with that many digits.
        if (max < 1) {
            // A length above 9 would give ten or more nines, more than an int holds, so such
            // lengths and negative ones take Integer.MAX_VALUE directly.
            if ((length > 9) || (length < 0)) {
                _nMax = Integer.MAX_VALUE;
            }
            else {
                String MAX_VALUE = "99999999999999999999999999999999999999999999999999999999999999999999999999999999";
                // For a length of 4 this takes "9999", so the max becomes 9999.
                String strTmp = MAX_VALUE.substring(0, _nSize);

                try {
                    _nMax = (Integer.parseInt(strTmp));
                }
                catch (Exception e) {
                    _nMax = (Integer.MAX_VALUE);
                }
            }
        }
        else {
            _nMax = (max);
        }
    }

    /***********************************************************************************************
     * Resource 정보 반환
     * 
     * @return 시퀀스 제공 정보
     **********************************************************************************************/
    public String getResource() {
        return _strResource;
    }

    /***********************************************************************************************
     * Attribute 정보 반환
     * 
     * @return Attribute 정보
     **********************************************************************************************/
    public Map<String, String> getAttribute() {
        return _attribute;
    }

    /***********************************************************************************************
     * ID 반환
     * 
     * @return 시퀀스 ID
     **********************************************************************************************/
    public String getId() {
        return _strId;
    }

    /***********************************************************************************************
     * Max Value 반환
     **********************************************************************************************/
    public int getMaxValue() {
        return _nMax;
    }

    /***********************************************************************************************
     * Length 반환
     **********************************************************************************************/
    public int getLength() {
        return _nSize;
    }

    /***********************************************************************************************
     * StartSeq 반환
     **********************************************************************************************/
    public int getStartSeq() {
        return _nStartSeq;
    }

    /***********************************************************************************************
     * 시퀀스 적용 문자열 반환
     * 
     * @return 시퀀스 문자열
     **********************************************************************************************/
    public String getSeqFormat() {
        // Formats the next number, already wrapped to the max, to the configured width.
        return setMaskString(String.valueOf(getLongSeq()));
    }

    /***********************************************************************************************
     * 시퀀스 적용 문자열 반환
     * 
     * @param subId Sequence sub ID
     * @return 시퀀스 문자열
     **********************************************************************************************/
    public String getSeqFormat(String subId) {
        return setMaskString(String.valueOf(getLongSeq(subId)));
    }

    /***********************************************************************************************
     * 시퀀스 보정
     * 
     * @param seq 시퀀스
     **********************************************************************************************/
    protected String setMaskString(String seq) {
        // A length below 1 means no fixed width, so the number is returned unchanged.
        if (getLength() < 1) { return seq; }

        int nLength = seq.length();

        // Shorter numbers are left-padded with zeros: with length 4, "7" becomes "0007".
        if (nLength < getLength()) {
            StringBuilder sb = new StringBuilder();
            int nTmp = getLength() - nLength;

            for (int i = 0; i < nTmp; i++) {
                sb.append("0");
            }

            sb.append(seq);
            return sb.toString();
        }
        else if (nLength > getLength()) {
            int nTmp = nLength - getLength();
            return seq.substring(nTmp);
        }
        return seq;
    }

    /***********************************************************************************************
     * 시퀀스 번호 반환
     * 
     * @return 시퀀스 번호
     **********************************************************************************************/
    public int getSeq() {
        long lSEQ = getLongSeq();

        // Guards the narrowing cast, so a value too large for an int raises NumberFormatException
        // instead of turning into a wrong int.
        if (lSEQ > Integer.MAX_VALUE) { throw new NumberFormatException("Integer.MAX_VALUE < " + lSEQ); }

        return (int) lSEQ;
    }

    /***********************************************************************************************
     * 시퀀스 번호 반환
     * 
     * @param subId
     **********************************************************************************************/
    public int getSeq(String subId) {
        long lSEQ = getLongSeq(subId);

        if (lSEQ > Integer.MAX_VALUE) { throw new NumberFormatException("Integer.MAX_VALUE < " + lSEQ); }

        return (int) lSEQ;
    }

    /***********************************************************************************************
     * 시퀀스 번호를 Long Type 으로 반환
     * 
     * @return 시퀀스 번호
     **********************************************************************************************/
    public long getLongSeq() {
        // The subclass value passes through checkLong, so the result never exceeds getMaxValue.
        return checkLong(JexUtil.toLong(getStringSeq()));
    }

    /***********************************************************************************************
     * 시퀀스 번호를 Long Type 으로 반환
     * 
     * @param subId
     **********************************************************************************************/
    public long getLongSeq(String subId) {
        return checkLong(JexUtil.toLong(getStringSeq(subId)));
    }

    /***********************************************************************************************
     * 시퀀스가 Max을 넘지 않았는지 여부 확인
     * 
     * @param value 생성된 시퀀스 값
     * @return max을 넘기지 않은 시퀀스
     **********************************************************************************************/
    protected long checkLong(long value) {
        // Values above the max wrap around: with max 9999, 10000 gives 1 and 10005 gives 6. 19998
        // gives 0, which is replaced by 9999, so a wrapped value is never 0.
        if (value > getMaxValue()) {
            long lResult = value % getMaxValue();

            if (lResult == 0) { return getMaxValue(); }

            return lResult;
        }

        return value;
    }

    @Override
    public String toString() {
        // Builds a boxed multi-line dump of the settings, which SequenceManager writes to the
        // debug log; SeqForDBFunction appends its own block to it.
        StringBuilder result = new StringBuilder();
        result.append("========================================================================").append("\n");
        result.append("|                         SEQ                                          |").append("\n");
        result.append("========================================================================").append("\n");
        result.append("| Id        |").append(getId()).append("\n");
        result.append("| Resource  |").append(getResource()).append("\n");
        result.append("| Size      |").append(getLength()).append("\n");
        result.append("| Max       |").append(getMaxValue()).append("\n");
        result.append("| Start Seq |").append(getStartSeq()).append("\n");
        result.append("========================================================================").append("\n");
        return result.toString();
    }

    /**
     * Subclasses return the next raw sequence value as text; it is converted by JexUtil.toLong
     * before the range check.
     */
    protected abstract String getStringSeq();

    /**
     * Same as the no-argument form, but for a separate counter chosen by subId; SeqForDBFunction
     * keeps one prepared request per subId.
     */
    protected abstract String getStringSeq(String subId);

}
