/*
 * Writes DBLogRecord entries through the "dblog" and "adblog" loggers of the configuration named
 * in JEX.config.file and checks the results in an in-memory H2 database. The synchronous test
 * expects the row at once. The asynchronous tests poll every 50 ms, for about 15 or 10 seconds,
 * for the row or for a backup file under JEX_WORK/dblog whose name starts with the IDO id. The
 * last test expects a backed-up record to be written once its table is created.
 */
package jex.log.handler.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.log.JexLogFactory;

/** DBLogRecord 를 SyncDBHandler / ASyncDBHandler 로거로 남긴다 (IDO TLOG_C01 -> JEX_TEST_LOG) */
class DBLogHandlerTest {
	static final String URL = "jdbc:h2:mem:jexido;DB_CLOSE_DELAY=-1;MODE=Oracle";

	static {
		// Set in the static initializer so the configuration is chosen before the first logger is
		// created.
		System.setProperty("JEX.config.file", "ido.xml,jex.xml");
		// Clears backup files left by earlier runs, so find only sees files written by this run.
		delete(new File(System.getProperty("JEX_WORK"), "dblog"));
	}

	static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		// The directory is deleted only after its contents, because File.delete fails on a
		// non-empty directory; on a missing path it just returns false.
		file.delete();
	}

	@BeforeAll
	static void setUp() throws Exception {
		try (Connection con = DriverManager.getConnection(URL, "sa", "sa"); Statement st = con.createStatement()) {
			// Only JEX_TEST_LOG exists at first; JEX_TEST_LOG3 is created later inside
			// backupIsResentOnceTableExists.
			st.execute("CREATE TABLE JEX_TEST_LOG (UUID VARCHAR(40) PRIMARY KEY, LOG_MSG VARCHAR(100))");
		}
	}

	static DBLogRecord record(String ido, String uuid) {
		DBLogRecord record = new DBLogRecord(ido, null);
		record.setAttribute("UUID", uuid);
		record.setAttribute("LOG_MSG", "로그 " + uuid);
		return record;
	}

	static String message(String uuid) throws Exception {
		return message("JEX_TEST_LOG", uuid);
	}

	static String message(String table, String uuid) throws Exception {
		try (Connection con = DriverManager.getConnection(URL, "sa", "sa"); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT LOG_MSG FROM " + table + " WHERE UUID = '" + uuid + "'")) {
			// Null when no row has the UUID, which the polling loops treat as not written yet.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	void syncRecordIsRow() throws Exception {
		JexLogFactory.getLogger("dblog", DBLogHandlerTest.class).info(record("TLOG_C01", "S1"));
		assertEquals("로그 S1", message("S1"));
	}

	@Test
	void asyncRecordIsRowAndBackupWhenUnreachable() throws Exception {
		JexLogFactory.getLogger("adblog", DBLogHandlerTest.class).info(record("TLOG_C01", "A1"));
		JexLogFactory.getLogger("adblog", DBLogHandlerTest.class).info(record("TLOG_C02", "B1"));
		File backup = new File(System.getProperty("JEX_WORK"), "dblog");
		boolean bRow = false;
		boolean bFile = false;
		// Up to 300 rounds of 50 ms, about 15 seconds, ending early once both the row and the
		// backup file have been seen; each flag stays true once set.
		for (int i = 0; i < 300 && !(bRow && bFile); i++) {
			Thread.sleep(50);
			bRow = bRow || message("A1") != null;
			bFile = bFile || find(backup, "TLOG_C02_");
		}
		assertEquals("로그 A1", message("A1"));
		assertTrue(bFile, "backup file under " + backup);
	}

	@Test
	void backupIsResentOnceTableExists() throws Exception {
		JexLogFactory.getLogger("adblog", DBLogHandlerTest.class).info(record("TLOG_C03", "R1")); // 표가 아직 없다
		File backup = new File(System.getProperty("JEX_WORK"), "dblog");
		for (int i = 0; i < 200 && !find(backup, "TLOG_C03_"); i++) {
			Thread.sleep(50);
		}
		assertTrue(find(backup, "TLOG_C03_"), "backup file under " + backup);
		try (Connection con = DriverManager.getConnection(URL, "sa", "sa"); Statement st = con.createStatement()) {
			st.execute("CREATE TABLE JEX_TEST_LOG3 (UUID VARCHAR(40) PRIMARY KEY, LOG_MSG VARCHAR(100))");
		}
		// Polls the new table for up to about 10 seconds, giving the resend time to run.
		for (int i = 0; i < 200 && message("JEX_TEST_LOG3", "R1") == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("로그 R1", message("JEX_TEST_LOG3", "R1")); // ASyncDBErrorLoader 가 다시 보냈다
	}

	/**
	 * Searches dir and its subdirectories depth-first for a file whose name starts with prefix; a
	 * missing dir makes listFiles return null, so the result is false.
	 */
	static boolean find(File dir, String prefix) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory() ? find(files[i], prefix) : files[i].getName().startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
