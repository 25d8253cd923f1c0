/*
 * Exercises number generation held in memory, in files under JEX_WORK/seq, in the JEX_NOGT_MGNT
 * table and through a database function, and checks TaskUtil.makeUUID. The static block runs once
 * before any test. It sets the system properties, writes the seq files and seeds one old-dated
 * table row that the tests read later. DPTR_SYS_DV and TSTCL_DV supply the AB and TEST parts that
 * the UUID test expects. three draws consecutive numbers from one Sequence, and rows reads back
 * what the table stored for each date.
 */
package jex.util.seq;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import jex.sys.TaskUtil;
import jex.util.date.DateTime;

/** memory, file, DB(테이블), DB(함수) 채번과 UUID */
class SequenceManagerTest {
	/**
	 * In-memory H2 in Oracle mode. DB_CLOSE_DELAY=-1 keeps the database alive after a connection
	 * closes, so the rows seeded here survive until the generator and rows() connect again.
	 */
	static final String URL = "jdbc:h2:mem:jexido;DB_CLOSE_DELAY=-1;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:/jex/sql/jex_h2.sql'";
	static final String TODAY = DateTime.getInstance().getDate("YYYYMMDD");

	static {
		System.setProperty("JEX.config.file", "ido.xml,jex.xml");
		System.setProperty("DPTR_SYS_DV", "AB");
		System.setProperty("TSTCL_DV", "TEST");
		// 파일 채번 : 오늘 일자 파일은 이어서, 지난 일자 파일은 처음부터
		File dir = new File(System.getProperty("JEX_WORK"), "seq");
		dir.mkdirs();
		try {
			// today.seq carries today's date and SEQ=41, which is why FILESEQ is expected to
			// continue at 42. old.seq carries an old date, so OLDSEQ restarts at 1, and its SUB
			// entry must not be carried over.
			write(new File(dir, "today.seq"), "_DATE_=" + TODAY + "\nSEQ=41\n");
			write(new File(dir, "old.seq"), "_DATE_=20000101\nSEQ=41\nSUB=7\n");
			try (Connection con = DriverManager.getConnection(URL, "sa", "sa"); Statement st = con.createStatement()) {
				// Clearing the table first leaves only the old-dated DBNFSEQ row holding 41.
				// Today's count then starts fresh while that row stays, which yields "41/3" in
				// databaseTable.
				st.execute("DELETE FROM JEX_NOGT_MGNT");
				st.execute("INSERT INTO JEX_NOGT_MGNT VALUES ('DBNFSEQ', '20000101', '000000', 41)");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void write(File file, String s) throws Exception {
		try (FileWriter w = new FileWriter(file)) {
			w.write(s);
		}
	}

	/**
	 * Calls getSeq three times on the same Sequence and joins the results with commas, e.g.
	 * "1,2,3".
	 */
	static String three(String id) {
		Sequence seq = SequenceManager.getSeq(id);
		return seq.getSeq() + "," + seq.getSeq() + "," + seq.getSeq();
	}

	@Test
	void memoryWrapsAtMax() {
		assertEquals("1,2,3", three("MEMSEQ"));
		// A fresh lookup after three draws is expected to format as 001, zero-padded to three
		// digits.
		assertEquals("001", SequenceManager.getSeq("MEMSEQ").getSeqFormat());
	}

	@Test
	void fileContinuesTodayAndRestartsForOldDate() throws Exception {
		assertEquals("42,43,44", three("FILESEQ"));
		assertEquals("1,2,3", three("OLDSEQ"));
		// 지난 일자의 다른 번호는 오늘 일자로 저장되지 않는다
		assertFalse(new String(Files.readAllBytes(new File(System.getProperty("JEX_WORK"), "seq/old.seq").toPath())).contains("SUB="));
	}

	@Test
	void databaseTable() throws Exception {
		assertEquals("1,2,3", three("DBNFSEQ"));
		// ORDER BY NOGT_DT puts the untouched 20000101 row (41) before today's row (3).
		assertEquals("41/3", rows("DBNFSEQ"));
	}

	@Test
	void databaseFunction() throws Exception {
		assertEquals("1,2,3", three("DBSEQ"));
		// The function path leaves a single row, holding the last number drawn, 3.
		assertEquals("3", rows("DBSEQ"));
	}

	/** 채번 테이블의 번호 (일자순) */
	static String rows(String id) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection con = DriverManager.getConnection(URL, "sa", "sa"); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT NOGT_DT, NOGT_SEQ_NO FROM JEX_NOGT_MGNT WHERE NOGT_ID = '" + id + "' ORDER BY NOGT_DT")) {
			while (rs.next()) {
				// Every row must be dated either today or the seeded 20000101, so any other date
				// fails the test.
				assertTrue(rs.getString(1).equals(TODAY) || rs.getString(1).equals("20000101"));
				// Numbers are joined with "/" in date order.
				sb.append(sb.length() > 0 ? "/" : "").append(rs.getLong(2));
			}
		}
		return sb.toString();
	}

	@Test
	void uuidFromParts() {
		String a = TaskUtil.makeUUID();
		String b = TaskUtil.makeUUID();
		assertNotEquals(a, b);
		// 요청일시(14) + 시스템구분 + 시스템일련번호(00) + WAS번호(00) + 일련번호(6) + 테스트구분
		assertTrue(a.matches("\\d{14}AB0000\\d{6}TEST"), a);
		// Characters 20 to 26 are the six-digit serial (14 + 2 + 2 + 2 = 20). Two consecutive
		// calls must differ there by exactly 1.
		assertEquals(1, Long.parseLong(b.substring(20, 26)) - Long.parseLong(a.substring(20, 26)));
	}
}
