/*
 * Shows a web page inside a dialog-styled activity. onCreate builds an AlertController window that
 * holds a WebView titled "loading...", then asks DownloadManager for the raw page named by the
 * "extra_web_feedback_url" extra, with this activity as listener. When the download completes,
 * onComplete reads the returned Uri into a string and hands it to the WebView, and
 * FeedbackWebViewClient replaces the title once rendering ends. Cancel and dismiss calls from the
 * dialog finish the activity.
 */
package com.calnera.api.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.android.internal.app.AlertController;
import com.android.internal.app.AlertController.AlertParams;
import com.calnera.api.Constants;
import com.calnera.api.download.DataFormat;
import com.calnera.api.download.DownloadListener;
import com.calnera.api.download.DownloadManager;
import com.calnera.api.download.DownloadRequest;
import com.calnera.api.response.ErrorResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FeedbackActivity extends Activity implements DialogInterface, Constants, DownloadListener {

	/**
	 * Left package-private so FeedbackWebViewClient can change the dialog title after the page
	 * loads.
	 */
	AlertController dialogController;

	private AlertController.AlertParams alertParams;

	private DownloadManager requestManager;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dialogController = AlertController.create(this, this, getWindow());
		alertParams = new AlertParams(this);

		webView = new WebView(this);

		webView.setWebViewClient(new FeedbackWebViewClient(this));

		alertParams.mTitle = "loading...";
		alertParams.mView = webView;
		alertParams.mForceInverseBackground = true;

		alertParams.apply(dialogController);
		dialogController.installContent();

		requestManager = DownloadManager.getInstance(this);
		Intent intent = getIntent();
		String url = intent.getStringExtra("extra_web_feedback_url");
		
		DownloadRequest downloadRequest = new DownloadRequest(DataFormat.raw, url, 3, null, null);
		requestManager.download(0, downloadRequest, this);
	}

	@Override
	public void cancel() {
		finish();

	}

	@Override
	public void dismiss() {
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	public void onComplete(int requestId, DownloadRequest request, Object result) {
		Log.d("eoeSDK", "Fetch web feedback page success");
		InputStream is = null;
		Reader r = null;
		try {
			StringBuilder rslt = new StringBuilder(2048);
			char[] buff = new char[2048];

			is = getContentResolver().openInputStream((Uri) result);
			r = new InputStreamReader(is);
			// Reads up to 2048 chars at a time until read returns -1; a 5000-char page arrives as
			// 2048, 2048 and 904 in the best case.
			int rc = r.read(buff);

			while (rc >= 0) {
				rslt.append(buff, 0, rc);
				rc = r.read(buff);
			}

			webView.loadDataWithBaseURL(null, rslt.toString(), null, "utf-8", null);

			alertParams.mView = webView;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (r != null) {
					r.close();
				}
			} catch (IOException e) {

			}
			try {
				is.close();
			} catch (Throwable t) {

			}
		}
	}

	@Override
	public void onError(int requestId, DownloadRequest request, ErrorResult error) {
		// Only logs; the title stays "loading..." and the activity stays open.
		Log.d("eoeSDK", "Fetch web feedback page failed");

	}

}
