/*
 * Key and value holder for one feedback answer; sendRequest reads only the key and value, and the
 * type is fixed at construction.
 */
package com.calnera.api.feedback;

public class FeedbackItem implements IFeedBackItem {
	private FeedBackType type;
	private String key, value;

	/**
	 * Leaves key and value null until set; sendRequest skips an item whose key stays empty.
	 */
	public FeedbackItem(FeedBackType type) {
		this.type = type;
	}

	public FeedbackItem(FeedBackType type, String key, String value) {
		this.type = type;
		this.key = key;
		this.value = value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	@Override
	public String getValue(){
		return this.value;
	}
	@Override
	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	
	@Override
	public FeedBackType getType() {
		return this.type;
	}

}
