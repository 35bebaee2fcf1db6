/* Stand-in for the iFlytek speech SDK's SpeechError: why a recognition produced no result. */
package com.iflytek.cloud;

/**
 * A failed recognition: an error code and a description for the user.
 */
public class SpeechError extends Exception {

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
