package jex.resource.net.socket.util;

/**
 * <pre>
 * <b>SocketUtil</b>
 * 소켓 유틸리티 
 */
public class SocketUtil {
}
