package jex.util.seq.impl;

import java.util.Map;

import jex.exception.JexException;
import jex.resource.cci.JexConnection;
import jex.util.seq.impl.ido.DDummyIn;

/***************************************************************************************************
 * Infomix DB TABLE 방식으로 시퀀스를 생성한다.
 **************************************************************************************************/
public class SeqForDBInfomix extends SeqForDBNotFunction {

    /** 실행 대기 방식 */
    private DDummyIn _dummy = null;

    /***********************************************************************************************
     * 생성자
     * 
     * @param id 시퀀스 ID
     * @param length 시퀀스 길이
     * @param max 시퀀스 최대값
     **********************************************************************************************/
    public SeqForDBInfomix(String id, String resouce, int length, int max, int startSeq, Map<String, String> att) {
        super(id, resouce, length, max, startSeq, att);

        _dummy = new DDummyIn();
        _dummy._setTarget(getTarget());
        _dummy._setSQL("SET LOCK MODE TO WAIT 100");
    }

    /***********************************************************************************************
     * 시퀀스 채번 사전 작업
     * 
     * @param conn
     * @throws JexException
     **********************************************************************************************/
    @Override
    protected void preSeq(JexConnection conn) throws JexException {
        conn.execute(_dummy);
    }

    /***********************************************************************************************
     * 시퀀스 채번 사후 작업
     * 
     * @param conn
     * @throws JexException
     **********************************************************************************************/
    @Override
    protected void postSeq(JexConnection conn) throws JexException {}

}
