package com.calnera.api.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calnera.api.EnhancedAgent;
import com.calnera.api.StubServerRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: crash capture. */
@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {
	@Rule
	public StubServerRule stub = new StubServerRule();

	static final List<Throwable> previousHandlerSaw = new ArrayList<Throwable>();

	@BeforeClass
	public static void installPreviousHandler() {
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> previousHandlerSaw.add(ex));
	}

	@Test
	public void anUncaughtExceptionIsRecordedAndReachesBothHandlers() throws Exception {
		List<Throwable> userHandlerSaw = new ArrayList<Throwable>();
		EnhancedAgent.registerForCrashHandler((thread, ex) -> userHandlerSaw.add(ex));
		EnhancedAgent.init(stub.app);
		RuntimeException crash = new IllegalStateException("boom");
		Thread thread = new Thread(() -> {
			throw crash;
		});
		thread.start();
		thread.join();

		assertEquals(1, userHandlerSaw.size());
		assertSame(crash, userHandlerSaw.get(0));
		assertTrue(previousHandlerSaw.contains(crash));
		List<String> rows = RecordingJobsTest.rows("select type, cause, board, version_sdk, locale, packagename, stack from stat_infos");
		assertEquals(1, rows.size());
		String[] row = rows.get(0).split("\\|", -1);
		assertEquals("exception", row[0]);
		assertTrue(row[1], row[1].startsWith("java.lang.IllegalStateException: boom"));
		assertEquals("35", row[3]);
		assertEquals("com.calnera.api", row[5]);
		assertTrue(row[6], row[6].contains("CrashCaptureTest"));
	}

}
