/*
 * Checks values read from jex.xml through JexSystemConfig, and ${...} expansion in
 * JexConst.makeValue and XMLConfig.
 */
package jex.sys;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import jex.JexConst;
import jex.util.config.impl.XMLConfig;

class JexSystemConfigTest {

	@Test
	void readsJexXmlAndExpandsValues() {
		assertEquals("KO", JexSystemConfig.get("", "lang"));
		assertEquals("default", JexSystemConfig.keys("logs/rule").get(0));
		assertEquals("INFO", JexSystemConfig.getAttributes("logs/rule/default").get("level"));
		// The configured value contains a JEX_WORK reference expanded at read time.
		assertEquals(System.getProperty("JEX_WORK") + "/cache", JexSystemConfig.get("", "cache"));

		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The lowercase pattern still yields the month: "yyyymmdd" matches SimpleDateFormat's
		// "yyyyMMdd", so the result is not minutes.
		assertEquals("log_" + today + ".txt", JexConst.makeValue("log_${DATE:yyyymmdd}.txt"));
		assertEquals(System.getProperty("JEX_HOME") + "/x", JexConst.makeValue("${JEX_HOME}/x"));
	}

	@Test
	void xmlConfigReadsElementsAttributesAndReferences() {
		// ${jex/a/b} refers to another element by path and resolves to "B".
		XMLConfig config = new XMLConfig("<jex><a id=\"1\"><b>B</b></a><c>${jex/a/b}-${DATE:yyyy}</c></jex>");
		assertEquals("1", config.get("jex/a", "id"));
		assertEquals("B", config.get("jex/a", "b"));
		assertEquals("B-" + new SimpleDateFormat("yyyy").format(new Date()), config.get("jex", "c"));
		assertNull(config.get("jex", "none"));
	}
}
