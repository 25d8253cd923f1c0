/*
 * Runs ClientLicense.main with stdout captured and checks two modes: no arguments prints local
 * system info, and "c" reports the license invalid when no license file can be read. JEX_HOME is
 * set in the static block so it is in place before the license classes first read it.
 */
package jex.start;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import jex.sys.info.system.JexSystemInfo;
import jex.sys.license.ClientLicense;
import jex.sys.license.LincenseManager;

/**
 * 라이센스 도구: 시스템 정보 출력, 'c' 는 라이센스 검사 (라이센스 파일 없음 = 유효하지 않음)
 */
class ClientLicenseTest {
	static {
		System.setProperty("JEX_HOME", new File("src/main/webapp/WEB-INF/jex").getAbsolutePath());
	}

	static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		// Autoflush is on so all output reaches the buffer, and the finally restores System.out
		// even if main throws.
		System.setOut(new PrintStream(buff, true, "UTF-8"));
		try {
			ClientLicense.main(args);
		} finally {
			System.setOut(out);
		}
		return buff.toString("UTF-8");
	}

	@Test
	void printsSystemInfo() throws Exception {
		JexSystemInfo info = JexSystemInfo.getLocalJexSystemInfo();
		String s = run();
		// The ip value varies by machine, so only the name and core lines and the start of the ip
		// line are checked.
		assertTrue(s.contains("name=" + info.getSystemName() + "\ncore=" + info.getSystemProcessCount() + "\nip="), s);
	}

	@Test
	void checkReportsMissingLicenceAsInvalid() throws Exception {
		String s = run("c");
		assertTrue(s.contains("# License File null"), s);
		assertTrue(s.contains("# JEX 라이센스가 유효하지 않습니다. 라이센스 파일을 읽을 수 없습니다."), s);
		assertFalse(LincenseManager.getInstance().checkLicense(false));
	}
}
