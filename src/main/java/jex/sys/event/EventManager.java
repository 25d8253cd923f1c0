/*
 * Routes events to one listener chosen by configuration: a single instance built when the class
 * loads picks the listener class, creates and configures it, and processEvent forwards each event
 * to it, dropping events whenever no listener exists.
 */
package jex.sys.event;

import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**
 * JEX Event Manager
 * JEX 이벤트 관리자
 */
public class EventManager {

    /**
     * 기본 이벤트 처리 수행 클래스
     */
    public static final String VALUE_DEFAULT_LISTENER = "jex.agent.client.event.DefaultEventListener";

    protected static JexLogger LOG = JexLogFactory.getLogger(EventManager.class);
    
    /**
     * Static fields initialise in declaration order, so LOG is already set when this constructor
     * runs init and may log an error.
     */
    private static EventManager _instance = new EventManager();
    /** 이벤트 처리 리스너 */
    private IEventListener _listener = null;

    private EventManager() {
        init();
    }

    public void init() {
        String strClass = JexSystemConfig.get("event", "class");
        if (StringUtil.isBlank(strClass)) {
            strClass = VALUE_DEFAULT_LISTENER;
        }
        Map<String, String> config = JexSystemConfig.getAttributes("event");
        try {
            Class clazz = JexSystemClassManager.getClass(strClass);
            _listener = (IEventListener) clazz.newInstance();
            _listener.init(config);
        } catch (Throwable t) {
            if(LOG.isError()) LOG.error(t);
            // Clearing the listener after any failure, including one thrown by the listener's own
            // init, makes processEvent ignore events rather than use a half-configured listener.
            _listener = null;
        }
    }

    /**
     * 이벤트를 리스너에 전달하여 처리함
     * @param event
     */
    public static void processEvent(Event event) {
        if (_instance == null || _instance._listener == null) return;
        _instance._listener.processEvent(event);
    }

}
