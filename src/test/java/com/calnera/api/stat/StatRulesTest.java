/*
 * States the rules the statistics code depends on. Uploads become due after a time period, or as
 * soon as rows exist. Habit loading leaves out the given session. Deletes stop at an _id bound.
 * The rolling text writer counts lines the file already held. Exception blocks in the exported
 * text files are separated by "###". Each test works on the app's database or a temporary folder
 * directly, without the server.
 */
package com.calnera.api.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.calnera.api.SdkDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the statistics jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StatRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Fills every field, so both insertStat and insertHabitStat have a complete row to write.
	 */
	private static StatRecord record(String type, String session) {
		StatRecord record = new StatRecord();
		record.setType(type);
		record.setSessionId(session);
		record.setState("0");
		record.setTimestamp("1");
		record.setStackTrace("at A.b\n");
		record.setCauseBy("cause\n");
		return record;
	}

	@Test
	public void uploadsFallDueAfterTheirPeriodOrOnFirstRows() {
		StatReporter reporter = new StatReporter();
		SharedPreferences prefs = StatReporter.getPreferences(app);
		// With no rows and no stored send time, neither upload is due. Once rows exist, both are
		// due even though no send time is stored.
		assertFalse(reporter.isSendDue(app, "file"));
		assertFalse(reporter.isSendDue(app, "event"));

		SdkDatabase db = new SdkDatabase(app).open();
		db.insertHabitStat(record("habit", "1"));
		db.insertUbanalysis("menu", "L", null, null, null, "20260101");
		db.close();
		assertTrue(reporter.isSendDue(app, "file"));
		assertTrue(reporter.isSendDue(app, "event"));

		long now = System.currentTimeMillis();
		// Five hours and twenty minutes since the last sends is not enough, while seven hours and
		// forty minutes is. So the file period lies between 5 and 7 hours, and the event period
		// between 20 and 40 minutes.
		prefs.edit().putLong("lastSendDate", now - 5 * 3600000L).putLong("lastSendEventData", now - 20 * 60000L).commit();
		assertFalse(reporter.isSendDue(app, "file"));
		assertFalse(reporter.isSendDue(app, "event"));
		prefs.edit().putLong("lastSendDate", now - 7 * 3600000L).putLong("lastSendEventData", now - 40 * 60000L).commit();
		assertTrue(reporter.isSendDue(app, "file"));
		assertTrue(reporter.isSendDue(app, "event"));
	}

	@Test
	public void habitsLoadOnlyFromEarlierSessionsAndDeletesStopAtTheBound() {
		SdkDatabase db = new SdkDatabase(app).open();
		db.insertHabitStat(record("habit", "100"));
		db.insertStat(record("exception", null));
		db.insertHabitStat(record("habit", "200"));
		db.insertHabitStat(record("habit", "300"));
		List<String> sessions = new ArrayList<String>();
		// Asked for session 300, the load leaves out that session's habit row and the exception
		// row, giving 100 and 200 in insertion order.
		for (Object habit : db.loadHabitStats("300")) {
			sessions.add(((StatRecord) habit).getSessionId());
		}
		assertEquals(List.of("100", "200"), sessions);

		// The bound 2 deletes the first two rows inserted, habit 100 and the exception. Habits 200
		// and 300 are left, and no exception remains.
		assertEquals(2, db.deleteStatsUpTo(2));
		assertEquals(2, db.loadHabitStats("999").size());
		assertEquals(0, db.loadExceptionStats().size());

		for (int i = 0; i < 3; i++) {
			db.insertUbanalysis("label" + i, "L", null, null, null, "20260101");
		}
		// The three label rows get ids 1 to 3, so a bound of 2 leaves only label2.
		db.deleteUbanalysisUpTo(2);
		assertEquals(1, db.loadUbanalysisByTag("L").size());
		assertEquals("label2", ((StatRecord) db.loadUbanalysisByTag("L").get(0)).getDetail());
		db.close();
		// A database that was never opened counts nothing.
		assertEquals(-1, new SdkDatabase(app).getUbanalysisCount("label2", null));
	}

	@Test
	public void theWriterRollsAtMaxLinesCountingWhatTheFileHeld() throws Exception {
		// The first writer leaves "1" in the file. The second writer must count it: "2" completes
		// a file of two lines, which moves to .1, and "3" and "4" move to .2. The leftover "5"
		// stays in the live file.
		String path = new File(folder.getRoot(), "L.txt").getPath();
		RollingFileWriter first = new RollingFileWriter(path, "", RollingFileWriter.MODE_TWO);
		first.setMaxLines(2);
		first.writeLine("1");
		first.close();
		RollingFileWriter second = new RollingFileWriter(path, "", RollingFileWriter.MODE_TWO);
		second.setMaxLines(2);
		for (String line : new String[] { "2", "3", "4", "5" }) {
			second.writeLine(line);
		}
		second.close();
		assertEquals("1\n2\n", read(path + ".1"));
		assertEquals("3\n4\n", read(path + ".2"));
		assertEquals("5\n", read(path));
	}

	@Test
	public void exceptionBlocksAreSeparatedWithinEachFileOfTen() throws Exception {
		SdkDatabase db = new SdkDatabase(app).open();
		for (int i = 0; i < 12; i++) {
			db.insertStat(record("exception", null));
		}
		db.close();
		// Twelve exception rows fill exceptioninfo.txt.1 with ten blocks and nine separators,
		// leaving two blocks and one separator in the live file. Separators go only between
		// blocks, never after the last one in a file.
		new StatCollector(app).buildStatZip();
		String dir = app.getDir("sdk_stat_txtfiles", 0).getPath();
		assertEquals(9, count(read(dir + "/exceptioninfo.txt.1"), "###\n"));
		assertEquals(10, count(read(dir + "/exceptioninfo.txt.1"), "#Time#"));
		String last = read(dir + "/exceptioninfo.txt");
		assertEquals(2, count(last, "#Time#"));
		assertEquals(1, count(last, "###\n"));
		assertFalse(last.trim().endsWith("###"));
	}

	private static int count(String text, String part) {
		// A limit of -1 keeps a trailing empty piece, so a match at the very end still counts. For
		// example, "a###\n" splits into "a" and "", which counts as 1.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}
}
