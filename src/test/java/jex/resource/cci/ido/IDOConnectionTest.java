/*
 * Runs IDO definitions against an in-memory H2 database through JexConnection, checking single-row
 * reads, lists, inserts, updates, a merge and batches. setUp creates and fills JEX_TEST_ITEM once
 * and binds an H2 DataSource under jdbc/jexido in JNDI. Each test then builds its input with
 * ido(), which picks the IDO by id and, optionally, a target resource. Results are checked through
 * DomainUtil for error state, result count and column values. Rows written by one test stay in the
 * shared database for the others.
 */
package jex.resource.cci.ido;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.ido.IDOArray;
import jex.data.impl.JexDataLinkedList;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.loader.JexDataCreator;
import jex.resource.ResourceManager;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexConnectionManager;
import jex.util.DomainUtil;

/** IDO 를 메모리 H2 (DriverManager, dbcp pool, JNDI) 에 수행한다 */
class IDOConnectionTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the table
	 * created in setUp stays visible to later, separately opened connections.
	 */
	static final String URL = "jdbc:h2:mem:jexido;DB_CLOSE_DELAY=-1;MODE=Oracle";

	static {
		System.setProperty("JEX.config.file", "ido.xml,jex.xml");
		// Jetty's JNDI context factory backs the InitialContext created in setUp; it is set here,
		// before any context exists.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
	}

	@BeforeAll
	static void setUp() throws Exception {
		try (Connection con = DriverManager.getConnection(URL, "sa", "sa"); Statement st = con.createStatement()) {
			st.execute("CREATE TABLE JEX_TEST_ITEM (ITEM_ID VARCHAR(10) PRIMARY KEY, ITEM_NM VARCHAR(50), QTY INT, REG_DT DATE)");
			// ITEM_ID is the primary key, so the keys inserted later (D1, D2, M, E to H) must
			// differ from these and from each other.
			st.execute("INSERT INTO JEX_TEST_ITEM VALUES ('A', '사과', 3, DATE '2024-01-02'), ('B', '배', 5, NULL), ('C', '감', 9, NULL)");
		}
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(URL);
		ds.setUser("sa");
		ds.setPassword("sa");
		Context ctx = new InitialContext();
		ctx.createSubcontext("jdbc").bind("jexido", ds);
	}

	static JexDataInIDO ido(String id, String target) {
		JexDataInIDO in = JexDataCreator.createIDOData(id);
		// A null target keeps the IDO's default connection.
		if (target != null) {
			in._setTarget(target);
		}
		return in;
	}

	@Test
	void selectOneRowThroughEachConnecter() throws Exception {
		JexConnection con = JexConnectionManager.createIDOConnection();
		// The same read runs on the default target, then on POOLDB and then on JNDIDB; each must
		// return the same row A.
		for (String target : new String[] { null, "POOLDB", "JNDIDB" }) {
			JexDataInIDO in = ido("TITEM_R01", target);
			in.put("ITEM_ID", "A");
			JexData out = con.execute(in);
			assertFalse(DomainUtil.isError(out), target + " : " + DomainUtil.getErrorTrace(out));
			assertEquals(1, DomainUtil.getResultCount(out));
			assertEquals("사과", out.get("ITEM_NM"));
			assertEquals(3, out.get("QTY"));
			// QTY comes back as an Integer and REG_DT as a java.sql.Date, not as strings.
			assertEquals(java.sql.Date.valueOf("2024-01-02"), out.get("REG_DT"));
			if (target == null) {
				assertEquals("H2", con.getVendor()); // 자원 스펙의 vander
			}
		}
	}

	@Test
	void selectList() throws Exception {
		JexDataInIDO in = ido("TITEM_L01", null);
		in.put("ITEM_ID", "C");
		in.put("QTY", "5");
		JexDataList<JexData> list = JexConnectionManager.createIDOConnection().executeList(in);
		assertFalse(DomainUtil.isError(list));
		StringBuilder sb = new StringBuilder();
		while (list.next()) {
			sb.append(list.get().get("ITEM_ID")).append(list.get().get("QTY"));
		}
		// Each row appends ITEM_ID and then QTY, so rows B (5) and C (9), in that order, give
		// B5C9; row A is not returned.
		assertEquals("B5C9", sb.toString());
	}

	@Test
	void singleSpecIsOneConnectionPerService() {
		ResourceManager rm = JexContext.getContext().getResourceManager();
		// Both lookups must return the very same instance.
		assertSame(rm.getResource("ONEDB"), rm.getResource("ONEDB"));
	}

	@Test
	void listErrorMessageFromSpecChecker() throws Exception {
		JexDataInIDO in = ido("TITEM_L01", "CHECKDB");
		in.put("ITEM_ID", "C");
		in.put("QTY", "5");
		// The CHECKDB spec's checker, ListChecker, treats every list as an error, so the message
		// comes from it and not from the query result.
		assertEquals("목록 오류", DomainUtil.getErrorMessage(JexConnectionManager.createIDOConnection().executeList(in)));
	}

	@Test
	void insertAndUpdateCounts() throws Exception {
		JexConnection con = JexConnectionManager.createIDOConnection();
		for (int i = 1; i <= 2; i++) {
			JexDataInIDO in = ido("TITEM_C01", null);
			in.put("ITEM_ID", "D" + i);
			in.put("ITEM_NM", "귤");
			// i * 4 - 3 gives QTY 1 for D1 and 5 for D2.
			in.put("QTY", i * 4 - 3);
			// The date goes in as a yyyyMMdd string and is read back below as 2024-03-05.
			in.put("REG_DT", "20240305");
			assertEquals(1, DomainUtil.getResultCount(con.execute(in)));
		}

		JexDataInIDO up = ido("TITEM_U01", null);
		IDOArray<String> ids = new IDOArray<String>();
		ids.add("D1");
		ids.add("D2");
		up.put("IDS", ids);
		up.put("MAX_QTY", 100);
		// IDS binds both ids into one statement; with MAX_QTY 100 both rows count, and with 3 only
		// one does.
		assertEquals(2, DomainUtil.getResultCount(con.execute(up)));
		up.put("MAX_QTY", 3);
		assertEquals(1, DomainUtil.getResultCount(con.execute(up)));

		JexDataInIDO sel = ido("TITEM_R01", null);
		sel.put("ITEM_ID", "D1");
		JexData out = con.execute(sel);
		assertEquals(3, out.get("QTY"));
		assertEquals(java.sql.Date.valueOf("2024-03-05"), out.get("REG_DT"));
	}

	@Test
	void mergeReturnsCount() throws Exception {
		JexDataInIDO in = ido("TITEM_M01", null); // sqlType 없음 : EXECUTE
		in.put("ITEM_ID", "M");
		in.put("QTY", 7);
		JexData out = JexConnectionManager.createIDOConnection().execute(in);
		assertFalse(DomainUtil.isError(out), String.valueOf(DomainUtil.getErrorTrace(out)));
		assertEquals(1, DomainUtil.getResultCount(out));
	}

	@Test
	void batch() throws Exception {
		JexConnection con = JexConnectionManager.createIDOConnection();
		JexDataLinkedList<JexData> list = new JexDataLinkedList<JexData>();
		for (String[] id : new String[][] { { "E", "F" }, { "G", "H" } }) {
			JexDataInIDO in = ido("TITEM_C01", null);
			in.put("ITEM_ID", id[0]);
			in.put("QTY", 10);
			list.add(in);
			in = ido("TITEM_C01", null);
			in.put("ITEM_ID", id[1]);
			in.put("QTY", 20);
			list.add(in);
		}
		JexDataList<JexData> result = con.executeBatch(list);
		assertFalse(DomainUtil.isError(result), String.valueOf(DomainUtil.getErrorTrace(result)));
		// Four TITEM_C01 inputs (E, F, G, H) run as one batch, and the result count totals the
		// rows of all four.
		assertEquals(4, DomainUtil.getResultCount(result));

		// IN (:IDS) 가 앞에 있는 배치 : 배열 항목 다음 항목의 바인딩 위치
		list = new JexDataLinkedList<JexData>();
		for (String[] id : new String[][] { { "E", "F" }, { "G", "H" } }) {
			JexDataInIDO up = ido("TITEM_U01", null);
			IDOArray<String> ids = new IDOArray<String>();
			ids.add(id[0]);
			ids.add(id[1]);
			up.put("IDS", ids);
			up.put("MAX_QTY", 15);
			list.add(up);
		}
		result = con.executeBatch(list);
		assertFalse(DomainUtil.isError(result), String.valueOf(DomainUtil.getErrorTrace(result)));
		// Two update entries, each binding a two-item IDS array before MAX_QTY, give a total count
		// of 2.
		assertEquals(2, DomainUtil.getResultCount(result));
	}
}
