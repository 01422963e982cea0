/*
 * Runs the upload jobs the way a connectivity broadcast or an EoeService start triggers them, then
 * reads back what the server stored. Together the tests cover stats, events, hardware and usage,
 * plus a refused upload and a restart without an intent. Shared fixtures are the reporter
 * preferences, where each job records its last send, and the server's numbered files under its
 * data folder.
 */
package com.calnera.api.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.calnera.api.EnhancedAgent;
import com.calnera.api.SdkDatabase;
import com.calnera.api.StubServerRule;
import com.calnera.api.util.ApiHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 to 8: the uploads, as EoeReceiver and EoeService start them. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
	@Rule
	public StubServerRule stub = new StubServerRule();

	private SharedPreferences prefs() {
		return StatReporter.getPreferences(stub.app);
	}

	/** Habit rows of session 100, an exception row, then a row of the stored session 200. */
	private void statRows() {
		prefs().edit().putString("session_id", "200").commit();
		SdkDatabase db = new SdkDatabase(stub.app).open();
		habit(db, "100", "0");
		habit(db, "100", "1");
		StatRecord crash = new StatRecord();
		crash.setType("exception");
		crash.setStackTrace("at Main.run\n");
		crash.setCauseBy("java.lang.IllegalStateException: boom\n");
		crash.setTimestamp("1700000001000");
		db.insertStat(crash);
		habit(db, "200", "0");
		db.close();
	}

	private static void habit(SdkDatabase db, String session, String state) {
		StatRecord record = new StatRecord();
		record.setType("habit");
		record.setSessionId(session);
		record.setState(state);
		record.setClassName("MainActivity");
		record.setTimestamp("1700000000000");
		db.insertHabitStat(record);
	}

	/**
	 * Returns the entries of a zip the server stored. A TreeMap sorts the names, so the key list
	 * can be compared directly.
	 */
	private Map<String, String> zip(String path) throws IOException {
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(stub.data, path)))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (!entry.isDirectory()) {
					entries.put(entry.getName(), new String(in.readAllBytes(), "UTF-8"));
				}
			}
		}
		return entries;
	}

	/**
	 * The hardwareOrfile extra selects which job the service runs.
	 */
	private void startService(String kind) {
		Intent intent = new Intent(stub.app, EoeService.class).putExtra("hardwareOrfile", kind);
		Robolectric.buildService(EoeService.class, intent).create().startCommand(0, 1);
	}

	private int files(String folder) {
		// getDir creates the folder when it is missing, so list() here has a folder to read.
		return stub.app.getDir(folder, 0).list().length;
	}

	@Test
	public void connectivityUploadsStatsAndCleansUp() throws Exception {
		statRows();
		EnhancedAgent.init(stub.app);
		stub.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StubServerRule.waitFor(() -> prefs().getLong("lastSendDate", -1) != -1);

		Map<String, String> zip = zip("receive_file/1.zip");
		assertEquals(List.of("exceptioninfo.txt", "habitinfo.txt"), List.copyOf(zip.keySet()));
		// Each habit block is session, class, state and timestamp, followed by an empty line. Only
		// the two session 100 rows are sent.
		assertEquals("100\nMainActivity\n0\n1700000000000\n\n100\nMainActivity\n1\n1700000000000\n\n",
				zip.get("habitinfo.txt"));
		assertTrue(zip.get("exceptioninfo.txt"), zip.get("exceptioninfo.txt")
				.startsWith("#Time#\n1700000001000\n#Stack Trace#\nat Main.run\n#Cause By#\njava.lang.IllegalStateException: boom\n"));
		assertEquals(0, files("sdk_stat_txtfiles") + files("sdk_stat_zipfiles"));
		assertEquals(List.of("200"), RecordingJobsTest.rows("select session_id from stat_infos"));
	}

	@Test
	public void aRefusedStatsUploadClearsOnlyTheFiles() throws Exception {
		statRows();
		// A plain file named receive_file keeps the server from creating that folder. It therefore
		// answers the upload with status false.
		stub.write("receive_file", "not a folder");
		startService("file");
		StubServerRule.waitFor(() -> stub.readQuietly("received/requests.log").contains("receive_file")
				&& files("sdk_stat_txtfiles") + files("sdk_stat_zipfiles") == 0);
		// The pause gives any work still running after the cleanup time to finish, so the checks
		// below would catch a late send time or late row deletion.
		Thread.sleep(100);
		StubServerRule.waitFor(() -> true);
		assertEquals(-1, prefs().getLong("lastSendDate", -1));
		// A refused upload keeps all four rows and stores no send time.
		assertEquals(4, RecordingJobsTest.rows("select _id from stat_infos").size());
	}

	@Test
	public void aRestartWithNoIntentUploadsNothing() throws Exception {
		statRows();
		// A restart passes a null intent, which must not start a stats upload.
		Robolectric.buildService(EoeService.class).create().get().onStart(null, 2);
		assertEquals(0, files("sdk_stat_zipfiles"));
	}

	@Test
	public void eventsAreUploadedAndDeleted() throws Exception {
		EnhancedAgent.onClickEvent(stub.app, "menu");
		EnhancedAgent.onClickEvent(stub.app, "share", "button");
		new StatReporter().recordTimedEvent(stub.app, "level", "first", "start", "A");
		startService("event");
		StubServerRule.waitFor(() -> prefs().getLong("lastSendEventData", -1) != -1);

		Map<String, String> zip = zip("rev_event/1.zip");
		String today = ApiHelper.formatDate("yyyyMMdd");
		// An L event is sent as date,label,count and an O event as date,label,object,count. Each
		// file ends with an empty line.
		assertEquals(today + ",menu,1\n\n", zip.get("L.txt"));
		assertEquals(today + ",share,button,1\n\n", zip.get("O.txt"));
		assertTrue(zip.get("A.txt"), zip.get("A.txt").startsWith(today + ",level,first,"));
		// After a successful event upload, both the rows and the local text and zip files are
		// gone.
		assertEquals(0, RecordingJobsTest.rows("select _id from ubanalysis").size());
		assertEquals(0, files("sdk_event_txtfiles") + files("sdk_event_zipfiles"));
	}

	@Test
	public void hardwareIsSentAndTheFirstUptKept() throws Exception {
		stub.usage(4, 9000, ApiHelper.formatDate("yyyyMMdd"));
		startService("hardWare");
		StubServerRule.waitFor(() -> prefs().contains("upt"));

		String hardware = stub.posted("device/1.properties").getProperty("hardware");
		assertTrue(hardware, hardware.startsWith("model=robolectric&wh="));
		// No upt is stored yet, so the first report sends upt=unknown. The server's answer then
		// sets upt to the stored file's modification time.
		assertTrue(hardware, hardware.contains("&sdk=35&") && hardware.contains("&runcount=4&totalruntime=9000&upt=unknown"));
		assertEquals(String.valueOf(new File(stub.data, "device/1.properties").lastModified()), prefs().getString("upt", null));
	}

	@Test
	public void yesterdaysUsageIsSent() throws Exception {
		String yesterday = ApiHelper.getYesterdayDate();
		stub.usage(3, 120, ApiHelper.formatDate("yyyyMMdd"), yesterday);
		startService("use");
		StubServerRule.waitFor(() -> prefs().contains("use_un_ling"));

		// Only yesterday's usage is sent, with its date as yyyy-MM-dd. use_un_ling then holds
		// yesterday's yyyyMMdd date.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		assertEquals("currenttime=" + day + "&runcount=3&totalruntime=120",
				stub.posted("rev_usedata/1.properties").getProperty("usedata"));
		assertEquals(yesterday, prefs().getString("use_un_ling", null));
	}
}
