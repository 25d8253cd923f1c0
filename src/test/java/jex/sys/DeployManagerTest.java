/*
 * Builds a writable JEX_HOME under JEX_WORK from a copied jex.xml plus a deploy.xml holding
 * greeting v1, then starts JexSystem. The test shows that editing deploy.xml alone leaves the
 * value unchanged, and that touching jex.deploy.xml makes the system reload it.
 */
package jex.sys;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DeployManagerTest {
	static final File HOME = new File(System.getProperty("JEX_WORK"), "deploy-home");
	static final File CONFIG = new File(HOME, "config/deploy.xml");

	/** 쓸 수 있는 JEX_HOME (설정 변경 시험용) */
	@BeforeAll
	static void home() throws IOException {
		CONFIG.getParentFile().mkdirs();
		Files.copy(new File(System.getProperty("JEX_HOME"), "config/jex.xml").toPath(),
				new File(CONFIG.getParentFile(), "jex.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.write(CONFIG.toPath(), "<jex><greeting>v1</greeting></jex>".getBytes());
		// Set only after the copy, which still reads jex.xml from the original JEX_HOME.
		System.setProperty("JEX_HOME", HOME.getPath());
		System.setProperty("JEX.config.file", "deploy.xml,jex.xml");
		JexSystem.getInstance(); // 프로그램처럼 시스템을 먼저 기동
	}

	@Test
	void touchingDeployFileReloadsSettings() throws Exception {
		assertEquals("v1", JexSystemConfig.get("", "greeting"));
		Files.write(CONFIG.toPath(), "<jex><greeting>v2</greeting></jex>".getBytes());
		// Still v1 right after the edit: the config file alone is not watched.
		assertEquals("v1", JexSystemConfig.get("", "greeting"));

		File deploy = new File(HOME, "jex.deploy.xml");
		assertEquals(deploy.getAbsolutePath(), DeployManager.getTargetFile().getAbsolutePath());
		deploy.setLastModified(System.currentTimeMillis() + 5000);
		long end = System.currentTimeMillis() + 15000;
		// Polls every 200 ms for up to 15 s until the reload shows v2.
		while (!"v2".equals(JexSystemConfig.get("", "greeting")) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals("v2", JexSystemConfig.get("", "greeting"));
	}
}
