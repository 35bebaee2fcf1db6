/*
 * Turns a speech-dictation JSON result into plain text by joining the first candidate word of each
 * segment.
 */
package com.quaralia.frame.action.ifly;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写结果解析
 */
public class JsonParser {

	/**
	 * 听写结果 {"ws":[{"cw":[{"w":"..."}]}]} 转为文字：每个词取第一个候选。
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				// Only the first candidate of each segment is used; other alternatives are
				// ignored.
				text.append(candidates.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			// A malformed result or a missing key stops parsing, and the text built so far is
			// returned, possibly "".
			e.printStackTrace();
		}
		return text.toString();
	}
}
