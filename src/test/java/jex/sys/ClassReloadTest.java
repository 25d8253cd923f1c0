/*
 * Compiles a small Supplier class into the JEX_WORK classes folder, loads it through
 * JexSystemClassManager, then recompiles it with a new string and waits until the manager serves
 * the new version.
 */
package jex.sys;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

class ClassReloadTest {
	static final File CLASSES = new File(System.getProperty("JEX_WORK"), "classes");
	static {
		System.setProperty("JEX.config.file", "util.xml,jex.xml");
	}

	/** class/classLoader/@path 폴더에 reload.Hello 를 컴파일한다. */
	static void compile(String text) throws Exception {
		File src = new File(CLASSES.getParentFile(), "reload-src/reload/Hello.java");
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), ("package reload; public class Hello implements java.util.function.Supplier<String> {"
				+ " public String get() { return \"" + text + "\"; } }").getBytes());
		// The compiler returns 0 on success; null streams use the standard console streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", CLASSES.getPath(), src.getPath()));
	}

	@SuppressWarnings("unchecked")
	static String hello() throws Exception {
		return ((Supplier<String>) JexSystemClassManager.getClass("reload.Hello").newInstance()).get();
	}

	@Test
	void changedClassIsLoadedAnew() throws Exception {
		compile("v1");
		assertEquals("v1", hello());
		// A separate loader is what makes replacing the class possible without restarting.
		assertFalse(JexSystemClassManager.getClass("reload.Hello").getClassLoader() == getClass().getClassLoader());

		compile("v2");
		File cls = new File(CLASSES, "reload/Hello.class");
		// Pushing the timestamp 5 s ahead makes the change look newer even with coarse file-time
		// precision.
		cls.setLastModified(System.currentTimeMillis() + 5000);
		// Polls every 200 ms for up to 15 s while the reload is picked up.
		long end = System.currentTimeMillis() + 15000;
		while (!"v2".equals(hello()) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals("v2", hello());
	}
}
