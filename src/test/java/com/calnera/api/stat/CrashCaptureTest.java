/*
 * Runs a thread that crashes and checks that the crash reaches both the handler registered with
 * EnhancedAgent and the default handler that was set before init. It also checks that a row goes
 * into stat_infos only while the device id can be read. The rows come back through the query
 * helper of RecordingJobsTest.
 */
package com.calnera.api.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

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

	/**
	 * Static so the default handler installed once for the class can reach it. It is never
	 * cleared.
	 */
	static final List<Throwable> previousHandlerSaw = new ArrayList<Throwable>();

	@BeforeClass
	public static void installPreviousHandler() {
		// Installed before any test calls init, so this is already the default handler when init
		// installs its own. The test expects crashes to still arrive here afterwards.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> previousHandlerSaw.add(ex));
	}

	@Test
	public void anUncaughtExceptionIsRecordedAndReachesBothHandlers() throws Exception {
		List<Throwable> userHandlerSaw = new ArrayList<Throwable>();
		EnhancedAgent.registerForCrashHandler((thread, ex) -> userHandlerSaw.add(ex));
		EnhancedAgent.init(stub.app);
		// Recording fails when the device id may not be read; the crash still reaches both handlers.
		TelephonyManager phone = (TelephonyManager) stub.app.getSystemService(Context.TELEPHONY_SERVICE);
		// With the permission withdrawn, the first crash writes no row. That is why exactly one
		// row, the one for "boom", is expected below.
		shadowOf(phone).setReadPhoneStatePermission(false);
		RuntimeException unrecorded = crashAThread(new IllegalStateException("unrecorded"));
		shadowOf(phone).setReadPhoneStatePermission(true);
		RuntimeException crash = crashAThread(new IllegalStateException("boom"));

		assertEquals(2, userHandlerSaw.size());
		assertSame(unrecorded, userHandlerSaw.get(0));
		assertSame(crash, userHandlerSaw.get(1));
		assertTrue(previousHandlerSaw.contains(unrecorded) && previousHandlerSaw.contains(crash));
		List<String> rows = RecordingJobsTest.rows("select type, cause, board, version_sdk, locale, packagename, stack from stat_infos");
		assertEquals(1, rows.size());
		String[] row = rows.get(0).split("\\|", -1);
		assertEquals("exception", row[0]);
		assertTrue(row[1], row[1].startsWith("java.lang.IllegalStateException: boom"));
		assertEquals("35", row[3]);
		assertEquals("com.calnera.api", row[5]);
		// The exception was constructed inside this test method, so its stored stack trace names
		// this class.
		assertTrue(row[6], row[6].contains("CrashCaptureTest"));
	}

	/**
	 * join() returns only after the thread has ended, and uncaught-exception handlers run on the
	 * dying thread itself. So both handlers have seen the crash before this returns. The same
	 * instance is returned so callers can compare it with assertSame.
	 */
	private static RuntimeException crashAThread(RuntimeException crash) throws InterruptedException {
		Thread thread = new Thread(() -> {
			throw crash;
		});
		thread.start();
		thread.join();
		return crash;
	}

}
