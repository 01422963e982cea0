/*
 * Drives the update check from an Activity through to the download that follows it. Each test
 * writes a release into the server's data folder, then reads the resulting dialogs, toasts and
 * notification through Robolectric shadows. check() and downloadAfterOk() must be called in that
 * order, because the second clicks the dialog the first returns. Another test hashes a file and a
 * string on two threads at once to check that the results stay right and no file descriptors are
 * left open.
 */
package com.calnera.api.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.calnera.api.EnhancedAgent;
import com.calnera.api.StubServerRule;
import com.calnera.api.util.Md5Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: the update check and the download that follows it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
	@Rule
	public StubServerRule stub = new StubServerRule();

	private Activity activity;

	@Before
	public void start() {
		// init runs before every test, and a fresh Activity hosts the dialogs.
		EnhancedAgent.init(stub.app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Writes the release properties with the given ver, next to the APK they name. The APK is
	 * returned so tests can compare its md5 and modification time.
	 */
	private File release(int ver, String apk) throws Exception {
		stub.write("release/release.properties", "ver=" + ver + "\nversionName=2.0\npackage=com.calnera.api\n"
				+ "title=Calnera 2.0\nforce=false\nnotes=Faster sync\nfile=app-2.apk\n");
		return stub.write("release/app-2.apk", apk);
	}

	/** Checks for an update and returns the dialog that replaces the progress dialog. */
	private AlertDialog check() throws Exception {
		// The progress dialog is already showing when checkUpdate returns. The wait then lasts
		// until a different alert dialog replaces it.
		EnhancedAgent.checkUpdate(activity);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		StubServerRule.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private Notification downloadAfterOk(AlertDialog dialog) throws Exception {
		// Storage is marked as mounted so the download has somewhere to save.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager manager = (NotificationManager) stub.app.getSystemService(Context.NOTIFICATION_SERVICE);
		String tag = stub.server.baseUrl() + "/release/app-2.apk";
		// The notification is tagged with the APK url and has id 0. It stops being ongoing once
		// the download has finished or failed.
		StubServerRule.waitFor(() -> {
			Notification shown = shadowOf(manager).getNotification(tag, 0);
			return shown != null && (shown.flags & Notification.FLAG_ONGOING_EVENT) == 0;
		});
		assertEquals(1, shadowOf(manager).size());
		return shadowOf(manager).getNotification(tag, 0);
	}

	private static File downloads() {
		return new File(Environment.getExternalStorageDirectory(), "download");
	}

	@Test
	public void anUpdateIsOfferedDownloadedAndOpensTheApk() throws Exception {
		File apk = release(2, "apk bytes");
		AlertDialog dialog = check();
		assertEquals("A new version is available", shadowOf(dialog).getTitle().toString());
		// The server sends the modification time in whole seconds, so the expected date is taken
		// from the time truncated to seconds. "apk bytes" is 9 bytes, below 1024, which is why the
		// size reads "9 B".
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(apk.lastModified() / 1000 * 1000));
		assertEquals("Released: " + day + "\nVersion: 2.0\nSize: 9 B\nWhat is new: Faster sync",
				shadowOf(dialog).getMessage().toString());

		Notification done = downloadAfterOk(dialog);
		Intent open = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		File saved = new File(open.getData().getPath());
		assertEquals(downloads(), saved.getParentFile());
		assertEquals(Md5Util.digestFile(apk), Md5Util.digestFile(saved));
	}

	@Test
	public void aDownloadThatDoesNotMatchItsMd5IsDeleted() throws Exception {
		File apk = release(2, "apk bytes");
		AlertDialog dialog = check();
		// The file changes on the server after the check gave its md5.
		stub.write("release/app-2.apk", "other bytes");
		Notification failed = downloadAfterOk(dialog);
		assertEquals(android.R.drawable.stat_sys_warning, failed.icon);
		assertEquals(0, downloads().list().length);
		assertTrue(apk.exists());
	}

	@Test
	public void md5sStayRightFromTwoThreadsAndLeaveNoFileOpen() throws Exception {
		File apk = release(2, "apk bytes");
		String fileMd5 = Md5Util.digestFile(apk);
		String textMd5 = Md5Util.md5("app_keyknonceabtimestamp5s");
		// Counts this process's open descriptors from /proc/self/fd, which assumes a Linux host.
		// The final check allows up to 50 more.
		int openFiles = new File("/proc/self/fd").list().length;
		// Requests are signed on worker threads while the main thread checks a downloaded APK.
		int[] wrong = new int[1];
		Thread signer = new Thread(() -> {
			for (int i = 0; i < 100000; i++) {
				wrong[0] += textMd5.equals(Md5Util.md5("app_keyknonceabtimestamp5s")) ? 0 : 1;
			}
		});
		signer.start();
		int wrongFiles = 0;
		// Keeps hashing the file while the signer thread runs, and at least 500 times in total, so
		// the two kinds of md5 overlap.
		for (int i = 0; signer.isAlive() || i < 500; i++) {
			wrongFiles += fileMd5.equals(Md5Util.digestFile(apk)) ? 0 : 1;
		}
		signer.join();
		assertEquals("0 0", wrong[0] + " " + wrongFiles);
		assertTrue(new File("/proc/self/fd").list().length < openFiles + 50);
	}

	@Test
	public void upToDateServerErrorCancelAndOfflineEachSayIt() throws Exception {
		release(1, "apk bytes");
		AlertDialog upToDate = check();
		assertEquals("Attention", shadowOf(upToDate).getTitle().toString());
		assertEquals("You have the latest version", shadowOf(upToDate).getMessage().toString());

		// Without release properties the server answers status false with the message "no release
		// is held". The dialog is expected to show that message.
		new File(stub.data, "release/release.properties").delete();
		AlertDialog error = check();
		assertEquals("Update error", shadowOf(error).getTitle().toString());
		assertEquals("no release is held", shadowOf(error).getMessage().toString());

		release(2, "apk bytes");
		check().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StubServerRule.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("取消更新", ShadowToast.getTextOfLatestToast());

		int requests = stub.read("received/requests.log").split("\n").length;
		// Offline, the check shows its message at once instead of a progress dialog, and it sends
		// no request. The request log keeps the same number of lines.
		stub.offline();
		EnhancedAgent.checkUpdate(activity);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The network is not available", shadowOf(offline).getMessage().toString());
		assertFalse(offline instanceof ProgressDialog);
		assertEquals(requests, stub.read("received/requests.log").split("\n").length);
	}
}
