/*
 * Drives WASContextListener through startup and shutdown with a proxy ServletContext rooted at
 * src/main/webapp. It then checks JEX_HOME, values from jex.prop and jex.xml, the temp folder and
 * the ProbeListener call log. JEX_HOME is cleared first so the listener has to derive it from the
 * web root.
 */
package jex.start;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;

import jex.JexConst;
import jex.WASContextListener;
import jex.sys.JexSystem;

/**
 * 컨테이너의 시작/종료: WASContextListener 가 WEB-INF/jex.prop 을 읽고 JEX_HOME(WEB-INF/jex) 으로 JexSystem 을 띄운다.
 */
class WASContextListenerTest {
	static final File WEB_ROOT = new File("src/main/webapp").getAbsoluteFile();

	static {
		// JEX_HOME 은 웹 root 에서 정해지게 한다. 설정: 시험 리스너(start.xml) + 배포 jex.xml
		System.clearProperty("JEX_HOME");
		System.setProperty("JEX.config.file", "../../../../../test/jex/config/start.xml,jex.xml");
	}

	/** 컨테이너의 ServletContext (jetty 처럼 getResourceAsStream 은 '/' 로 시작하는 경로만) */
	static ServletContext servletContext() {
		return (ServletContext) Proxy.newProxyInstance(WASContextListenerTest.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
					// Only getRealPath and toString are answered; all other methods return null,
					// which would throw on unboxing for any primitive return type.
					if ("getRealPath".equals(method.getName())) {
						return new File(WEB_ROOT, (String) args[0]).getPath();
					}
					if ("toString".equals(method.getName())) {
						return "ServletContext[" + WEB_ROOT + "]";
					}
					return null;
				});
	}

	@Test
	void startsAndStopsFromTheWebApplication() {
		WASContextListener listener = new WASContextListener();
		ServletContextEvent event = new ServletContextEvent(servletContext());

		listener.contextInitialized(event);
		assertEquals(new File(WEB_ROOT, "WEB-INF/jex").getPath(), JexConst.getProperty("JEX_HOME"));
		assertEquals("false", JexConst.getProperty("JEX.debug"));	// jex.prop 공통 설정
		assertEquals(new File(System.getProperty("JEX_WORK"), "cache"), JexSystem.getCacheRootPath());	// 배포 jex.xml
		File fileTemp = JexSystem.getTempPath();
		// The test expects one initContext and two contextInitialized calls.
		assertEquals(Arrays.asList("init:probe:test", "start", "start"), ProbeListener.EVENTS);

		listener.contextDestroyed(event);
		assertEquals(Arrays.asList("init:probe:test", "start", "start", "stop", "stop"), ProbeListener.EVENTS);
		// The temp path is captured before shutdown so its removal can be checked afterwards.
		assertFalse(fileTemp.exists());
	}
}
