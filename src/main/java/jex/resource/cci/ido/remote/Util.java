/*
 * Converts between JSON objects and the length-framed UTF-8 messages that IDORemoteServiceManager
 * exchanges over streams and channels, relying on JexTRUtil for the header handling.
 */
package jex.resource.cci.ido.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ByteChannel;

import jex.json.JSONObject;
import jex.util.JexTRUtil;

public class Util
{
    /**
     * LENGTH and LENGTH_PLUS are passed unchanged to every read and send call, so requests and
     * replies share one header layout.
     */
    private static final int      LENGTH        = 8;

    private static final boolean  LENGTH_PLUS   = true;

    static JSONObject toJSON(ByteChannel channel) throws IOException
    {
        byte[] buff = JexTRUtil.loadChannelHeader(LENGTH, LENGTH_PLUS, false, channel);
        return JSONObject.fromObject(new String(buff, "UTF-8"));
    }

    static JSONObject toJSON(InputStream in) throws IOException
    {
        byte[] buff = JexTRUtil.loadStreamHeader(LENGTH, LENGTH_PLUS, false, in);
        return JSONObject.fromObject(new String(buff, "UTF-8"));
    }

    static void sendData(OutputStream out, JSONObject json) throws IOException
    {
        // The JSON text is prefixed with eight '0' characters, the same width as LENGTH. The whole
        // buffer, prefix included, is then handed to JexTRUtil.
        byte[] buff = ("00000000" + json.toJSONString()).getBytes("UTF-8");
        JexTRUtil.sendStreamDataHeader(LENGTH, 0, LENGTH_PLUS, out, buff);
    }

    static void sendData(ByteChannel channel, JSONObject json) throws IOException
    {
        byte[] buff = ("00000000" + json.toJSONString()).getBytes("UTF-8");
        JexTRUtil.sendChannelDataHeader(LENGTH, 0, LENGTH_PLUS, channel, buff);
    }
}
