/*
 * Runs the app-side integration once. It writes release data for an update check, starts an
 * SdkServer on it, and drives EnhancedAgent through init, a resumed and paused activity with one
 * click event, and checkUpdate. Nothing is asserted. The metadata flag, the resulting dialog and
 * the server's request log are printed for inspection.
 */
package com.calnera.api.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.calnera.api.EnhancedAgent;
import com.calnera.api.StubServerRule;
import com.calnera.api.download.DownloadManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SdkServer;

/**
 * The integrating app's part, run under Robolectric against the stand-in server:
 * mvn -B test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
	@Test
	public void run() throws Exception {
		File data = Files.createTempDirectory("sdk-server").toFile();
		new File(data, "release").mkdirs();
		// The release properties name app.apk as the release file, which is written alongside
		// them, so the update check has both a release and its file to serve.
		Files.writeString(new File(data, "release/release.properties").toPath(),
				"ver=2\nversionName=2.0\npackage=com.calnera.api\ntitle=Calnera 2.0\nforce=false\nnotes=Faster sync\nfile=app.apk\n");
		Files.writeString(new File(data, "release/app.apk").toPath(), "apk bytes");
		SdkServer server = new SdkServer(data);
		server.start();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The resolver is set before any EnhancedAgent call, so their requests go to this server.
		DownloadManager.getInstance(activity.getApplication()).setUrlResolver(server.resolver());
		EnhancedAgent.init(activity.getApplication());
		EnhancedAgent.onResume(activity);
		EnhancedAgent.onClickEvent(activity, "menu");
		EnhancedAgent.onPause(activity);
		EnhancedAgent.checkUpdate(activity);
		// The wait ends once the latest alert dialog is not a ProgressDialog. Since null is not an
		// instance of anything, it also ends at once if no dialog has been shown.
		StubServerRule.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("metaDataValid: " + EnhancedAgent.metaDataValid);
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
		System.out.println("server received:\n" + Files.readString(new File(data, "received/requests.log").toPath()));
		// This test does not use StubServerRule, so the server is stopped here; the temporary
		// directory is left on disk.
		server.stop();
	}
}
