/*
 * Holds one logger's id, its java.util.logging Logger, a configured level (ALL by default), a
 * validity flag and an optional parent. Validity is inherited: isValid is false if this info or
 * any ancestor has been invalidated, which is what makes JexLogger fetch a fresh info. Setting a
 * parent also wires the loggers. This logger is chained under the parent's so records reach its
 * handlers, or, with no logger of its own, this info shares the parent's logger.
 */
package jex.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerInfo{
    private String _strId;
    private Logger _logger = null;
    private Level _level = Level.ALL;
    private boolean _bIsValid = true;

    private LoggerInfo _parent = null;
    private String _strParentId = null;

    public LoggerInfo(){

    }

    public LoggerInfo(String id){
        this(id, (Logger)null, null);
    }

    @Deprecated
    public LoggerInfo(String id, Level level) {
        _strId = id;
        _level = level;
    }

    @Deprecated
    public LoggerInfo(String id, Level level, Logger logger) {
        _strId = id;
        _level = level;
        _logger = logger;
    }

    public LoggerInfo(String id, Logger logger) {
        this(id, logger, null);
    }

    public LoggerInfo(String id, Logger logger, LoggerInfo parent) {
        _strId = id;
        _logger = logger;
        setParent(parent);
    }

    public String getId() {
        return _strId;
    }

    public boolean isValid(){
       if(_bIsValid == false || getParent() == null){
           return _bIsValid;
       }else{
           return getParent().isValid();
       }
    }

    public String getParentId(){
        return _strParentId;
    }
    protected void setParentId(String s){
        _strParentId = s;
    }

    public Level getLevel() {
        return _level;
    }
    public Logger getLogger() {
        return _logger;
    }

    public LoggerInfo getParent() {
        return _parent;
    }

    void setId(String id){
        _strId = id;
    }
    void setLevel(Level level){
        _level = level;
    }
    void setLogger(Logger logger){
        _logger = logger;
    }
    void setParent(LoggerInfo info){
        setParent(info, true);
    }
    void setParent(LoggerInfo info, boolean updateLogger){
        this._parent = info;
        if(info != null){
            this._strParentId = info.getId();
            // With updateLogger false, only the parent link and parent id change.
            if(!updateLogger){
                return;
            }
            try{
                if(getLogger() != null){
                    this.getLogger().setUseParentHandlers(true);
                    this.getLogger().setParent(info.getLogger());
                }else{
                    setLogger(info.getLogger());
                }
            }catch(Throwable t){
                // Failures are printed, not thrown, so the parent link stays even if the logger
                // wiring failed.
                t.printStackTrace();
            }
        }else if(this.getLogger() != null){
            // Without a parent, the logger stops forwarding to parent handlers. With no logger,
            // the old parent id is kept.
            this._strParentId = null;

            this.getLogger().setUseParentHandlers(false);
        }
    }

    void invalidate(){
        _bIsValid = false;
    }

    void destory(){
        // Only a SystemLogger has its handlers closed.
        if(this.getLogger() instanceof SystemLogger){
            ((SystemLogger)this.getLogger()).destory();
        }
    }

    @Override
    public LoggerInfo clone(){
        // A shallow copy: the clone shares the same Logger and parent objects.
        LoggerInfo result = new LoggerInfo();
        result._strId = this._strId;
        result._logger = this._logger;
        result._level = this._level;
        result._bIsValid = this._bIsValid;
        result._parent = this._parent;
        result._strParentId = this._strParentId;
        result.setLogger(this.getLogger());
        return result;
    }
}
