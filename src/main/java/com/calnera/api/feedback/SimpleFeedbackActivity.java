/*
 * Concrete feedback form built entirely in code: a five-star rating, age and gender spinners, a
 * comment box, and submit and cancel buttons, all inside a scroll view. getView wires one
 * FeedbackListener to every control. The listener writes the current rating and comment into this
 * activity's package-private fields and, on submit, reads the spinners, builds the items and calls
 * sendRequest. The base class then reports back through onFeedbackSuccess or onFeedbackFail, and
 * both show a toast and close the activity.
 */
package com.calnera.api.feedback;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calnera.api.Constants;
import com.calnera.api.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

public class SimpleFeedbackActivity extends AbsCustomFeedbackActivity implements Constants {
	/**
	 * Package-private so FeedbackListener can read the selected positions at submit time.
	 */
	Spinner ageSpinner;
	Spinner genderSpinner;
	/**
	 * Written by FeedbackListener; ratingValue and commentText stay null until the user moves the
	 * bar or types.
	 */
	String ratingValue,commentText,genderValue,ageValue;
	/**
	 * Point at the base class option arrays, so spinner positions map to the same strings the
	 * adapters show.
	 */
	String ageItems[],genderItems[];
	private RatingBar ratingBar;
	/**
	 * Submit and cancel come to 1004 and 1005; FeedbackListener switches on these ids.
	 */
	private static final int RATING_LABEL_ID = 1001 + 1;
	private static final int RATING_BAR_ID = RATING_LABEL_ID + 1;
	static final int SUBMIT_BUTTON_ID = RATING_BAR_ID + 1;
	static final int CANCEL_BUTTON_ID = SUBMIT_BUTTON_ID + 1;
	
	/**
	 * Also what FeedbackListener sends when the bar was never touched.
	 */
	static final int DEFAULT_RATING = 3;
		
	
	/**
	 * Reused across submits; FeedbackListener clears it before adding the four items.
	 */
	List feedbackItems = new ArrayList();
	
	@Override
	protected View getView(Context context) {
		String ratingTitle = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_rating"));
		String ageTitle = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_age"));
		String genderTitle = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_gender"));
		String commentTitle = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_comment"));
		String editText = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_comment_hint"));
		String submitTitle = getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_submit"));		
		// One listener serves the rating bar, the text box and both buttons.
		FeedbackListener eventlistener = new FeedbackListener(this);
		
		// 最上层是ScrollView
		ScrollView scrollView = new ScrollView(context);
		
		// 子View
		LinearLayout view = new LinearLayout(context);
		
		LinearLayout.LayoutParams mMatchParent = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams mWrapContent = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Shared by every label: 30 pixels tall with a 5-pixel left margin. Raw numbers in these
		// layout params are pixels.
		LinearLayout.LayoutParams mTopParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 30);
		mTopParams.leftMargin = 5;
		
		view.setLayoutParams(mMatchParent);
		view.setOrientation(LinearLayout.VERTICAL);
		
		scrollView.setLayoutParams(mWrapContent);
		scrollView.addView(view);
		scrollView.setBackgroundColor(getResources().getColor(android.R.color.white));
		
		/**
		 * rating star
		 */
		TextView rating_label=new TextView(context);
		rating_label.setText(ratingTitle);
		rating_label.setId(RATING_LABEL_ID);
		rating_label.setTextColor(Color.BLACK);
		rating_label.setGravity(Gravity.CENTER_VERTICAL);
		view.addView(rating_label, mTopParams);
		// The indicator style does not take input by default; setIsIndicator(false) below makes
		// the stars respond to touch.
		ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleIndicator);
		LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ratingBar.setLayoutParams(ratingParams);
		ratingBar.setNumStars(5);
		ratingBar.setId(RATING_BAR_ID);
		// Half-star steps, so ratings run 0, 0.5 and so on up to 5.0, and the listener can send
		// values such as 3.5.
		ratingBar.setStepSize(0.5f);
		// Matches DEFAULT_RATING, which the listener sends while ratingValue is still null, so an
		// untouched bar submits what it shows.
		ratingBar.setRating(DEFAULT_RATING);
		ratingBar.setIndeterminate(false);
		ratingBar.setIsIndicator(false);
		ratingBar.setFocusable(false);
		ratingBar.setOnRatingBarChangeListener(eventlistener);
		view.addView(ratingBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 60));
		
		/**
		 * age label
		 */
		TextView age_label=new TextView(context);
		age_label.setText(ageTitle);
		age_label.setTextColor(Color.BLACK);
		age_label.setGravity(Gravity.CENTER_VERTICAL);
		view.addView(age_label, mTopParams);
		
		/**
		 * age
		 */
		ageSpinner=new Spinner(context);
		ageSpinner.setLayoutParams(mWrapContent);
		// Relies on the base onCreate having filled ageOptions before it calls getView.
		ageItems=super.ageOptions;
		 ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(context,
	                android.R.layout.simple_spinner_item,ageItems );
		 ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		 ageSpinner.setAdapter(ageAdapter);
		view.addView(ageSpinner);
		TextView gender_label=new TextView(context);
		gender_label.setText(genderTitle);
		gender_label.setTextColor(Color.BLACK);
		gender_label.setGravity(Gravity.CENTER_VERTICAL);
		view.addView(gender_label, mTopParams);
		
		
		/**
		 * gender
		 */
		genderSpinner=new Spinner(context);
		genderItems=super.genderOptions;
		 ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(context,
	                android.R.layout.simple_spinner_item,genderItems );
		 genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		 genderSpinner.setAdapter(genderAdapter);
		genderSpinner.setLayoutParams(mWrapContent);
		view.addView(genderSpinner);
		
		/**
		 * comment
		 */
		TextView comment_label=new TextView(context);
		comment_label.setText(commentTitle);
		comment_label.setTextColor(Color.BLACK);
		comment_label.setGravity(Gravity.CENTER_VERTICAL);
		view.addView(comment_label, mTopParams);
		EditText text=new EditText(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,170));
		text.setHint(editText);
		text.layout(5, 0, 0, 5);
		// Each edit updates commentText through onTextChanged.
		text.addTextChangedListener(eventlistener);
		text.setGravity(Gravity.TOP);
		view.addView(text);
		
		LinearLayout buttonPanel;
		{
			// 最下端的面板
			buttonPanel = new LinearLayout(context);
			buttonPanel.setLayoutParams(mWrapContent);
			buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
			buttonPanel.layout(0, 25, 0, 0);
		}
		
		// Fixed 140-pixel buttons sit side by side in a horizontal panel.
		int buttonWidth = 140;
		LinearLayout.LayoutParams mButtonParams = new LinearLayout.LayoutParams(buttonWidth,
				LayoutParams.WRAP_CONTENT);

		// 提交按钮
		Button submit_btn = new Button(context);
		submit_btn.setLayoutParams(mButtonParams);
		// FeedbackListener.onClick switches on this id, so submit and cancel must keep their
		// distinct ids.
		submit_btn.setId(SUBMIT_BUTTON_ID);
		submit_btn.setText(submitTitle);
		submit_btn.setOnClickListener(eventlistener);
		buttonPanel.addView(submit_btn);

		// 取消按钮
		Button cancel_btn = new Button(context);
		cancel_btn.setLayoutParams(mButtonParams);
		cancel_btn.setId(CANCEL_BUTTON_ID);
		// Uses the platform's own cancel label instead of a resource looked up through ApiHelper.
		cancel_btn.setText(android.R.string.cancel);
		cancel_btn.setOnClickListener(eventlistener);
		buttonPanel.addView(cancel_btn);
		
		view.addView(buttonPanel);

		// The scroll view, not the inner layout, becomes the dialog content in the base onCreate.
		return scrollView;
	}

	@Override
	protected void onFeedbackSuccess() {
		// Success and failure both end the activity after the toast, so the user cannot resubmit
		// from this screen.
		Toast.makeText(this,
				getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_submit_success")),
				Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	protected void onFeedbackFail() {
		Toast.makeText(this, getResources().getString(ApiHelper.getResourceId("string","eoesdk_feedback_submit_fail")),
				Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	protected String getDialogTitle() {
		// Non-empty, so the base class never falls back to its resource title for this form.
		return "user feedback";
	}
	
	
	
}
