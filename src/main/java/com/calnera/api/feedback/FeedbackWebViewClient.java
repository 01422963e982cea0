/*
 * Replaces the dialog's "loading..." title with "Feedback" once the WebView reports a finished
 * page, reaching the title through the activity's package-private controller.
 */
package com.calnera.api.feedback;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FeedbackWebViewClient extends WebViewClient {
	
	final FeedbackActivity activity;
	
    FeedbackWebViewClient(FeedbackActivity feedbackActivity) {
    		activity = feedbackActivity;
    }

    public void onPageFinished(WebView view, String url) {
        activity.dialogController.setTitle("Feedback");
    }
}
