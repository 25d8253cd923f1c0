package jex.util;

/**
 * <pre>
 * 스레드 락을 위한 객체. 다른스레드의 요청을 대기 상태로 두기위해 사용한다.
 * </pre>
 *
 */
public class JexLock {
     /** JEx 시스템 정지여부 */
     protected volatile boolean _bEndLock = false;
     
     /**
      * 리소스 해제 (리소스를 종료한다. sub 객체에서 해당 함수를 사용해서 리소스 해제를 구현한다)
      */
     public void destroy() {
          // 리소스 해제한다.
          _bEndLock = true;
          // The flag is set before waking waiters, so callers that arrive afterwards return at
          // once instead of waiting.
          this.freeAllLock();
     }
     
     public void initLock() {
          _bEndLock = false;
     }
     
     /**
      * 정지 상태가 아니면 지정한 시간만큼 또는 lock 해제 시까지 대기한다.
      */
     public void getLock(long lockTime) {
          synchronized (this) {
               // sub 영역 대기
               if (_bEndLock == false) {
                    try {
                         // A lockTime of 0 waits until notified. An interrupt ends the wait early
                         // and is swallowed, so callers cannot tell it from a timeout or notify.
                         this.wait(lockTime);
                    }
                    catch (InterruptedException e) {
                    }
               }
          }
     }
     
     /**
      * JEx lock 해제 (이벤트가 발생해서 LOCK을 모두 해제한다.)
      * 지정한 lock timeout 타임만큼 대기하고 있으므로 지정한 시간이 지나면 그냥 처리되고 아니면 이벤트 발생으로 처리 된다.
      */
     public void freeAllLock() {
          synchronized (this) {
               this.notifyAll();
          }
     }
     
     /**
      * JEx 하나만 해제 (이벤트가 발생해서 대기중인 LOCK 하나를 해제한다.)
      * 지정한 lock timeout 타임만큼 대기하고 있으므로 지정한 시간이 지나면 그냥 처리되고 아니면 이벤트 발생으로 처리 된다.
      */
     public void freeLock() {
          synchronized (this) {
               this.notify();
          }
     }
     
}
