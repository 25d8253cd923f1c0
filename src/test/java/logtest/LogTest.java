/*
 * Checks log rules, output patterns and file handlers configured by log.xml. The static block runs
 * first: it selects log.xml, deletes files left under JEX_WORK/log by earlier runs, and replaces
 * System.out with a stream that echoes to the old one and copies every byte into _OUT. This lets
 * the tests assert console output. Tests read handler files through read, which returns "" for a
 * missing file. close() ends the JexContext after every test, so a GUID, service, user or IP set
 * in one test does not leak into the next.
 */
package logtest;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.enums.JexServiceType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.info.impl.ServiceInfo;

/**
 * 로그 규칙, 패턴, 처리기별 파일 (설정 : src/test/jex/config/log.xml).
 * 호출 위치(%C %M %L)는 jex 패키지 밖의 첫 호출자이므로 시험 클래스는 logtest 패키지에 둔다.
 */
class LogTest {
	/**
	 * Collects everything printed to the console for the whole run and is never cleared, so
	 * assertions wrap their patterns in (?s).*.
	 */
	static final ByteArrayOutputStream _OUT = new ByteArrayOutputStream();
	static final File _DIR = new File(System.getProperty("JEX_WORK"), "log");

	static {
		System.setProperty("JEX.config.file", "log.xml,jex.xml");
		// 이전 실행의 로그 파일을 지운다 (파일에 덧붙이므로)
		try {
			// Reverse order deletes files before their directories, because a non-empty directory
			// cannot be deleted.
			if (_DIR.exists()) Files.walk(_DIR.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// ConsoleHandler 는 생성 시점의 System.out 을 쓰므로 기동 전에 가로챈다
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			// Each byte goes to the real console and to _OUT. The true flag makes the PrintStream
			// flush automatically.
			public void write(int b) { out.write(b); synchronized (_OUT) { _OUT.write(b); } }
		}, true));
	}

	@AfterEach
	void close() {
		JexContext.closeJexContext();
	}

	static String read(String name) throws Exception {
		File f = new File(_DIR, name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	@Test
	void patternHasEveryLetter() throws Exception {
		JexContext.getContext().setAttribute("GUID", "G-1");
		JexLogger log = JexLogFactory.getLogger("all", LogTest.class);
		// The line number is captured on the same line as log.debug, so it equals the line the
		// logger reports.
		int nLine = new Throwable().getStackTrace()[0].getLineNumber(); log.debug("hello");
		Thread t = Thread.currentThread();
		String strExpect = today() + "|G-1|DEBUG|LogTest.patternHasEveryLetter(" + nLine + ")|LogTest.java|"
			+ t.getName() + "(" + t.getId() + ")|";
		// Expected fields are date, GUID, level, class.method(line), file name and thread
		// name(id). These are followed by a possibly negative integer, the message and a literal
		// "100%".
		assertTrue(read("all.log").matches("(?s).*" + java.util.regex.Pattern.quote(strExpect) + "-?\\d+\\|hello\\|100%\\r?\\n.*"), read("all.log"));

		JexLogFactory.getLogger(LogTest.class).info("to console");
		// The console line looks like "[12:34:56:789][INFO ] LogTest.patternHasEveryLetter(312) :
		// to console".
		assertTrue(_OUT.toString().matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d:\\d{3}\\]\\[INFO \\] LogTest\\.patternHasEveryLetter\\(\\d+\\) : to console\\r?\\n.*"));
	}

	@Test
	void levelAndParent() throws Exception {
		JexLogger log = JexLogFactory.getLogger("child", LogTest.class);
		log.info("c-info");
		log.error("c-error");
		log.fatal(new IllegalStateException("c-fatal"));
		// The child rule is above INFO, so c-info is missing from both child.log and the parent's
		// all.log, while ERROR and FATAL reach both.
		assertFalse(log.isInfo());
		String strChild = read("child.log");
		assertFalse(strChild.contains("c-info"));
		assertTrue(strChild.contains("ERROR:c-error"));
		assertTrue(strChild.contains("FATAL:java.lang.IllegalStateException: c-fatal"));
		// 부모(all) 처리기에도 기록된다
		assertTrue(read("all.log").contains("|ERROR|LogTest.levelAndParent("));
		assertFalse(read("all.log").contains("c-info"));
	}

	@Test
	void fileHandlers() throws Exception {
		JexLogFactory.getLogger("dated", LogTest.class).info("dated line");
		// The dated handler puts today's yyyyMMdd date in the file name.
		assertEquals("dated line", read("dated." + today() + ".log").trim());

		// logSize=1(MB), logCount=2 : roll.0.log, roll.1.log 만 남는다
		JexLogger roll = JexLogFactory.getLogger("roll", LogTest.class);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 1000; i++) sb.append('r');
		// 2500 messages of 1000 characters come to about 2.5 MB, so the 1 MB limit is passed more
		// than once. Yet only the .0 and .1 files may exist.
		for (int i = 0; i < 2500; i++) roll.info(sb);
		assertTrue(new File(_DIR, "roll.0.log").length() > 0);
		assertTrue(new File(_DIR, "roll.1.log").length() > 1000 * 1000);
		assertFalse(new File(_DIR, "roll.2.log").exists());

		JexLogger async = JexLogFactory.getLogger("async", LogTest.class);
		for (int i = 0; i < 300; i++) async.info("a" + i);
		List<String> lines = null;
		// The async handler writes on another thread. This loop waits up to 50 × 100 ms for all
		// 300 lines, then checks that they kept their order.
		for (int i = 0; i < 50 && (lines == null || lines.size() < 300); i++) {
			Thread.sleep(100);
			lines = Files.readAllLines(new File(_DIR, "async.log").toPath());
		}
		for (int i = 0; i < 300; i++) assertEquals("a" + i, lines.get(i));

		PrintStream out = System.out;
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		// Unlike the console handler, this handler writes to whatever System.out is when the line
		// is logged, so swapping it only around the call captures "OUT sysout line".
		System.setOut(new PrintStream(buff, true));
		try {
			JexLogFactory.getLogger("out", LogTest.class).info("sysout line");
		} finally {
			System.setOut(out);
		}
		assertEquals("OUT sysout line", buff.toString().trim());
	}

	@Test
	void perServiceAndIpFilesAndDynamicRules() throws Exception {
		JexLogger log = JexLogFactory.getLogger("svc", LogTest.class);
		log.debug("no-svc debug");
		log.error("no-svc error");

		// 서비스 LOGSVC 는 동적 규칙으로 DEBUG, 서비스별 파일에 기록
		JexContext.getContext((ServiceInfo) JexSystem.getServiceInfo(JexServiceType.SVC, "LOGSVC"));
		log.debug("svc debug");
		JexContext.closeJexContext();
		// Without a service context, the debug line is dropped and the error line goes to
		// nosvc.log. LOGSVC's debug line goes to its own file.
		assertEquals("ERROR:no-svc error", read("svc/nosvc.log").trim());
		assertEquals("DEBUG:svc debug", read("svc/LOGSVC.log").trim());

		JexContext.getContext().setUserId("logUser");
		log.debug("user debug");
		JexContext.closeJexContext();
		JexContext.getContext().setUserIP("127.0.0.9");
		log.debug("ip debug");
		JexContext.closeJexContext();
		JexLogFactory.getLogger("svc", java.util.ArrayList.class).debug("package debug");
		assertTrue(read("svc/nosvc.log").matches("(?s).*user debug.*ip debug.*package debug.*"));

		JexContext.getContext().setUserIP("127.0.0.1");
		JexLogFactory.getLogger("ip", LogTest.class).info("from 127.0.0.1");
		JexContext.getContext().setUserIP("127.0.0.2");
		JexLogFactory.getLogger("ip", LogTest.class).info("from 127.0.0.2");
		// The ip handler writes one file per client IP set on the context.
		assertEquals("from 127.0.0.1", read("ip/127.0.0.1.log").trim());
		assertEquals("from 127.0.0.2", read("ip/127.0.0.2.log").trim());
	}
}
