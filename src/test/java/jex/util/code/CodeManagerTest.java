/*
 * Checks CodeManager lookups from code files by group, code and language, including names, sub
 * codes, reverse lookups and resource bundles. It also builds a SQLite code database and reads it
 * through DefaultCodeManagerForSQLite.
 */
package jex.util.code;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import jex.enums.JexLANG;
import jex.sys.JexSystem;

class CodeManagerTest {
	static {
		System.setProperty("JEX.config.file", "util.xml,jex.xml");
		// Started before any lookup so the code sources are configured.
		JexSystem.getInstance(); // 프로그램처럼 시스템을 먼저 기동
	}

	@Test
	void codesFromFilesByGroupCodeAndLanguage() {
		// 한 파일 여러 코드 (version 1)
		assertEquals("서울", CodeManager.getCode("CITY", "01", JexLANG.KR));
		assertEquals("Busan", CodeManager.getCode("CITY", "02", JexLANG.EN));
		assertEquals("PUS", CodeManager.getSubCode("CITY", "02", JexLANG.EN));
		// Reverse lookup from a name to its code key.
		assertEquals("02", CodeManager.getCodeKey("CITY", "부산", null, JexLANG.KR));
		// 파일 하나에 코드 하나, 언어는 파일명
		assertEquals("Kookmin Bank", CodeManager.getResouceBundle("BANK", JexLANG.EN).getString("004"));
		assertEquals("국민은행", CodeManager.getCode("BANK", "004", JexLANG.KR));
		assertEquals("004", CodeManager.getKeys("BANK").next());
		// 없는 그룹
		assertNull(CodeManager.getCode("NOPE", "01", JexLANG.KR));
		// An unknown group gives an empty group, not null.
		assertTrue(CodeManager.getCodeGroup("NOPE").isEmpty());
	}

	@Test
	void codesFromSQLite() throws Exception {
		File root = new File(System.getProperty("JEX_WORK"), "codes-sqlite");
		// The group folder and the <group>_code.db name are how the test expects group ACCT to be
		// found.
		File db = new File(root, "ACCT/ACCT_code.db");
		db.getParentFile().mkdirs();
		// Deleted so a rerun does not add duplicate rows.
		db.delete();
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
				Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE CODE (CODE TEXT, LANG TEXT, NAME TEXT, SUB_NAME TEXT)");
			// LANG 'KO' rows are expected to answer JexLANG.KR.
			st.execute("INSERT INTO CODE VALUES ('10','KO','보통예금','SAV'),('10','EN','Savings','SAV')");
		}
		ICodeManager codes = DefaultCodeManagerForSQLite.createJexSystemCodeManager(root.getPath()); // README 의 공개 입구
		assertEquals("보통예금", codes.getCode("ACCT", "10", JexLANG.KR));
		assertEquals("Savings", codes.getCode("ACCT", "10", JexLANG.EN));
		assertNull(codes.getCode("NOPE", "10", JexLANG.KR));
	}
}
