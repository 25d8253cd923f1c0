/*
 * Checks that a log config named by JEX.log.config.file is read again when it changes at run time.
 * The static block writes an ERROR-level default rule and sets the property before any logger
 * exists. The test raises the level to INFO and lowers it back, waiting through waitInfo after
 * each write. Only lines logged while INFO was active, or at ERROR, may reach reload.log.
 */
package logtest;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * JEX.log.config.file 로 지정한 로그 설정 파일을 실행 중에 바꾸면 다시 읽는다 (FileMonitor).
 */
class LogReloadTest {
	static final File _CONF = new File(System.getProperty("JEX_WORK"), "reload/log.xml");

	static void write(String level) throws Exception {
		String strXml = "<jex><logs><rule><default level=\"" + level + "\" pattern=\"%p %g%n\" handler=\"f\"/></rule>"
			+ "<handlers><f class=\"jex.log.handler.file.SyncFileHandler\" filePath=\"" + _CONF.getParent()
			+ "\" fileName=\"reload\"/></handlers></logs></jex>";
		Files.write(_CONF.toPath(), strXml.getBytes("UTF-8"));
	}

	static {
		try {
			_CONF.getParentFile().mkdirs();
			new File(_CONF.getParent(), "reload.log").delete();
			write("ERROR");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("JEX.log.config.file", _CONF.getPath());
	}

	static void waitInfo(JexLogger log, boolean info) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, and the assertEquals below reports a
		// timeout as a failure.
		for (int i = 0; i < 100 && log.isInfo() != info; i++) Thread.sleep(100);
		assertEquals(info, log.isInfo());
	}

	@Test
	void reloadsChangedFile() throws Exception {
		JexLogger log = JexLogFactory.getLogger(LogReloadTest.class);
		// Dropped, because the level is still ERROR at this point.
		log.info("one");
		write("INFO");
		waitInfo(log, true);
		log.info("two");
		write("ERROR");
		waitInfo(log, false);
		// Dropped again once the level has fallen back to ERROR; "four" still passes.
		log.info("three");
		log.error("four");
		// 같은 처리기를 다시 쓰므로 한 파일에 이어서 기록된다
		assertEquals("INFO two|ERROR four|", String.join("|", Files.readAllLines(new File(_CONF.getParent(), "reload.log").toPath())) + "|");
		// No reload.log.1 may appear beside the single continued file.
		assertFalse(new File(_CONF.getParent(), "reload.log.1").exists());
	}
}
