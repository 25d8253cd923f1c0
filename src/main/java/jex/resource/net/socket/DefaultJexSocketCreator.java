package jex.resource.net.socket;

import java.io.IOException;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.socket.JexHostInfo;

/**
 * 기본 Socket 생성기 : 설정된 host 목록(host="ip:port,ip:port")에 차례로 연결을 시도하여
 * 처음 연결된 {@link JexResourceSocket} 을 돌려준다.
 * <pre>
 * &lt;resource&gt;&lt;net&gt;&lt;socket&gt;
 *   &lt;id class="jex.resource.net.socket.DefaultJexSocketCreator" host="127.0.0.1:9001" length_mask="0000" length_position="-1"/&gt;
 * </pre>
 */
public class DefaultJexSocketCreator extends JexSocketCreator {

	private static JexLogger LOG = JexLogFactory.getLogger(DefaultJexSocketCreator.class);

	public DefaultJexSocketCreator(String id, JexHostInfo[] infos, Map<String, Object> attr) {
		super(id, infos, attr);
	}

	@Override
	public JexResourceSocket createSocket() throws IOException {
		IOException last = null;
		for (JexHostInfo info : getHostInfos()) {
			try {
				return new JexResourceSocket(info.getHostIP(), info.getHostPort());
			} catch (IOException e) {
				// 다음 host 로 넘어간다.
				if (LOG.isInfo()) {
					LOG.info("Socket connect fail :: " + getId() + " :: " + info + " :: " + e);
				}
				last = e;
			}
		}
		throw last != null ? last : new IOException("No host :: " + getId());
	}

	@Override
	public void initiation() {
		if (LOG.isInfo()) {
			LOG.info("Socket creator :: " + getId() + " :: " + java.util.Arrays.toString(getHostInfos()));
		}
	}

	@Override
	public void destroy() {
		// 만든 socket 은 사용하는 쪽이 닫는다 : 보관하는 자원 없음
	}
}
