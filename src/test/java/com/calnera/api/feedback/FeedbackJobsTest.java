/*
 * Drives SimpleFeedbackActivity and FeedbackActivity against the rule's server. A filled-in form
 * is posted and checked field by field. A refused post and an offline device each show their
 * toast, and the cancel button finishes the form. The web feedback page is fetched, shown and
 * titled, or left empty when the server is down.
 */
package com.calnera.api.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnera.api.EnhancedAgent;
import com.calnera.api.StubServerRule;

import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: the feedback form and the web feedback page. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {
	@Rule
	public StubServerRule stub = new StubServerRule();

	@Before
	public void start() {
		EnhancedAgent.init(stub.app);
	}

	/**
	 * Searches depth-first with children in index order; the first match wins, and null means
	 * there is no view of that type under view.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private SimpleFeedbackActivity submitUntouched() {
		SimpleFeedbackActivity form = Robolectric.buildActivity(SimpleFeedbackActivity.class).setup().get();
		// 1004 is the Submit button, so this submits without changing any field.
		form.findViewById(1004).performClick();
		return form;
	}

	@Test
	public void theFormSendsWhatTheUserChoseAndFinishes() throws Exception {
		SimpleFeedbackActivity form = Robolectric.buildActivity(SimpleFeedbackActivity.class).setup().get();
		((RatingBar) form.findViewById(1003)).setRating(4.5f);
		form.ageSpinner.setSelection(2);
		form.genderSpinner.setSelection(1);
		// The first EditText found in the window takes the comment text.
		find(form.getWindow().getDecorView(), EditText.class).setText("Works well");
		form.findViewById(1004).performClick();
		// A progress dialog shows while the post is under way, and the form finishes once the
		// server has answered.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		StubServerRule.waitFor(form::isFinishing);

		assertEquals("Thank you, your feedback was sent", ShadowToast.getTextOfLatestToast());
		Properties sent = stub.posted("feedback/1.properties");
		assertEquals("4.5", sent.getProperty("rate"));
		assertEquals("Works well", sent.getProperty("content"));
		assertEquals("18 to 24", sent.getProperty("age_scope"));
		assertEquals("Male", sent.getProperty("gender"));
		// create_time must be the sending time in milliseconds, within one minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(sent.getProperty("create_time"))) < 60000);
	}

	@Test
	public void serverErrorOfflineAndCancel() throws Exception {
		// A plain file named feedback is expected to make the server fail to store the form, which
		// brings the failure toast.
		stub.write("feedback", "not a folder");
		SimpleFeedbackActivity refused = submitUntouched();
		StubServerRule.waitFor(refused::isFinishing);
		assertEquals("Your feedback could not be sent", ShadowToast.getTextOfLatestToast());
		String request = stub.read("received/requests.log");
		assertTrue(request, request.startsWith("POST /libs/apps/feedback?"));

		// When offline, submitting shows a toast, keeps the form open and sends nothing, as the
		// unchanged request log proves.
		stub.offline();
		SimpleFeedbackActivity offline = submitUntouched();
		assertEquals("No network is available", ShadowToast.getTextOfLatestToast());
		assertFalse(offline.isFinishing());
		assertEquals(request, stub.read("received/requests.log"));

		// Clicking 1005 finishes the form at once.
		offline.findViewById(1005).performClick();
		assertTrue(offline.isFinishing());
	}

	private FeedbackActivity webFeedback(String url) {
		// The page url travels in the extra_web_feedback_url extra.
		Intent intent = new Intent(stub.app, FeedbackActivity.class).putExtra("extra_web_feedback_url", url);
		return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
	}

	@Test
	public void theWebPageIsLoadedAndTitled() throws Exception {
		stub.write("pages/feedback.html", "<html><body>Tell us</body></html>");
		FeedbackActivity page = webFeedback("http://sdk.vendor.example/pages/feedback.html");
		WebView web = find(page.getWindow().getDecorView(), WebView.class);
		// The page is expected to be fetched and handed to loadDataWithBaseURL, and the test waits
		// until that happens.
		StubServerRule.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<html><body>Tell us</body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		// onPageFinished is called directly on the installed client; afterwards the view with the
		// platform id alertTitle must read Feedback.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		int titleId = Resources.getSystem().getIdentifier("alertTitle", "id", "android");
		assertEquals("Feedback", ((TextView) page.findViewById(titleId)).getText().toString());
	}

	@Test
	public void aFailedFetchLeavesThePageEmpty() throws Exception {
		// The server is stopped before the page opens, so the fetch fails.
		stub.server.stop();
		FeedbackActivity page = webFeedback("http://sdk.vendor.example/pages/feedback.html");
		WebView web = find(page.getWindow().getDecorView(), WebView.class);
		// The sleep and looper run give the failed fetch time to report; the page must stay empty
		// and the activity open.
		Thread.sleep(500);
		StubServerRule.waitFor(() -> true);
		assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
		assertFalse(page.isFinishing());
	}
}
