/*
 * Marker interface with no methods, implemented by JexNIOSocket.
 */
package jex.net.socket.nio;

public interface IJexNIOSocket
{

}
