/*
 * Turns a server JSON response into list data and checks its status codes before screens use it.
 * getListDataFromJson pulls the HandleList array out of UserArea and hands it to
 * JsonUtil.DocumentJson. updateListView fills or extends the caller's list with that data. It then
 * adds or removes the load-more footer and notifies the adapter. checkReturn reads ReturnInfo and
 * then BusinessInfo to decide whether a response counts as a success.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.utils.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能:解析json，更新listview
 * 
 * 
 */
public class MOAParseAction
{
	/**
	 * 方法描述：根据给定返回json对象和待转换对象类型，转换为对应对象列表
	 * 
	 * @param js
	 * @param cls
	 * @return List
	 */
	public static List getListDataFromJson(Object js, Class cls)
	{
		// Starts empty, so any failure below leaves the caller with an empty list rather than
		// null.
		List list = new ArrayList();
		try
		{
			// A js that is not a JsonObject, or a response without UserArea, throws here; the
			// catch turns that into an empty list.
			JsonObject obj = (JsonObject) js;
			JsonObject area = obj.getAsJsonObject("UserArea");
			// A HandleList that is absent or not an array gives no conversion and returns the
			// empty list.
			if (area.get("HandleList") instanceof JsonArray)
			{
				list = JsonUtil.DocumentJson(
						area.getAsJsonArray("HandleList"), cls, "Handle");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 
	 * 方法描述：对服务器返回信息进行判断，正常返回true，否则false
	 * 
	 * @param result
	 * @param showToast
	 * @param con
	 * @return
	 */
	public static boolean checkReturn(Object result, boolean showToast,
			Context con)
	{
		// A null result counts as a network failure, and this toast shows even when showToast is
		// false.
		if (result == null)
		{
			EpointToast.showShort(con, "网络异常");
			return false;
		}
		if (result instanceof JsonObject)
		{
			JsonObject js = (JsonObject) result;
			// There is no catch here, so a missing ReturnInfo, Code or Description field throws to
			// the caller.
			JsonObject info = js.get("ReturnInfo").getAsJsonObject();
			String returnCode = info.get("Code").getAsString();
			// 初级审核未通过
			if (returnCode.equals("0"))
			{
				String description = info.get("Description").getAsString();
				if (showToast)
				{
					EpointToast.showShort(con, description);
				}
				return false;
			}
			else if (returnCode.equals("1"))
			{
				// 高级审核未通过
				JsonObject js_businessInfo = js.getAsJsonObject("BusinessInfo")
						.getAsJsonObject();
				// BusinessInfo is read only when ReturnInfo.Code is "1"; a business Code of "0"
				// fails, and any other business code falls through to true.
				String businessCode = js_businessInfo.get("Code").getAsString();
				if (businessCode.equals("0"))
				{
					String description = js_businessInfo.get("Description")
							.getAsString();
					if (showToast)
					{
						EpointToast.showShort(con, description);
					}
					return false;
				}
			}
			// Any ReturnInfo code other than "0", and a non-JsonObject result, both count as
			// success.
			return true;
		}
		return true;
	}

	/**
	 * 
	 * 方法描述：更新listView
	 * 
	 * @param con
	 * @param hasSerach
	 * @param result
	 * @param js_result
	 * @param cls
	 * @param keyword
	 * @param dataLength
	 * @param fromIndex
	 * @param listView
	 * @param listFootLoadView
	 * @param adapter
	 */
	public static void updateListView(Context con, boolean hasSerach,
			List result, Object js_result, Class cls, String keyword,
			int dataLength, int fromIndex, ListView listView,
			ListFootLoadView listFootLoadView, BaseAdapter adapter)
	{

		// In search mode the list is replaced and scrolled to the top; otherwise new data is
		// appended as the next page.
		if (hasSerach)
		{
			result.clear();
			result.addAll(MOAParseAction.getListDataFromJson(js_result, cls));
			// Fewer items than dataLength * fromIndex means the last page came back short, so the
			// footer goes. For example, dataLength 10 and fromIndex 2 need at least 20 items; with
			// 15, no more pages are assumed.
			if (result.size() < dataLength * fromIndex)
			{
				if (listView.getFooterViewsCount() > 0)
				{
					listView.removeFooterView(listFootLoadView);
				}
			}
			else
			{
				// A full page in search mode puts the footer back if an earlier short result
				// removed it.
				if (listView.getFooterViewsCount() < 1)
				{
					listView.addFooterView(listFootLoadView);
				}
			}
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
			// The empty-result toast shows only for a non-empty keyword, so an unfiltered load
			// with no rows stays silent.
			if (!TextUtils.isEmpty(keyword) && result.size() == 0)
			{
				EpointToast.showShort(con, "搜索为空");
			}
		}
		else
		{
			// Append mode can only remove the footer, never re-add it.
			result.addAll(MOAParseAction.getListDataFromJson(js_result, cls));
			if (result.size() < dataLength * fromIndex)
			{
				if (listView.getFooterViewsCount() > 0)
				{
					listView.removeFooterView(listFootLoadView);
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

}
