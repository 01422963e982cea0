/*
 * Base activity that shows a feedback form in a dialog built with AlertController and posts the
 * answers. onCreate loads the localized age and gender labels before it asks the subclass for its
 * form view and title, so getView can read ageOptions and genderOptions. A subclass calls
 * sendRequest with IFeedBackItem entries. The outcome comes back through the DownloadListener
 * callbacks, which close the progress dialog and hand off to onFeedbackSuccess or onFeedbackFail.
 * cancel and dismiss, required by DialogInterface, end the activity.
 */
package com.calnera.api.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.internal.app.AlertController;
import com.calnera.api.Constants;
import com.calnera.api.download.DataFormat;
import com.calnera.api.download.DownloadListener;
import com.calnera.api.download.DownloadManager;
import com.calnera.api.download.DownloadRequest;
import com.calnera.api.download.NetworkUtils;
import com.calnera.api.response.ErrorResult;
import com.calnera.api.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 所有用户反馈都需要集成该类
 */

public abstract class AbsCustomFeedbackActivity extends Activity implements DialogInterface, Constants,DownloadListener{

	private AlertController alertController;
	private ProgressDialog progressDialog;
	
	/**
	 * Holds the title and content view; onCreate applies them to alertController once.
	 */
	private AlertController.AlertParams alertParams;
	
	/**
	 * Filled in onCreate before getView runs; index 0 is the confidential choice, followed by
	 * eight age ranges, nine entries in all.
	 */
	protected String ageOptions[];
	/**
	 * Three entries in order: confidential, male, female.
	 */
	protected String genderOptions[];
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing this activity as the DialogInterface routes the controller's cancel and dismiss
		// calls to the methods below.
		alertController = AlertController.create(this, this, getWindow());
		alertParams = new AlertController.AlertParams(this);
		String confidential = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_age_confidential"));
		String below_18 = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_age_below_18"));
		String _18_24 = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_age_18_24"));
		String _25_30 = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_age_25_30"));
		String _31_35 = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_age_31_35"));
		String _36_40 = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_age_36_40"));
		String _41_50 = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_age_41_50"));
		String _51_59 = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_age_51_59"));
		String _above_60 = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_age_above_60"));
		String confidential_gender = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_gender_confidential"));
		String male = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_gender_male"));
		String female = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_gender_femail"));
		ageOptions=new String[]{confidential,below_18, _18_24,_25_30,_31_35,_36_40,_41_50 ,_51_59,_above_60};
		genderOptions=new String[]{confidential_gender,male,female};
		// getView runs only after both option arrays exist, so a subclass may build its spinners
		// from them here.
		View view = getView(this);
		String title = getDialogTitle();
		// A null or empty subclass title falls back to the resource string.
		if(TextUtils.isEmpty(title))
			title = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_title"));
		alertParams.mTitle = title;
		alertParams.mView = view;
		alertParams.mForceInverseBackground = true;
		// apply copies the params into the controller and installContent builds the window
		// content; both must come after the view and title are set.
		alertParams.apply(alertController);
		alertController.installContent();
	}

	/**
	 * 获取View
	 * @param context
	 * @return
	 */
	protected abstract View getView(Context context);
	
	/**
	 * 反馈成功时回调
	 */
	protected abstract void onFeedbackSuccess();
	
	/**
	 * 反馈失败时回调
	 */
	protected abstract void onFeedbackFail();
	
	protected abstract String getDialogTitle();
	
	
	/**
	 * Sends the items as form parameters plus create_time in milliseconds. When items is null or
	 * empty, no request is made and no progress is shown.
	 */
	protected void sendRequest(List items){
		// Untyped list of name-value pairs that becomes the request's form body.
		List params = new ArrayList();
		if(items != null && items.size()>0){
			for(int i = 0; i<items.size();i++){
				// Every element must implement IFeedBackItem, or this cast throws
				// ClassCastException.
				IFeedBackItem temp = (IFeedBackItem) items.get(i);
				String key = temp.getKey();
				String value = temp.getValue();
				// Items with a null or empty key are skipped, but an item with a null value is
				// still added.
				if (!TextUtils.isEmpty(key))
					params.add(new BasicNameValuePair(key, value));
				
			}
			// create_time is appended whenever the list had elements, so a list whose items all
			// have empty keys still sends a request carrying create_time alone.
			long currentTime = System.currentTimeMillis();
			params.add(new BasicNameValuePair("create_time",String.valueOf(currentTime)));
		}
		if (params.size() > 0) {
			// When offline the user sees a toast and the method returns: nothing is queued, no
			// progress is shown and neither feedback callback runs.
			if (!NetworkUtils.isConnected(this)) {
				String networkerror = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_network_available"));
				Toast.makeText(this,
						networkerror,
						Toast.LENGTH_LONG).show();
				return;
			}
			DownloadRequest request = new DownloadRequest(DataFormat.xml, "http://sdk.feedback.example/libs/apps/feedback",
					3, params, null);
			// Uses request id 0 with this activity as listener; the outcome arrives through
			// onComplete or onError.
			DownloadManager.getInstance(this).download(0, request, this);
			showProgress();
		}
	}
	
	@Override
	public void onComplete(int requestId, DownloadRequest request, Object response) {
		// Expects showProgress to have created the dialog during sendRequest.
		progressDialog.dismiss();
		onFeedbackSuccess();
	}

	@Override
	public void onError(int requestId, DownloadRequest request, ErrorResult errorResult) {
		// Any error result counts as failure; its code and message are not inspected here.
		progressDialog.dismiss();
		onFeedbackFail();
	}
	
	/**
	 * Cancelling the dialog ends the whole activity.
	 */
	public void cancel() {
		finish();
	}

	/**
	 * Dismissing the dialog closes the activity unless it is already finishing.
	 */
	public void dismiss() {
		if (!isFinishing()) {
			finish();
		}
	}
	
	public void setDialogTitle(String title) {
		alertParams.mTitle = title;
	}
	
	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		// Each send creates a new ProgressDialog and replaces the field's earlier reference.
		progressDialog.setTitle(getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_sending")));
		progressDialog.setMessage(getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_waiting")));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	
	/**
	 * Returns the array itself, so a caller's changes show up in later reads.
	 */
	public String[] getAgeOptions() {
		return ageOptions;
	}
	
	public String[] getGenderOptions() {
		return genderOptions;
	}
}
