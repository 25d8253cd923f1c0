/*
 * Builds ASyncDBLogWorker instances that share one handler and its logger, each with its own
 * connection and batch queue.
 */
package jex.log.handler.db;

import java.util.Map;

import jex.util.StringUtil;
import jex.util.executer.IWorker;
import jex.util.executer.IWorkerCreator;

/**
 * <p>Title: ASyncDBLogWorkerCreator</p>
 * <p>Description: </p>
 */
public class ASyncDBLogWorkerCreator implements IWorkerCreator {

    // attribute
    private Map<String, String> _config = null;

    private ASyncDBHandler _handler = null;

    /**
     * constructor
     * 
     * @param handler
     * @param config
     */
    public ASyncDBLogWorkerCreator(ASyncDBHandler handler, Map<String, String> config) {
        this._config = config;
        this._handler = handler;

    }

    /*
     * (non-Javadoc)
     * @see jex.util.executer.IWorkerCreator#createWorker()
     */
    public IWorker createWorker() {
        // Reads the "fatchsize" key, with 10 passed to StringUtil.toInt as the fallback; the
        // worker raises any value below 5 to 5.
        return new ASyncDBLogWorker(this._handler, this._handler.LOG, StringUtil.toInt(this._config.get("fatchsize"), 10));
    }

}
