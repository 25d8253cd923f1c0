package jex.sys.mon;

import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * 기본 예외 감시 : 알려진 예외(JexException 생성 등)를 "system" 로거의 DEBUG 로 남긴다.
 */
public class DefaultExceptionObserver implements IExceptionObserver {

	private static JexLogger LOG = JexLogFactory.getLogger("system", DefaultExceptionObserver.class);

	public void initiation() {
		LOG.debug("ExceptionObserver initiation");
	}

	public void process(Throwable t) {
		LOG.debug("ExceptionObserver :: ", t);
	}

	public void destroy() {
		LOG.debug("ExceptionObserver destroy");
	}
}
