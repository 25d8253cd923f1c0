package jex.resource.cci.imo.parser;

import java.io.IOException;

import jex.data.JexDataList;
import jex.data.impl.imo.JexDataIMO;
import jex.enums.JexIOType;

/**
 * 메시지에 대한 파서 인터팩스.
 */
public interface IJexParser
{
    public void setJexPaserConfig(JexParserConfig parserConfig);

    public JexParserConfig getJexParserConfig();

    /**
     * 송신 메시지를 만든다.
     */
    public byte[] makeBytes(JexDataIMO data) throws IOException;

    /**
     * Server 수신시 메시지를 JexData 타입으로 변환한다.
     */
    public void makeJexData(JexDataIMO data, byte[] bytes) throws IOException;

    /**
     * 수신 메시지를 JexData 목록으로 변환한다.
     */
    public void makeJexDataList(JexDataList<JexDataIMO> datas, String strMsgType, JexIOType ariesIOType, byte[] bytes)
            throws IOException;
}
