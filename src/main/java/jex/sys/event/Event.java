package jex.sys.event;

/**
 * JEX 시스템 이벤트 인터페이스
 */
public interface Event {

}
