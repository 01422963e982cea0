/*
 * Event handler shared by every control of SimpleFeedbackActivity. Rating and text changes only
 * copy the latest value into the activity's fields. Nothing is sent until a submit click turns
 * those fields and the spinner selections into four FeedbackItem entries and passes them to
 * sendRequest. A cancel click closes the activity without sending.
 */
package com.calnera.api.feedback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RatingBar;

class FeedbackListener implements TextWatcher, View.OnClickListener,
RatingBar.OnRatingBarChangeListener {

final SimpleFeedbackActivity activity;

FeedbackListener(SimpleFeedbackActivity activity) {
	this.activity = activity;
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	// cancel button
	case SimpleFeedbackActivity.CANCEL_BUTTON_ID:
		// Cancel closes the activity directly, with no request.
		activity.finish();
		break;
	// submit button
	case SimpleFeedbackActivity.SUBMIT_BUTTON_ID:
		// Spinner positions index the same arrays the adapters were built from, so position 0
		// yields the confidential label.
		int agePosition=activity.ageSpinner.getSelectedItemPosition();
		if(activity.ageItems!=null){
		activity.ageValue=activity.ageItems[agePosition];
		}
		int genderPosition=activity.genderSpinner.getSelectedItemPosition();
		if(activity.genderItems!=null){
			activity.genderValue=activity.genderItems[genderPosition];
		}
		// default rating
		if (activity.ratingValue == null)
			activity.ratingValue = String.valueOf(SimpleFeedbackActivity.DEFAULT_RATING);
		FeedbackItem rating = new FeedbackItem(FeedBackType.rating, FeedbackKey.PROP_RATE, activity.ratingValue);
		// commentText is null if the user never typed; the item still goes into the list under its
		// key.
		FeedbackItem comment = new FeedbackItem(FeedBackType.comment, FeedbackKey.PROP_COMMENT, activity.commentText);
		FeedbackItem age = new FeedbackItem(FeedBackType.age_scope, FeedbackKey.PROP_AGE, activity.ageValue);
		FeedbackItem gender = new FeedbackItem(FeedBackType.gender, FeedbackKey.PROP_GENDER, activity.genderValue);
		// Each submit sends only its own four items.
		activity.feedbackItems.clear();
		activity.feedbackItems.add(rating);
		activity.feedbackItems.add(comment);
		activity.feedbackItems.add(age);
		activity.feedbackItems.add(gender);
		activity.sendRequest(activity.feedbackItems);
		break;

	default:
		break;
	}

}

@Override
public void onRatingChanged(RatingBar ratingBar, float rating,
		boolean fromUser) {
	ratingBar.setRating(rating);
	// A 4.5 rating stores "4.5"; a bar that was never touched leaves this null, and submit then
	// sends "3" from DEFAULT_RATING.
	activity.ratingValue = String.valueOf(rating);
}

@Override
public void afterTextChanged(Editable s) {

}

@Override
public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {

}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
	// Stores the full current text on each change, so commentText always matches the box.
	activity.commentText = s.toString();
}
}
