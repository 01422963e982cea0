/*
 * Exercises DownloadManager end to end against the rule's server. It covers parsing and caching,
 * request signing, sharing of equal requests, server errors, local and malformed urls, and
 * cancelling. Each test starts downloads through the download helper and then waits on a Recorder.
 * The Recorder's volatile fields carry the callback from whichever thread delivered it over to the
 * test thread.
 */
package com.calnera.api.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.calnera.api.StubServerRule;
import com.calnera.api.response.ErrorResult;
import com.calnera.api.response.list.ResultList;
import com.calnera.api.response.list.XmlNode;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule
	public StubServerRule stub = new StubServerRule();

	/** Keeps the last callback. */
	static class Recorder implements DownloadListener {
		volatile Object result;
		volatile ErrorResult error;
		volatile boolean heard;
		volatile Thread thread;

		public void onComplete(int type, DownloadRequest request, Object ret) {
			result = ret;
			thread = Thread.currentThread();
			heard = true;
		}

		public void onError(int type, DownloadRequest request, ErrorResult result) {
			error = result;
			thread = Thread.currentThread();
			heard = true;
		}
	}

	private void download(DataFormat format, String url, Recorder recorder) {
		// Every request uses type 0 and the same other constructor arguments, so requests differ
		// only in format and url.
		DownloadManager.getInstance(stub.app).download(0, new DownloadRequest(format, url, 3, null, null), recorder);
	}

	@Test
	public void xmlIsParsedAndRawIsCachedSignedFromAnyThread() throws Exception {
		// Message 12 has only a version, a title and a body; it is expected back as a content node
		// whose text is the body and whose title attribute is the title.
		stub.write("messages/12.properties", "version=4\ntitle=Hello\nbody=Welcome");
		Recorder xml = new Recorder();
		download(DataFormat.xml, "http://sdk.vendor.example/libs/apps/msg?timecode=3", xml);
		StubServerRule.waitFor(() -> xml.heard);
		XmlNode content = (XmlNode) ((ResultList) xml.result).getItemsNamed("content").get(0);
		assertEquals("Welcome", content.text);
		assertEquals("Hello", content.getAttribute("title"));
		String request = stub.read("received/requests.log");
		// The logged request must keep the caller's timecode and carry the added signing
		// parameters; only the parameter names are matched, not their values.
		for (String param : new String[] { "timecode=3", "dev_key=", "dev_sig=", "nonce=", "timestamp=", "channel=" }) {
			assertTrue(request, request.contains(param));
		}

		stub.write("pages/page.html", "<p>hello</p>");
		Recorder raw = new Recorder();
		// The raw download is started from a plain new thread, and join makes sure the call has
		// returned before the test waits for the callback.
		Thread plain = new Thread(() -> download(DataFormat.raw, "http://sdk.vendor.example/pages/page.html", raw));
		plain.start();
		plain.join();
		StubServerRule.waitFor(() -> raw.heard);
		// The callback is expected on a pool thread, whose name begins with CacheTask, rather than
		// on the main thread.
		assertTrue(raw.thread.getName().startsWith("CacheTask"));
		File cached = new File(((Uri) raw.result).getPath());
		assertEquals("<p>hello</p>", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
		// The cached file's name starts with raw-, the format's name.
		assertTrue(cached.getName().startsWith("raw-"));
	}

	@Test
	public void equalRequestsShareOneDownload() throws Exception {
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		// The manager's lock keeps the queue from registering either before both are queued.
		synchronized (DownloadManager.getInstance(stub.app)) {
			download(DataFormat.xml, "http://sdk.vendor.example/libs/apps/msg", first);
			download(DataFormat.xml, "http://sdk.vendor.example/libs/apps/msg", second);
		}
		StubServerRule.waitFor(() -> first.heard && second.heard);
		// Both listeners must receive the very same result object, and the server log must hold
		// exactly one request.
		assertSame(first.result, second.result);
		// split drops trailing empty strings, so a log holding one request that ends in a newline
		// gives length 1.
		assertEquals(1, stub.read("received/requests.log").split("\n").length);
	}

	@Test
	public void statusFalseReachesOnErrorWithTheServersMessage() throws Exception {
		Recorder recorder = new Recorder();
		// latestver=x is not a number, so the server answers with an error; the test expects code
		// 400, the server's message, and no result from onComplete.
		download(DataFormat.xml, "http://sdk.vendor.example/libs/apps/check_version?latestver=x", recorder);
		StubServerRule.waitFor(() -> recorder.heard);
		assertNull(recorder.result);
		assertEquals(400, recorder.error.getErrorCode());
		assertEquals("latestver is not a number: x", recorder.error.getErrorMessage());
	}

	@Test
	public void localUrlsComeBackAtOnceAndBadUrlsAreRefused() throws Exception {
		Recorder recorder = new Recorder();
		// A file url is expected back without any server request, with its own Uri as the result.
		download(DataFormat.raw, "file:///sdcard/page.html", recorder);
		StubServerRule.waitFor(() -> recorder.heard);
		assertEquals(Uri.parse("file:///sdcard/page.html"), recorder.result);
		// download itself must throw IllegalArgumentException for an empty url and for one without
		// a scheme; fail runs only if the call returns normally.
		for (String url : new String[] { "", "no-scheme/page.html" }) {
			try {
				download(DataFormat.raw, url, new Recorder());
				fail(url);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void aCancelledListenerHearsNothing() throws Exception {
		stub.write("pages/page.html", "page");
		Recorder cancelled = new Recorder();
		Recorder other = new Recorder();
		DownloadManager manager = DownloadManager.getInstance(stub.app);
		download(DataFormat.raw, "http://sdk.vendor.example/pages/page.html", cancelled);
		// The cancel is issued straight after the download, and waiting for the queue to empty
		// ensures the queue thread has taken both entries.
		manager.cancel(cancelled);
		StubServerRule.waitFor(manager.queue::isEmpty);
		// A later request to the same page is answered; by then the cancelled one is too.
		download(DataFormat.raw, "http://sdk.vendor.example/pages/page.html", other);
		StubServerRule.waitFor(() -> other.heard);
		// The sleep and the extra looper run give any late callback for the cancelled listener
		// time to arrive before the test asserts that none came.
		Thread.sleep(200);
		StubServerRule.waitFor(() -> true);
		assertFalse(cancelled.heard);
	}
}
