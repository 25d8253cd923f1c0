/*
 * Logger built with the protected constructor, so each factory call returns a new, unregistered
 * instance. It adds lookup of an attached LogHandler by id and a destory step that closes the
 * attached handlers.
 */
package jex.log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemLogger extends Logger{

    @Deprecated
    public static synchronized Logger getLogger(String name) {
        return new SystemLogger(name, null);
    }

    public static SystemLogger createLogger(String name){
        return new SystemLogger(name, null);
    }

    protected SystemLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);
    }

    protected LogHandler getHandler(String id){
        Handler[] handlers = super.getHandlers();
        if(handlers == null){
            return null;
        }
        LogHandler log = null;
        for(Handler handler : handlers){
            if(handler instanceof LogHandler){
                log = (LogHandler)handler;
                // The id must be non-null; handlers without an id never match, and the first match
                // wins.
                if(id.equals(log.getId())){
                    return log;
                }
            }
        }
        return null;
    }

    @Override
    public void setLevel(Level newLevel) throws SecurityException {
        super.setLevel(newLevel);
    }

    protected void destory(){
        Handler[] handlers = super.getHandlers();
        if(handlers == null){
            return;
        }

        for(Handler handler : handlers){
            try{
                // Failures are ignored so every handler gets closed; the handlers stay attached.
                handler.close();
            }catch(Throwable e){}
        }
    }
}
