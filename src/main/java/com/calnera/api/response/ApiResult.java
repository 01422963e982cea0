/*
 * Base parsed server response carrying an expiry value and a background flag, built by
 * ResultHandler from attributes of the root result element.
 */
package com.calnera.api.response;

import java.io.Serializable;

public class ApiResult implements Serializable {
	private static final long serialVersionUID = 8554918283880593982L;
	
	static final String RESULT_TAG = "result";
	static final String STATUS_TAG = "status";
	static final String EXPIRES_TAG = "expires";
	static final String BACKGROUND_TAG = "background";
	
	public final long expires;
	public final boolean background;

	/**
	 * A missing or unparsable expires becomes 0. background is true unless the text is "false" in
	 * any case, so null gives true and "FALSE" gives false.
	 */
	ApiResult(String expires, String background) {
		long tempExpires = 0;
		try {
			tempExpires = Long.parseLong(expires);
		} catch (Exception e) {
		}
		this.expires = tempExpires;
		this.background = !"false".equalsIgnoreCase(background);
	}

	public ApiResult(long expires, boolean background) {
		this.expires = expires;
		this.background = background;
	}
	
}
