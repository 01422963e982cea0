/*
 * Exercises the recording side of the agent: init with its metadata and crash handler, session
 * rows from onResume and onPause, and click and timed events. Each test runs against the local
 * server of StubServerRule. The database is read back through rows(), a helper that
 * CrashCaptureTest and UploadJobsTest also use, so its joined "a|b|c" format is shared by all
 * three classes.
 */
package com.calnera.api.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnera.api.EnhancedAgent;
import com.calnera.api.StubServerRule;
import com.calnera.api.download.DataFormat;
import com.calnera.api.download.DownloadListener;
import com.calnera.api.download.DownloadManager;
import com.calnera.api.download.DownloadRequest;
import com.calnera.api.response.ErrorResult;
import com.calnera.api.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 1 to 4: init, crash capture, habits and events. */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {
	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Opens the app's sdk.db directly with flags 0, which is read-write without the create flag,
	 * so the database must already have been written. Each row's columns are joined with "|". A
	 * NULL column comes back from getString as null, and StringBuilder appends that as the text
	 * "null". The cursor closes before the database does.
	 */
	static List<String> rows(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("sdk.db").getPath(), null, 0);
		List<String> rows = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.append(i == 0 ? "" : "|").append(cursor.getString(i));
				}
				rows.add(row.toString());
			}
		}
		db.close();
		return rows;
	}

	/**
	 * The xhdpi qualifier gives a density of 320, which the request below is expected to carry as
	 * &dpi=320&.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void initReadsKeyChannelAndResourcesAndInstallsTheCrashHandler() throws Exception {
		EnhancedAgent.init(stub.app);
		assertTrue(EnhancedAgent.metaDataValid);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof EoeCrashHandler);
		assertEquals(com.calnera.api.R.string.eoesdk_msg_empty, ApiHelper.getResourceId("string", "eoesdk_msg_empty"));

		// A one-element array lets the anonymous listener set a flag the test can poll. Either
		// callback sets it, because only the logged request is checked, not the answer.
		boolean[] heard = new boolean[1];
		DownloadManager.getInstance(stub.app).download(0, new DownloadRequest(DataFormat.xml,
				"http://sdk.vendor.example/libs/apps/msg", 3, null, null), new DownloadListener() {
					public void onComplete(int type, DownloadRequest request, Object ret) {
						heard[0] = true;
					}

					public void onError(int type, DownloadRequest request, ErrorResult result) {
						heard[0] = true;
					}
				});
		StubServerRule.waitFor(() -> heard[0]);
		// The server appends one line per request to this log under its data folder, so the query
		// parameters can be checked here.
		String request = stub.read("received/requests.log");
		assertTrue(request, request.contains("channel=example"));
		assertTrue(request, request.contains("dev_key=exampleappkey01"));
		assertTrue(request, request.contains("&dpi=320&"));
	}

	@Test
	public void withoutTheKeyMetadataIsInvalid() {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.nokey";
		other.applicationInfo = new android.content.pm.ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(stub.app.getPackageManager()).installPackage(other);
		// Reports the package installed above, which has no metadata, so readAppMetadata looks up
		// that package and finds no key.
		ContextWrapper noKey = new ContextWrapper(stub.app) {
			@Override
			public String getPackageName() {
				return "com.example.nokey";
			}
		};
		assertFalse(EnhancedAgent.readAppMetadata(noKey));
	}

	@Test
	public void resumeAndPauseRecordASession() throws Exception {
		stub.usage(2, 5000, ApiHelper.formatDate("yyyyMMdd"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EnhancedAgent.onResume(activity);
		EnhancedAgent.onPause(activity);

		// The session id stored in preferences should tag both habit rows. Tag 0 comes from the
		// resume and tag 1 from the pause.
		String session = StatReporter.getPreferences(activity).getString("session_id", null);
		assertNotNull(session);
		assertEquals(List.of(session + "|0|Activity", session + "|1|Activity"),
				rows("select session_id, tag, activityname from stat_infos where type='habit' order by _id"));
		// An exit through a reporter that recorded no launch is kept too.
		new StatReporter().recordHabitExit(activity);
		// The new reporter never recorded a launch, so the row's session_id is NULL, and rows()
		// shows that as "null".
		assertEquals("null|1|Activity", rows("select session_id, tag, activityname from stat_infos where type='habit' order by _id").get(2));
		// The resume and pause are expected to have started EoeService with the hardWare job.
		Intent started = shadowOf(stub.app).getNextStartedService();
		assertEquals(EoeService.class.getName(), started.getComponent().getClassName());
		assertEquals("hardWare", started.getStringExtra("hardwareOrfile"));
	}

	@Test
	public void clicksAndTimedEventsAreRecorded() throws Exception {
		EnhancedAgent.onClickEvent(stub.app, "menu");
		EnhancedAgent.onClickEvent(stub.app, "share", "button");
		StatReporter reporter = new StatReporter();
		// Taken before the timed event starts, so the stored starttime can be checked as not
		// earlier than this.
		long before = System.currentTimeMillis();
		reporter.recordTimedEvent(stub.app, "level", "first", "start", "A");
		reporter.recordTimedEvent(stub.app, "level", "first", "end", "A");

		String today = ApiHelper.formatDate("yyyyMMdd");
		List<String> rows = rows("select tag, labelname, objectname, counts, currenttime, starttime, endtime from ubanalysis order by _id");
		// A one-argument click is stored with tag L and a two-argument click with tag O, each with
		// count 1 and no times. The timed event is stored under the tag given as its last
		// argument, A.
		assertEquals("L|menu|null|1|" + today + "|null|null", rows.get(0));
		assertEquals("O|share|button|1|" + today + "|null|null", rows.get(1));
		String[] timed = rows.get(2).split("\\|");
		assertEquals("A|level|first", timed[0] + "|" + timed[1] + "|" + timed[2]);
		assertTrue(Long.parseLong(timed[5]) >= before);
		assertTrue(Long.parseLong(timed[6]) >= Long.parseLong(timed[5]));
	}
}
