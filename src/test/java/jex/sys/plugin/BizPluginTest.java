/*
 * Builds a plugin jar under a fresh JEX_HOME. The setup writes an annotated class, compiles it
 * against the classpath holding IBizPlugin, packs it with a manifest into plugins/biz/echo.jar,
 * copies jex.xml and points JEX_HOME there. The test then finds the plugin by its annotation id.
 */
package jex.sys.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.sys.JexSystem;

class BizPluginTest {
	static final File HOME = new File(System.getProperty("JEX_WORK"), "plugin-home");

	/** ${JEX_HOME}/plugins/biz/echo.jar 를 만든다 (jar 도구처럼 MANIFEST 포함). */
	@BeforeAll
	static void home() throws Exception {
		File src = new File(HOME, "src/biz/EchoPlugin.java"), out = new File(HOME, "out");
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), ("package biz; @jex.sys.plugin.annotation.PluginForBiz(id=\"ECHO\", name=\"echo\")"
				+ " public class EchoPlugin implements jex.sys.plugin.IBizPlugin { public void init() {}"
				+ " public jex.data.JexData execute(jex.data.JexData d) { return d; } public void destroy() {} }").getBytes());
		// The code source of IBizPlugin gives the folder or jar to compile against.
		String cp = new File(IBizPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", out.getPath(), src.getPath()));

		File jar = new File(HOME, "plugins/biz/echo.jar");
		jar.getParentFile().mkdirs();
		Manifest mf = new Manifest();
		mf.getMainAttributes().putValue("Manifest-Version", "1.0");
		try (JarOutputStream zip = new JarOutputStream(new FileOutputStream(jar), mf)) {
			// The entry path must match the package for the class to load.
			zip.putNextEntry(new JarEntry("biz/EchoPlugin.class"));
			zip.write(Files.readAllBytes(new File(out, "biz/EchoPlugin.class").toPath()));
		}
		new File(HOME, "config").mkdirs();
		Files.copy(new File(System.getProperty("JEX_HOME"), "config/jex.xml").toPath(), new File(HOME, "config/jex.xml").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Set last, because the copy above still reads jex.xml from the original JEX_HOME.
		System.setProperty("JEX_HOME", HOME.getPath());
	}

	@Test
	void pluginJarClassIsFoundById() {
		BizPluginInfo info = JexSystem.getInstance().getBizPluginInfo("ECHO");
		assertNotNull(info);
		// Id and name come from the PluginForBiz annotation in the compiled source.
		assertEquals("echo", info.getName());
		assertEquals("biz.EchoPlugin", info.getBizPlugin().getClass().getName());
		assertNull(JexSystem.getInstance().getBizPluginInfo("NOPE"));
	}
}
