/* Stand-in for the iFlytek speech SDK's SpeechUtility: the process-wide registration of the speech service. Dictation here is typed, so there is no service to reach. */
package com.iflytek.cloud;

import android.content.Context;

/**
 * The application's speech registration, made once at start-up with its settings ("appid=...").
 */
public class SpeechUtility {

	private static SpeechUtility utility;

	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(params);
		return utility;
	}
}
