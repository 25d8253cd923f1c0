/*
 * Contract for a pluggable byte transform that encrypts and decrypts whole buffers after
 * initiation with a configuration map.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.util.Map;

public interface IJexSocketCrypto
{
    public byte[] encrypt(byte[] buff) throws IOException;
    public byte[] decrypt(byte[] buff) throws IOException;
    public void initiation(Map<?, ?> config);
}
