package jex.net.socket;

import java.io.IOException;

public interface ISocketState
{
	/**
	 * 소켓 상태 체크
	 * @return
	 */
	 public boolean isValid();
     /**
	 * 소켓 종료
     * @throws IOException 
	 */
	 public void close() throws IOException;
}
