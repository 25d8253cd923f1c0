package jex.sys.loader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*** 
 * 类装载定义
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SystemClassAnnotation {
	//是否静态方法
	public boolean staticMethod() default false;
	//初始化方法
	public String initiationMethod();
	//销毁方法
	public String destroyedMethod();
}
