package jex.sys;

import jex.enums.JexRunType;

/**
 * 서비스 수행 전 후 추가적인 작업을 수행 하기 위한 인터페이스<br>
 * <br>
 * 수행 전 run 메서드를 호출하고 작업완료 후 end 메서드를 호출한다.
 */
@Deprecated
public interface IRunInterceptor {

    public void run(JexRunType runType, Object jexCtx);

    public void run(JexRunType runType, Object jexCtx, Object... param);

    public void end(JexRunType runType, Object jexCtx);

    public void end(JexRunType runType, Object jexCtx, Object... param);
}
