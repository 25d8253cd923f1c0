/*
 * Declares logging hooks for services and transactions: start logs, end logs, I/O data logs and
 * error logs, each tagged with an event name. isEnable reports whether this logger is on.
 */
package jex.log;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.sys.info.IServiceInfo;

public interface ISystemLogger {
    public boolean isEnable();

    public void makeServiceStrLog(String event, IServiceInfo info, JexData param);

    /**
     * The end-log overloads take either the response object or an explicit result code and
     * message, and each also takes the dely value.
     */
    public void makeServiceEndLog(String event, IServiceInfo info, Object response, long dely);

    public void makeServiceEndLog(String event, IServiceInfo info, String resultCode, String resultMsg, long dely);

    public void makeTrscStrLog(String event, JexData servicesInfo);

    public void makeTrscStrLog(String event, JexDataList servicesInfo);

    public void makeTrscEndLog(String event, JexDataList servicesInfo, Object response, long dely);

    public void makeTrscEndLog(String event, JexData servicesInfo, Object response, long dely);

    public void makeTrscEndLog(String event, JexData servicesInfo, String resultCode, String resultMsg, long dely);

    public void makeTrscIOLog(String event, String id, JexData data);

    public void makeTrscIOLog(String event, String id, String ioType, JexData data);

    public void makeTrscErrLog(String event, String message, String logId);
}
