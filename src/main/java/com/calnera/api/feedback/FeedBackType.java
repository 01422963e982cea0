/*
 * Kinds of feedback form field that an IFeedBackItem can carry.
 */
package com.calnera.api.feedback;

public enum FeedBackType {
	rating, comment, age_scope, gender
}
