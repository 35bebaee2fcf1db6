/*
 * Helpers for the email screens. One opens the person chooser with a preselection and a callback.
 * One cuts a chosen-person map down to the guids an edit view still shows. One hides the soft
 * keyboard. Two turn server JSON replies into a mail detail model and a feedback list. Both
 * parsers catch any exception, print it and return whatever they had built, so callers must handle
 * a null result.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAEmailFeedBackModel;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件：选人、邮件详情与反馈的解析
 */
public class MOAEmailAction {

	/**
	 * 打开选人界面。The result comes back only through cb, tagged with tag; chosen (guid → user
	 * map) is the preselection and may be null.
	 */
	public static void goChoosePersonActivity(Activity activity, String tag,
			HashMap<String, Object> chosen, MOAChoosePersonActivity.CheckCallBack cb) {
		Intent intent = new Intent(activity, MOAChoosePersonActivity.class);
		intent.putExtra("CheckTag", tag);
		if (chosen != null) {
			// Skipped when null, and the chooser then starts with nobody ticked.
			intent.putExtra("CheckObjct", chosen);
		}
		// The chooser reads the callback from a static field, so it is set before the activity
		// starts; each call replaces the one stored by the previous call.
		MOAChoosePersonActivity.checkCallBack = cb;
		activity.startActivity(intent);
	}

	/**
	 * Keeps only the entries of chooseObject whose guid the view still shows, in a new map.
	 */
	public static HashMap<String, Object> refreshChooseObject(EpointEditTextView view,
			HashMap<String, Object> chooseObject) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<String> guids = view.getGuidList();
		// A null from either source gives an empty map, never null.
		if (guids == null || chooseObject == null) {
			return result;
		}
		// Walks the view's guids, so guids the view no longer shows drop out, and shown guids
		// missing from the map are skipped: view a;b with map {a, c} gives {a}.
		for (String guid : guids) {
			if (chooseObject.containsKey(guid)) {
				result.put(guid, chooseObject.get(guid));
			}
		}
		return result;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyBoard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 解析邮件详情：UserArea.MailInfo{..., AttachFiles[{SingleFile:{...}}]}。attachList stays null
	 * when the mail has no attachment; returns null when the reply cannot be read.
	 */
	public static MOAEmailDetailModel getEmailDetailInfo(Object result) {
		MOAEmailDetailModel detailModel = null;
		try {
			// A reply that is not a JsonObject, or has no UserArea or MailInfo, throws here or on
			// the next line and ends in the catch with null.
			JsonObject areaObj = ((JsonObject) result).getAsJsonObject("UserArea");
			JsonObject mailObj = areaObj.getAsJsonObject("MailInfo");
			detailModel = (MOAEmailDetailModel) JsonUtil.DocumentJson(mailObj, MOAEmailDetailModel.class);
			JsonElement attachs = mailObj.get("AttachFiles");
			// An absent, non-array or empty AttachFiles leaves attachList null; otherwise each
			// element's "SingleFile" object becomes one attachment model.
			if (detailModel != null && attachs != null && attachs.isJsonArray()
					&& ((JsonArray) attachs).size() > 0) {
				detailModel.attachList = JsonUtil.DocumentJson((JsonArray) attachs,
						MOAEmailAttachModel.class, "SingleFile");
			}
		} catch (Exception e) {
			// A failure while parsing attachments still returns the already built model.
			e.printStackTrace();
		}
		return detailModel;
	}

	/**
	 * 解析邮件反馈：UserArea.FeedBackList[{FeedBack:{...}}]，没有反馈时为空列表，无法解析时为 null
	 */
	public static List<MOAEmailFeedBackModel> getEmailFeedBackList(Object result) {
		List<MOAEmailFeedBackModel> feedBackList = null;
		try {
			JsonObject areaObj = ((JsonObject) result).getAsJsonObject("UserArea");
			JsonElement list = areaObj.get("FeedBackList");
			// An absent or non-array FeedBackList gives an empty list, so null means only that the
			// reply could not be read.
			if (list != null && list.isJsonArray()) {
				feedBackList = JsonUtil.DocumentJson((JsonArray) list, MOAEmailFeedBackModel.class, "FeedBack");
			} else {
				feedBackList = new ArrayList<MOAEmailFeedBackModel>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedBackList;
	}
}
