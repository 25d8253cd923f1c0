/*
 * Logs each listener callback as a string in the shared EVENTS list, so a test can check their
 * order and count.
 */
package jex.start;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import jex.IContextListener2;

/**
 * 시험용 컨텍스트 리스너: 호출 내역을 남긴다.
 */
public class ProbeListener implements IContextListener2 {
	public static final List<String> EVENTS = new Vector<String>();

	public void initContext(Map<String, String> mapEnv) {
		// Records e.g. "init:probe:test" from the name and mode entries.
		EVENTS.add("init:" + mapEnv.get("name") + ":" + mapEnv.get("mode"));
	}

	public void contextInitialized() {
		EVENTS.add("start");
	}

	public void contextDestroyed() {
		EVENTS.add("stop");
	}
}
