/*
 * Exercises utilities configured in util.xml: alias mappings, business-day rules, a configured
 * external process, and two thread pools. The pool test counts concurrent work to check each
 * pool's maximum.
 */
package jex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import jex.exception.JexRuntimeException;
import jex.util.alias.AliasInfo;
import jex.util.alias.AliasManager;
import jex.util.date.BusinessDateUtil;
import jex.util.executer.IWorker;
import jex.util.executer.JexExecuter;
import jex.util.executer.JexRunnableExecuter;

class UtilJobsTest {
	static {
		System.setProperty("JEX.config.file", "util.xml,jex.xml");
	}

	@Test
	void aliasMappingFromJsonFile() {
		List<AliasInfo> list = AliasManager.getInstance().getAliasInfo("ACCT");
		// The mapping nests output, input, field and source name levels.
		AliasInfo src = list.get(0).getItems().get(0);
		assertEquals("ACCT_OUT", list.get(0).getId());
		assertEquals("ACCT_IN", src.getId());
		assertEquals("CUST_NM", src.getItems().get(0).getId());
		assertEquals("NAME", src.getItems().get(0).getItems().get(0).getId());
		// 없는 매핑 파일
		assertThrows(JexRuntimeException.class, () -> AliasManager.getInstance().getAliasInfo("NOPE"));
	}

	@Test
	void businessDays() {
		BusinessDateUtil util = BusinessDateUtil.getInstance();
		// 2024-01-05 is a Friday, so the next business date after it by one is Monday the 8th.
		assertEquals(BusinessDateUtil.BUSINESS_DAY, util.getBusinessDayType("20240105"));
		assertEquals(BusinessDateUtil.SATURDAY, util.getBusinessDayType("20240106"));
		assertEquals(BusinessDateUtil.SUNDAY, util.getBusinessDayType("20240107"));
		assertEquals("20240108", util.getNextBusinessDate("20240105", 1));
	}

	@Test
	void processRunsConfiguredCommand() throws Exception {
		JexProcess process = JexProcess.getJexProcess("hello");
		// 3 is the exit code of the configured "hello" command.
		assertEquals(3, process.execute(10000));
		assertEquals("hello jex\n", process.getOutputString());
		process.destroy();
		assertNull(JexProcess.getJexProcess("nope"));
	}

	/**
	 * RUNNING counts work in progress and PEAK keeps the largest value seen.
	 */
	static final AtomicInteger RUNNING = new AtomicInteger(), PEAK = new AtomicInteger();
	static CountDownLatch _latch;

	static void work() {
		PEAK.accumulateAndGet(RUNNING.incrementAndGet(), Math::max);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		RUNNING.decrementAndGet();
		// Counting down after the decrement means a latch at zero also leaves RUNNING back at 0.
		_latch.countDown();
	}

	public static class Worker implements IWorker {
		public void initiation() {}
		public void process(Object obj) { work(); }
		public void destroy() {}
		public void processWhiteObject(boolean bCore) {}
	}

	@Test
	void threadPoolsRunQueuedWorkWithinMax() throws Exception {
		_latch = new CountDownLatch(8);
		// With these arguments the test expects at most two workers at once for eight queued
		// items.
		JexExecuter executer = new JexExecuter(Worker.class, 1, 1, 2, 1000);
		for (int i = 0; i < 8; i++) executer.execute(i);
		assertTrue(_latch.await(10, TimeUnit.SECONDS));
		assertEquals(2, PEAK.get());
		executer.shutdownNow();

		// Only PEAK needs resetting, since RUNNING is already 0.
		PEAK.set(0);
		_latch = new CountDownLatch(8);
		JexRunnableExecuter runnables = new JexRunnableExecuter(0, 1, 3, 1000);
		// The cast picks the Runnable overload of execute.
		for (int i = 0; i < 8; i++) runnables.execute((Runnable) UtilJobsTest::work);
		assertTrue(_latch.await(10, TimeUnit.SECONDS));
		assertEquals(3, PEAK.get());
		runnables.shutdownNow();
	}
}
