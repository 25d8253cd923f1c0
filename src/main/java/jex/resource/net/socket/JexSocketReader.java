package jex.resource.net.socket;

import jex.util.io.Reader;

/**
 * Socket 수신 데이터를 읽는 Reader
 */
public interface JexSocketReader extends Reader {
}
