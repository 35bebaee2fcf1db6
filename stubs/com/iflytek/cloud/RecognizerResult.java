/* Stand-in for the iFlytek speech SDK's RecognizerResult: one dictation result as JSON. */
package com.iflytek.cloud;

/**
 * One dictation result in the service's JSON form:
 * {"sn":1,"ls":true,"ws":[{"cw":[{"w":"text"}]}]} (sn the result's sequence number, ls whether it
 * is the last, ws the words).
 */
public class RecognizerResult {

	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
