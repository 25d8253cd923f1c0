/*
 * Listens on a configured server socket and passes each incoming connection's channel to
 * IDORemoteServiceManager, which reads one request and writes the reply. The socket is created and
 * bound once, when the shared instance is built during class initialization.
 */
package jex.resource.cci.ido.remote;

import java.io.IOException;
import java.nio.channels.ByteChannel;

import jex.net.socket.nio.JexServerSocket;
import jex.net.socket.nio.JexServerSocketManager;
import jex.net.socket.nio.listener.IReadListener;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.ExceptionManager;
import jex.util.StringUtil;

public class IDORemoteServerSocket implements IReadListener
{
    private static IDORemoteServerSocket _instance = new IDORemoteServerSocket();
    
    public static IDORemoteServerSocket getInstance()
    {
        return _instance;
    }
    
    private JexServerSocket _ssocket = null;
    
    public IDORemoteServerSocket()
    {
        initiation();
    }

    /**
     * With no socketId configured under "ido/remote" this returns early, so _ssocket stays null
     * and nothing listens. A bind failure is rethrown unchecked with the id, so it surfaces when
     * the class is first loaded.
     */
    private void initiation()
    {
        String strId = JexSystemConfig.get("ido/remote", "socketId");
        
        if(StringUtil.isBlank(strId))
            return;
        
        _ssocket = JexServerSocketManager.createJexServerSocket(strId);
        _ssocket.setReadListener(this);
        try
        {
            _ssocket.bind();
        } catch (IOException e)
        {
            throw ExceptionManager.toJexRuntimeException("JEXR0000001", e, strId);
        }
    }

    public void read(ByteChannel channel) throws IOException
    {
        try
        {
            IDORemoteServiceManager.getInstance().process(channel);
        } finally
        {
            // Closing in finally ends the connection even when processing throws, so each
            // connection carries exactly one request and one reply.
            channel.close();
        }
    }
}
