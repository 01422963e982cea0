/*
 * Form field names that FeedbackListener gives the rating, comment, gender and age items;
 * sendRequest posts each one as a parameter key.
 */
package com.calnera.api.feedback;

public class FeedbackKey {
	/** Rating */
	public static final String PROP_RATE = "rate";
	/** Comment */
	public static final String PROP_COMMENT = "content";
	/** Gender */
	public static final String PROP_GENDER = "gender";
	/** Age */
	public static final String PROP_AGE = "age_scope";
}
