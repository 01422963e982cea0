/*
 * A plain record of a stored message's intent, filled by the full constructor or set field by
 * field after the empty one.
 */
package com.calnera.api.msg;

/**
 * The intent a message opens. extraKeys and extraValues hold the extras joined by "#EOESDK#".
 */
public class MsgIntent {
	public String id;
	public String category;
	public String mimeType;
	public String action;
	public String uri;
	/**
	 * Keys and values pair up by position; for example, keys "subject#EOESDK#text#EOESDK#" go with
	 * values "Deal#EOESDK#Half price today#EOESDK#", as the message tests store them.
	 */
	public String extraKeys;
	public String extraValues;

	public MsgIntent() {
	}

	public MsgIntent(String id, String category, String mimeType, String action, String uri,
			String extraKeys, String extraValues) {
		this.id = id;
		this.category = category;
		this.mimeType = mimeType;
		this.action = action;
		this.uri = uri;
		this.extraKeys = extraKeys;
		this.extraValues = extraValues;
	}
}
