/*
 * Static entry points that hand out connections. The IDO, BCS IDO, IMO and BIZ variants come from
 * the resource manager of the current JexContext, while the utility IDO connection is built by
 * SystemConnectionManager.
 */
package jex.resource.cci;

import jex.JexContext;

public class JexConnectionManager {

    /**
     * 取IDO连接
     */
    public static JexConnection createIDOConnection() {
         return JexContext.getContext().getResourceManager().getIDOConnection();
    }
    
    /**
     * 取BCS IDO连接
     */
    public static JexConnection createBCSIDOConnection() {
         return JexContext.getContext().getResourceManager().getBCSIDOConnection();
    }
    
    /**
     * 取系统IDO连接
     */
    public static JexConnection createUtilIDOConnection(boolean reg) {
         // reg is passed through; when it is true and a context exists, the new system adapter is
         // registered with the context's resource manager.
         return SystemConnectionManager.createSystemIDOConnection(reg);
    }
    
    /**
     * 取IMO连接
     */
    public static JexConnection createIMOConnection() {
        return JexContext.getContext().getResourceManager().createIMOConnection();
    }
    
    /**
     * 取BIZ连接
     */
    public static JexConnection createBIZConnection() {
         return JexContext.getContext().getResourceManager().createBIZConnection();
    }
}
