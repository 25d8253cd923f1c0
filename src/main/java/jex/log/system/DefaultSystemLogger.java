/*
 * Writes one INFO line to the "system" logger for each service or transaction start or end, each
 * input/output dump and each error. The end-log overloads that take a response object work out the
 * code and message through toErrorCode and toErrorMessage. They then delegate to the overload that
 * takes strings, so both paths produce the same line format.
 */
package jex.log.system;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.log.ISystemLogger;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.SystemLoggerManager;
import jex.sys.ErrorManager;
import jex.sys.info.IServiceInfo;
import jex.util.DomainUtil;

/**
 * 기본 거래 로거 : 서비스/거래의 시작과 종료를 "system" 로거에 한 줄씩 남긴다.
 */
public class DefaultSystemLogger implements ISystemLogger {

	/**
	 * Obtained once for the class under the "system" logger name, so isEnable follows that
	 * logger's level.
	 */
	private static JexLogger LOG = JexLogFactory.getLogger("system", DefaultSystemLogger.class);

	/** system 로거가 INFO 이상이면 사용 */
	public boolean isEnable() {
		return LOG.isInfo();
	}

	public void makeServiceStrLog(String event, IServiceInfo info, JexData param) {
		// The sequence number comes from the KEY_SYSLOG_TRSC_SEQ_NO attribute of the request data.
		LOG.info("[", event, "][START][", info.getId(), "] seq[", param.getAttribute(SystemLoggerManager.KEY_SYSLOG_TRSC_SEQ_NO), "]");
	}

	public void makeServiceEndLog(String event, IServiceInfo info, Object response, long dely) {
		makeServiceEndLog(event, info, toErrorCode(response), toErrorMessage(response), dely);
	}

	public void makeServiceEndLog(String event, IServiceInfo info, String resultCode, String resultMsg, long dely) {
		// dely is the elapsed time in milliseconds measured by the caller.
		LOG.info("[", event, "][END][", info.getId(), "] code[", resultCode, "] msg[", resultMsg, "] ", dely, "ms");
	}

	public void makeTrscStrLog(String event, JexData servicesInfo) {
		LOG.info("[", event, "][START][", servicesInfo._getId(), "] seq[", servicesInfo.getAttribute(SystemLoggerManager.KEY_SYSLOG_TRSC_SEQ_NO), "]");
	}

	public void makeTrscStrLog(String event, JexDataList servicesInfo) {
		// A list has no single id, so "LIST" is written in its place.
		LOG.info("[", event, "][START][LIST] seq[", servicesInfo.getAttribute(SystemLoggerManager.KEY_SYSLOG_TRSC_SEQ_NO), "]");
	}

	public void makeTrscEndLog(String event, JexDataList servicesInfo, Object response, long dely) {
		// The list end line carries only the code and no message. toErrorMessage returns null for
		// lists in any case.
		LOG.info("[", event, "][END][LIST] code[", toErrorCode(response), "] ", dely, "ms");
	}

	public void makeTrscEndLog(String event, JexData servicesInfo, Object response, long dely) {
		makeTrscEndLog(event, servicesInfo, toErrorCode(response), toErrorMessage(response), dely);
	}

	public void makeTrscEndLog(String event, JexData servicesInfo, String resultCode, String resultMsg, long dely) {
		LOG.info("[", event, "][END][", servicesInfo._getId(), "] code[", resultCode, "] msg[", resultMsg, "] ", dely, "ms");
	}

	public void makeTrscIOLog(String event, String id, JexData data) {
		LOG.info("[", event, "][", id, "] ", data);
	}

	public void makeTrscIOLog(String event, String id, String ioType, JexData data) {
		LOG.info("[", event, "][", id, "][", ioType, "] ", data);
	}

	public void makeTrscErrLog(String event, String message, String logId) {
		LOG.info("[", event, "][ERROR][", logId, "] ", message);
	}

	/** 결과의 오류 코드 (정상이면 null) */
	private String toErrorCode(Object response) {
		// The code source depends on the response type: JexData and JexDataList go through
		// DomainUtil, and a Throwable goes through ErrorManager. Any other object, such as a
		// String, gives null.
		if (response instanceof JexData) {
			return DomainUtil.getErrorCode((JexData) response);
		} else if (response instanceof JexDataList) {
			return DomainUtil.getErrorCode((JexDataList<?>) response);
		} else if (response instanceof Throwable) {
			return ErrorManager.getJexErrorCode((Throwable) response);
		}
		return null;
	}

	/** 결과의 오류 메시지 (정상이면 null) */
	private String toErrorMessage(Object response) {
		if (response instanceof JexData) {
			// A JexData gets a message only when DomainUtil reports an error, so a normal result
			// logs msg as null. A Throwable gives getMessage, which may itself be null.
			return DomainUtil.isError((JexData) response) ? DomainUtil.getErrorMessage((JexData) response) : null;
		} else if (response instanceof Throwable) {
			return ((Throwable) response).getMessage();
		}
		return null;
	}
}
