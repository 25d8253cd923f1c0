/*
 * Contract answering isPolling from the sent bytes and the received-data reader, after initiation
 * with a configuration map.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.util.Map;

public interface IJexSocketPolling
{
	public boolean isPolling(byte[] sendBuff, JexSocketReader receiveData) throws IOException;
	public void initiation(Map<?, ?> config);
}
