/*
 * Checks that SimpleFeedbackActivity builds its form after EnhancedAgent.init. The rating bar
 * starts at 3, the age list has nine entries with "Under 18" at index 1, the gender list has
 * "Female" at index 2, and id 1004 is a Submit button.
 */
package com.calnera.api.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Spinner;


import com.calnera.api.EnhancedAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleFeedbackFormTest {

	@Test
	public void opensItsFormFromTheResources() {
		// EnhancedAgent.init comes before the activity is built, as in every feedback test.
		EnhancedAgent.init(RuntimeEnvironment.getApplication());
		SimpleFeedbackActivity activity = Robolectric.buildActivity(SimpleFeedbackActivity.class).setup().get();

		RatingBar rating = (RatingBar) activity.findViewById(1003);
		assertEquals(3f, rating.getRating(), 0f);
		Spinner age = activity.ageSpinner;
		assertEquals(9, age.getAdapter().getCount());
		assertEquals("Under 18", age.getAdapter().getItem(1));
		assertEquals("Female", activity.genderSpinner.getAdapter().getItem(2));
		Button submit = (Button) activity.findViewById(1004);
		assertNotNull(submit);
		assertEquals("Submit", submit.getText().toString());
	}
}
