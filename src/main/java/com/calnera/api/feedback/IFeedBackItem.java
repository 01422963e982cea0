/*
 * Each item pairs its key and value with a FeedBackType.
 */
package com.calnera.api.feedback;

/**
 * One field of a feedback form, sent as key=value.
 */
public interface IFeedBackItem {
	String getKey();

	String getValue();

	FeedBackType getType();
}
