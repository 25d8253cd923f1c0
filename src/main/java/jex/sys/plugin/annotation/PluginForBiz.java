package jex.sys.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 업무 플러그인 클래스를 정의하는 Annotation.
 * 런타임에 조회할 수 있도록 클래스 타입에 지정한다.
 * </pre>
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginForBiz {
     
     /** key - 전문 TRCODE */
     public abstract String id();
     /** 업무명 */
     public abstract String name();
     
}
