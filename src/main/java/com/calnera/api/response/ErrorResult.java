/*
 * Response for a result element whose status is not true, filled with the code and text of its msg
 * child.
 */
package com.calnera.api.response;

public class ErrorResult extends ApiResult {
	
	private static final long serialVersionUID = -4589665501765994963L;
	
	public static final String MSG_TAG = "msg";
	public static final String CODE_TAG = "code";

	/**
	 * -1 and the empty string remain when no msg element arrives; a code attribute that fails to
	 * parse also leaves -1.
	 */
	private int errorCode = -1;
	private String errorMessage = "";
	
	ErrorResult(String expires, String background) {
		super(expires, background);
	}
	
	public ErrorResult(long expires, boolean background) {
		super(expires, background);
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Package-private so only classes in the response package, such as ResultHandler, set the
	 * code.
	 */
	void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
