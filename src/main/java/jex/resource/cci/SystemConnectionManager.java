/*
 * Builds standalone system-mode JexConnectionAdapters whose resources are looked up under the
 * request target plus the suffix "_SYSTEM". The IDO and IMO factories build identical adapters,
 * and the no-argument versions skip registration.
 */
package jex.resource.cci;

import jex.JexContext;

public class SystemConnectionManager {

    public static JexConnection createSystemIDOConnection() {
        return createSystemIDOConnection(false);
    }

    public static JexConnection createSystemIDOConnection(boolean regContext) {
        JexConnectionAdapter result = new JexConnectionAdapter(null, "_SYSTEM");
        // System mode lets the adapter create its own resource manager when the context has none,
        // and it is passed on to each connection the adapter creates.
        result.setSystemMode();
        // Registration happens only when requested and a context exists; otherwise the adapter is
        // registered nowhere and closing it is left to the caller.
        if (regContext && JexContext.hasContext()) {
            JexContext.getContext().getResourceManager().addExtResource(result);
        }
        return result;
    }

    public static JexConnection createSystemIMOConnection() {
        return createSystemIMOConnection(false);
    }

    public static JexConnection createSystemIMOConnection(boolean regContext) {
        JexConnectionAdapter result = new JexConnectionAdapter(null, "_SYSTEM");
        result.setSystemMode();
        if (regContext && JexContext.hasContext()) {
            JexContext.getContext().getResourceManager().addExtResource(result);
        }
        return result;
    }
}
