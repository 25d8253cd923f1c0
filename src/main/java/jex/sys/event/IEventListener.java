package jex.sys.event;

import java.util.EventListener;
import java.util.Map;

/**
 * JEX Event Listener
 * 이벤트 처리 Listener
 */
public interface IEventListener extends EventListener {
    /**
     * 초기화 수행
     */
    public void init(Map<String, String> config) throws Throwable;
    
    /**
     * 이벤트 처리
     * @param event
     */
    public void processEvent(Event event);
}
