package jex.net.socket.nio.connector;

import java.io.IOException;

import jex.net.socket.nio.JexNIOSocket;

public interface INIOSocketConnectListener {
	public void success(JexNIOSocket nioSocket, NIOSocketConnectData data) throws IOException;		//connect success
	public void error(Throwable th, NIOSocketConnectData data);		//connect attempt failed, will be retried unless terminated
	public void faild(NIOSocketConnectData data);					//gave up after the max error count
}
