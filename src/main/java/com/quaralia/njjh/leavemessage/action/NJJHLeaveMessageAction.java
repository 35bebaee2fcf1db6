/*
 * Turns a list response into LeaveMessageModel objects. A wrong type, a missing UserArea or any
 * parse error is caught, logged and gives an empty list.
 */
package com.quaralia.njjh.leavemessage.action;

import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.njjh.leavemessage.model.LeaveMessageModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言接口返回数据的解析
 */
public class NJJHLeaveMessageAction {

	/**
	 * 从列表接口的返回中取出 UserArea.InfoList 的各项（每项的 Info）；没有列表或格式不对时返回空列表。
	 */
	public static List<LeaveMessageModel> getWebInfoList(Object result) {
		List<LeaveMessageModel> list = new ArrayList<LeaveMessageModel>();
		try {
			// A result that is not a JsonObject, or one without UserArea, throws here; the catch
			// below turns that into an empty list.
			JsonObject areaObj = ((JsonObject) result).getAsJsonObject("UserArea");
			JsonElement infoList = areaObj.get("InfoList");
			// A missing InfoList, or one that is not an array, leaves the empty list unchanged.
			if (infoList != null && infoList.isJsonArray()) {
				list = JsonUtil.DocumentJson(infoList.getAsJsonArray(), LeaveMessageModel.class, "Info");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
