/*
 * Runs services configured in svc.xml through TaskUtil. It checks map and JSON calls, how failures
 * turn into error codes in the result map, the order of interceptors, and the BCS local sync,
 * async and pool paths.
 */
package jex.sys.perform;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jex.demo.RecordInterceptor;
import jex.sys.JexSystem;
import jex.sys.TaskUtil;
import jex.util.DomainUtil;

/** TaskUtil -> PerformManager -> Perform_LOCAL / PerformBCS_LOCAL (config/svc.xml) */
class PerformLocalTest {
	static {
		System.setProperty("JEX.config.file", "svc.xml,jex.xml");
	}

	private static Map<String, Object> input(String id, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(id, value);
		return map;
	}

	@Test
	void mapAndJson() {
		assertEquals("Hello Kim", TaskUtil.performService("HELLO", input("NAME", "Kim")).get("MSG"));
		String json = TaskUtil.performServiceJSON("{\"HELLO\":{\"NAME\":\"Park\"}}");
		assertEquals("Hello Park", DomainUtil.toMap(json).get("MSG"));
	}

	@Test
	void errorResultAndRefusal() {
		// FAIL throws a JexException with code TEST0001 for any NAME except io.
		Map<String, Object> result = TaskUtil.performService("FAIL", input("NAME", "x"));
		assertEquals("TEST0001", result.get(JexSystem.getErrorCodeKey()));
		assertTrue(DomainUtil.isError(result));
		result = TaskUtil.performService("FAIL", input("NAME", "io"));
		// For io, FAIL throws a JexRuntimeException wrapping an IOException, which comes back with
		// the general code JEXS0000000.
		assertEquals("JEXS0000000", result.get(JexSystem.getErrorCodeKey()));
		result = TaskUtil.performService("OFF", input("NAME", "x"));
		assertEquals("TEST0002", result.get(JexSystem.getErrorCodeKey()));
		// OFF answers with TEST0002 and puts no MSG in the result.
		assertNull(result.get("MSG"));
	}

	@Test
	void interceptorChainPerPackage() {
		// EVENTS is static and shared, so it is cleared before recording.
		RecordInterceptor.EVENTS.clear();
		TaskUtil.performService("HELLO", input("NAME", "a"));
		TaskUtil.performService("FAIL", input("NAME", "b"));
		// FAIL records events only from S1 and S2, with error in place of end; A and B never see
		// it.
		assertEquals(Arrays.asList("S1:start:HELLO", "S2:start:HELLO", "A:start:HELLO", "B:start:HELLO",
				"S1:end:HELLO", "S2:end:HELLO", "A:end:HELLO", "B:end:HELLO",
				"S1:start:FAIL", "S2:start:FAIL", "S1:error:FAIL", "S2:error:FAIL"), RecordInterceptor.EVENTS);
	}

	@Test
	void bcsSyncAsyncAndPool() {
		Map<String, Object> result = TaskUtil.performService("ASYNC", input("N", 10));
		// With N set to 10, the sync, async and pool paths return 11, 12 and 13.
		assertEquals(11, result.get("SYNC"));
		assertEquals(12, result.get("ASYNC"));
		assertEquals(13, result.get("POOL"));
	}
}
