package logtest.log.svc;

import jex.data.JexData;

/** 로그 시험 서비스 */
public class LOGSVC {
	/**
	 * Returns the input unchanged. The log tests only need LOGSVC to exist as a service.
	 */
	public JexData execute(JexData input) {
		return input;
	}
}
