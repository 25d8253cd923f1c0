/*
 * Holds a loaded class, its annotation and an optional instance, and runs the setup or teardown
 * method that the annotation names through reflection. Both invoke methods look up a public
 * no-argument method by name. They call it on the stored instance, or on null when the annotation
 * marks it static.
 */
package jex.sys.loader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*** 
 * 装载类信息
 */
public class SystemClassInfo {
	private Class<?> cClass = null;
	private Object classInstance = null;
	private SystemClassAnnotation cAnnotation = null;
	
	/*** 
	 * 构造
	 * @param cClass
	 * @param cAnnotation
	 * @param classInstance
	 */
	public SystemClassInfo(Class<?> cClass , SystemClassAnnotation cAnnotation, Object classInstance){
		this.cClass = cClass;
		this.classInstance = classInstance;
		this.cAnnotation = cAnnotation;
	}
	
	/*** 
	 * 调用初化方法
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public void invokeInitiation()
		throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		// getMethod finds only public methods, inherited ones included; null parameter types mean
		// a no-argument lookup, so a method that takes parameters raises NoSuchMethodException.
		Method method = this.cClass.getMethod(this.cAnnotation.initiationMethod(), null);
		Object objInstance = null;
		// When staticMethod() is true the target stays null, which Method.invoke accepts for
		// static methods, so classInstance may itself be null in that case.
		if (!this.cAnnotation.staticMethod()) {
			objInstance = this.classInstance;
		}
		method.invoke(objInstance, null);
	}
	
	/*** 
	 * 调用销毁方法
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public void invokeDestroyed()
		throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		// Same lookup and target choice as invokeInitiation, with destroyedMethod() naming the
		// method.
		Method method = this.cClass.getMethod(this.cAnnotation.destroyedMethod(), null);
		Object objInstance = null;
		if (!this.cAnnotation.staticMethod()) {
			objInstance = this.classInstance;
		}
		method.invoke(objInstance, null);
	}
}
