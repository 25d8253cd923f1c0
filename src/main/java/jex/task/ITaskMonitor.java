/*
 * Contract for exposing a task's id, name and JexState, along with its total, error and success
 * counts and whether it should stop.
 */
package jex.task;

import jex.enums.JexState;

public interface ITaskMonitor {
     
     /**
      * Takes no arguments, so each implementer chooses the starting counts.
      */
     public abstract void initCount();
     
     public abstract String getId();
     public abstract String getName();
     
     public abstract void setState(JexState eState);
     public abstract JexState getState();
     
     public abstract void setTotalCount(int nTotalCount);
     public abstract void setErrorCount(int nErrorCount);
     public abstract void setSuccessCount(int nSuccessCount);
     
     public abstract int getTotalCount();
     public abstract int getErrorCount();
     public abstract int getSuccessCount();
     
     /**
      * 현재 작업의 중단여부
      */
     public abstract boolean isStopTask();
     
}
