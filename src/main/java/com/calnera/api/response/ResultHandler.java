/*
 * SAX base handler for server replies whose root element must be result. The root's status
 * attribute picks the mode. When status is true, the handler creates the subclass result and
 * passes every nested element to onStartElement and onEndElement. Any other status builds an
 * ErrorResult, and the handler reads its msg child itself. depth counts open elements from -1, so
 * the root is 0, and one text buffer serves all elements and is emptied at every end tag. Callers
 * read getResult or getErrorResult after parsing.
 */
package com.calnera.api.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ResultHandler extends DefaultHandler {

	protected ApiResult result;
	private int depth;
	private final StringBuffer textBuffer = new StringBuffer();
	private boolean success;
	private ErrorResult errorResult;
	private boolean inErrorResult, inMessage;
	
	public final ApiResult getResult() {
		return this.result;
	}
	
	
	public final ErrorResult getErrorResult() {
		return this.errorResult;
	}

	/**
	 * Called from startDocument, so one handler can parse several documents in turn; a subclass
	 * that overrides it must call super.
	 */
	protected void reset() {
		depth = -1;
		result = null;
		success = false;
		errorResult = null;
		inErrorResult = false;
		inMessage = false;
	}

	protected final int getDepth() {
		return depth;
	}


	protected final boolean isSuccess() {
		return success;
	}


	@Override
	public final void startDocument() throws SAXException {
		reset();
		super.startDocument();
	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		// Starts at -1 after reset, so the root element sees depth 0 and its children see 1.
		depth++;

		if (depth == 0 || inErrorResult) {
			if (depth == 0 && ApiResult.RESULT_TAG.equalsIgnoreCase(localName)) {
				// Boolean.parseBoolean accepts only "true", ignoring case; a missing status or "1"
				// takes the error branch.
				final boolean status = Boolean.parseBoolean(attributes.getValue(ApiResult.STATUS_TAG));
				if (status == true) {
					success = true;
					result = createResult(attributes.getValue(ApiResult.EXPIRES_TAG), 
							attributes.getValue(ApiResult.BACKGROUND_TAG));
				} else {
					// 出现错误
					inErrorResult = true;
					errorResult = new ErrorResult(attributes.getValue(ApiResult.EXPIRES_TAG),
							attributes.getValue(ApiResult.BACKGROUND_TAG));
				}

			} else if (depth == 0){
				// Any other root element name aborts the parse.
				throw new SAXException("Server returned wrong result, top element name is '" + localName + "'");
			} else {
				// 这里意味着该元素是errorResult中的元素
				if (depth == 1 && ErrorResult.MSG_TAG.equalsIgnoreCase(localName)) {
					// 是msg
					this.inMessage = true;
					int code = -1;
					try {
						// A missing or non-numeric code attribute leaves -1.
						code = Integer.parseInt(attributes.getValue(ErrorResult.CODE_TAG));
					} catch (Throwable nfe) {
					}
					errorResult.setErrorCode(code);
					
				}
			}
		} else {
			// Reached only in success mode below the root, so subclasses see depth 1 and deeper.
			onStartElement(localName, attributes);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String name) {

		try {
			if (depth == 0 || inErrorResult) {
				if (inMessage && depth == 1) {
					inMessage = false;
					// getText holds the characters gathered since the previous end tag, which here
					// is the msg text.
					errorResult.setErrorMessage(this.getText());
				}
			} else {
				onEndElement(localName);
			}
			
		} finally {
			// Closing the root clears both flags, so isSuccess reports true only while the root
			// element is open.
			if (depth == 0 && ApiResult.RESULT_TAG.equalsIgnoreCase(localName)) {
				success = false;
				inErrorResult = false;
			}
			// Runs on every end tag, even when a subclass hook throws, so the next element starts
			// with an empty buffer.
			textBuffer.delete(0, textBuffer.length());
			depth--;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		textBuffer.append(ch, start, length);
		super.characters(ch, start, length);
	}

	protected abstract ApiResult createResult(String expires, String background);

	protected void onStartElement(String localName, Attributes attributes) {
		// do nothing
	}
	
	protected void onEndElement(String localName) {
		// do nothing
	}


	/**
	 * Returns the buffered text with leading and trailing whitespace removed, so "\n  Timeout \t"
	 * becomes "Timeout".
	 */
	protected String getText() {
		String result = textBuffer.toString().trim();
		while(result.length() > 0) {
			if (result.charAt(0) == '\n' || result.charAt(0) == '\t') {
				result = result.substring(1).trim();
			} else {
				break;
			}
		}
		while(result.length() > 0) {
			int temp = result.length() - 1;
				if (result.charAt(temp) == '\n' || result.charAt(temp) == '\t') {
					result = result.substring(0, temp).trim();
				} else {
					break;
				}
		}
		return result;
	}
	
}
