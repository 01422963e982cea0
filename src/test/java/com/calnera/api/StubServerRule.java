/*
 * A JUnit rule that gives each test a temporary folder, runs an SdkServer over it and routes SDK
 * downloads through that server's resolver. Tests arrange server data with write and usage. They
 * then inspect what the server received with read, readQuietly and posted. offline and waitFor
 * drive the device's network state and the main looper. before must run ahead of any SDK call,
 * since the resolver is installed there, and after tears things down in reverse order.
 */
package com.calnera.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calnera.api.download.DownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.SdkServer;

/**
 * Starts the stand-in server on a fresh data folder and points the SDK's DownloadManager at it.
 */
public class StubServerRule extends TemporaryFolder {
	public SdkServer server;
	public File data;
	public Application app;

	@Override
	protected void before() throws Throwable {
		// super.before creates the root folder, which has to exist before the server is given it.
		super.before();
		data = getRoot();
		server = new SdkServer(data);
		server.start();
		app = RuntimeEnvironment.getApplication();
		// The resolver is set on the instance getInstance returns for the app, so downloads the
		// test starts go to this server.
		DownloadManager.getInstance(app).setUrlResolver(server.resolver());
	}

	@Override
	protected void after() {
		// The usage report lives outside the temporary folder, so it is deleted explicitly. The
		// server stops before super.after removes the folder it serves from.
		usageFile().delete();
		server.stop();
		super.after();
	}

	/** Writes a file under the data folder. */
	public File write(String path, String text) throws IOException {
		File file = new File(data, path);
		// Parent folders are created first so that nested paths such as pages/page.html can be
		// written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** What the dumpsys stand-in reports: the app's figures for each of the days given. */
	public void usage(int times, long ms, String... days) throws IOException {
		StringBuilder report = new StringBuilder();
		for (String day : days) {
			// Each day becomes a "Date:" line followed by an indented line for this app's package;
			// for example, usage(2, 500, d) writes a package line ending in "2 times, 500 ms".
			report.append("Date: ").append(day).append("\n  ").append(app.getPackageName())
					.append(": ").append(times).append(" times, ").append(ms).append(" ms\n");
		}
		Files.write(usageFile().toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static File usageFile() {
		// The path comes from the DUMPSYS_USAGESTATS_FILE environment variable, which must be set:
		// new File(null) throws NullPointerException, and after calls this method on every test.
		return new File(System.getenv("DUMPSYS_USAGESTATS_FILE"));
	}

	public String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(data, path).toPath()), StandardCharsets.UTF_8);
	}

	/** Takes every network down, as NetworkUtils sees them. */
	public void offline() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			// Every network type the shadow knows is replaced by a disconnected one, so code that
			// lists all networks finds none connected.
			shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** A form the server stored, as properties. */
	public Properties posted(String path) throws IOException {
		Properties props = new Properties();
		// The stored form is read as a Java properties file; try-with-resources closes the stream
		// even if load throws.
		try (FileInputStream in = new FileInputStream(new File(data, path))) {
			props.load(in);
		}
		return props;
	}

	/** The file's text, or "" while there is none. */
	public String readQuietly(String path) {
		try {
			return read(path);
		} catch (IOException e) {
			// Any IOException, such as a file that has not been written yet, yields an empty
			// string, which suits polling inside waitFor.
			return "";
		}
	}

	/** Runs the main looper, then again until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Idling before the first check runs work already posted to the main thread even when the
		// condition holds at once, so waitFor(() -> true) simply drains the main looper once.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// A short sleep lets background threads progress between looper runs; after 10000 ms
			// an AssertionError ends the test.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
