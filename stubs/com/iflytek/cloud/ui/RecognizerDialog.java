/* Stand-in for the iFlytek speech SDK's RecognizerDialog: instead of listening, the dialog takes typed text and returns it as the dictation result. */
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A dictation dialog. show() opens a text field; on "完成" the typed text goes to the listener as
 * one final result in the dictation JSON form, numbered by sn from 1 within this dialog. With
 * parameter asr_ptt "0" punctuation is left out, as in dictation without punctuation. Empty text
 * is reported through onError.
 */
public class RecognizerDialog {

	private static final int ERROR_NO_INPUT = 1;

	private final Context context;
	private final Map<String, String> params = new HashMap<String, String>();
	private RecognizerDialogListener listener;
	private int sn;

	public RecognizerDialog(Context context, InitListener initListener) {
		this.context = context;
		if (initListener != null)
			initListener.onInit(0);
	}

	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final EditText input = new EditText(context);
		input.setHint("请输入要识别的内容");
		new AlertDialog.Builder(context)
				.setTitle("语音输入")
				.setView(input)
				.setPositiveButton("完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deliver(input.getText().toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void deliver(String text) {
		if ("0".equals(params.get("asr_ptt")))
			text = text.replaceAll("\\p{P}", "");
		text = text.trim();
		if (listener == null)
			return;
		if (text.length() == 0) {
			listener.onError(new SpeechError(ERROR_NO_INPUT, "没有输入内容"));
			return;
		}
		try {
			JSONObject word = new JSONObject().put("w", text);
			JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
			JSONObject result = new JSONObject().put("sn", ++sn).put("ls", true).put("ws", new JSONArray().put(ws));
			listener.onResult(new RecognizerResult(result.toString()), true);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
