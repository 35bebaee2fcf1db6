/*
 * Static helpers for calling the OA server and handling its replies. The URL builders pick a Java
 * REST layout or a web-service layout by MOABaseInfo.isJAVAInterface(). request wraps the
 * parameters with a token, posts them and parses the JSON reply, giving null on any failure.
 * checkReturn then judges the reply, getListDataFromJson pulls out its HandleList, and
 * updateListView merges that list into a paged view. Login state is read and cleared through
 * FrmDBService config values.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.net.NetUtil;
import com.quaralia.frame.core.security.EncryptUtil;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.IMChatSendMsgAction;
import com.quaralia.mobileoa.actys.MOALoginActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.utils.FrmInterfaceList;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的方法类
 */
public class MOACommonAction {

	public static String getPlatformAppIconUrl(String appguid) {
		// Swaps the file name in the app config URL, so ".../androidphone.xml" becomes
		// ".../icon/<appguid>"; a URL without that name is returned unchanged.
		return MOABaseInfo.getAppConfigUrl().replace("androidphone.xml", "icon/" + appguid);
	}

	/**
	 * 获取OA接口请求地址
	 */
	public static String getMobileOARequestUrl(String methodName) {
		// Java servers expose OA methods under /rest/oa/ and others under /OAWebService/, both on
		// the OA interface base.
		if (MOABaseInfo.isJAVAInterface()) {
			return getMobileOARequestUrl() + "/rest/oa/" + methodName;
		} else {
			return getMobileOARequestUrl() + "/OAWebService/" + methodName;
		}
	}

	/**
	 * 获取mobile frame 接口请求地址
	 */
	public static String getMobileFrameRequestUrl(String methodName) {
		if (MOABaseInfo.isJAVAInterface()) {
			// On Java servers, frame methods live on the frame interface base rather than the OA
			// base; otherwise they share the OA web-service path.
			return MOABaseInfo.getDefaultFrameInterfaceURL() + "/rest/phone/" + methodName;
		} else {
			return getMobileOARequestUrl() + "/OAWebService/" + methodName;
		}
	}

	/**
	 * 获取邮件上传附件的地址
	 */
	public static String getMailUpLoadFileUrl(String methodName) {
		if (MOABaseInfo.isJAVAInterface()) {
			return MOABaseInfo.getDefaultFrameInterfaceURL() + "/rest/oa/" + methodName;
		} else {
			return getMobileOARequestUrl() + "/OAWebService/" + methodName;
		}
	}

	/**
	 * 获取OA接口请求地址
	 */
	public static String getMobileOARequestUrl() {

		return MOABaseInfo.getOAInterfaceURL();
	}

	public static String getCurrentUserPhotoUrl() {

		return getRealPhotoUrl(MOABaseInfo.getUserGuid());
	}

	/**
	 * 根据userguid获取头像地址
	 */
	public static String getRealPhotoUrl(String userguid) {
		if (MOABaseInfo.isJAVAInterface()) {
			return String.format("%s/frame/usermanage/ReadUserPicture.jspx?userGuid=%s", MOABaseInfo.getDefaultFrameInterfaceURL(), userguid);
		} else {
			return String.format("%s/OAWebService/ReadPhoto_V6?UserGuid=%s", MOABaseInfo.getOAInterfaceURL(), userguid);
		}
	}

	/**
	 * 获取接口请求认证字
	 */
	public static String getMobileOARequestToken() {
		return EncryptUtil.getToken("YOUR_APP_ID", "YOUR_APP_SECRET");
	}

	/**
	 * 获取请求参数
	 */
	public static JsonElement getRequestJson(JsonElement param) {
		JsonObject json = new JsonObject();
		json.add("paras", param);
		json.addProperty("ValidateData", getMobileOARequestToken());
		return json;
	}

	/**
	 * 通用接口请求
	 */
	public static JsonObject request(JsonElement param, String methodName, String absoluteUrl) {
		// A null or empty URL falls back to the two-argument overload, which resolves a non-empty
		// URL and calls back into the else branch.
		if (TextUtils.isEmpty(absoluteUrl))

		{
			return request(param, methodName);
		} else {
			try {
				String url = absoluteUrl;
				if (!absoluteUrl.endsWith(methodName)) {
					url = absoluteUrl + "/" + methodName;
				}
				String request = getRequestJson(param).toString();
				Log.i("requestURL", url);
				MOABaseAction.writeLogThread("请求的接口地址－>", url);
				String result = NetUtil.httpPost(url, request);
				MOABaseAction.writeLogThread("请求接口返回数据－>", result);
				// A null body, a reply that is not an object, or any thrown exception all give
				// null, which checkReturn reports as a network error.
				return result != null ? new JsonParser().parse(result).getAsJsonObject() : null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 通用接口请求
	 */
	public static JsonObject request(JsonElement param, String methodName) {
		String url;
		// Methods listed in FrmInterfaceList.frameIntefaceArray go to the frame address; all
		// others go to the OA address.
		if (FrmInterfaceList.frameIntefaceArray.contains(methodName)) {

			url = getMobileFrameRequestUrl(methodName);
		} else {
			url = getMobileOARequestUrl(methodName);
		}
		return request(param, methodName, url);
	}

	/**
	 * 是否已经登录
	 */
	public static boolean isLogin() {

		return FrmDBService.getConfigValue(MOAConfigKeys.ISLogin).equals("1");
	}

	/**
	 * 退出系统
	 * 
	 */
	public static void quitLogin() {
		// Blanks each stored user field and sets ISLogin to "0", so isLogin returns false
		// afterwards.
		FrmDBService.setConfigValue(MOAConfigKeys.UserGuid, "");
		FrmDBService.setConfigValue(MOAConfigKeys.SequenceId, "");
		FrmDBService.setConfigValue(MOAConfigKeys.DisplayName, "");
		FrmDBService.setConfigValue(MOAConfigKeys.OuGuid, "");
		FrmDBService.setConfigValue(MOAConfigKeys.OuName, "");
		FrmDBService.setConfigValue(MOAConfigKeys.OAVersion, "");
		FrmDBService.setConfigValue(MOAConfigKeys.PhotoUrl, "");
		FrmDBService.setConfigValue(MOAConfigKeys.LoginId, "");
		FrmDBService.setConfigValue(MOAConfigKeys.Psw, "");
		FrmDBService.setConfigValue(MOAConfigKeys.ISLogin, "0");
	}

	public static void quitUserPage(Activity activity) {
		FrmDBService.setConfigValue("LOGIN_STATE", "0");
		// The IM server is told of the logout, then MQTT is stopped before quitLogin clears the
		// user fields.
		new IMChatSendMsgAction(activity).sendLogoutMsg();
		FrmMqttService.stopMqttService(activity);
		quitLogin();
		// Opens the login screen, then closes this activity, and also the main activity if its
		// static reference is set.
		Intent intent = new Intent(activity, MOALoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
		if (MOAMainActivity.activity != null) {
			MOAMainActivity.activity.finish();
		}
	}

	/**
	 * 获取ImageLoader加载头像的Options
	 */
	public static DisplayImageOptions getImageLoaderOptions() {
		// One default head image serves for loading, empty URI and failure; images are cached on
		// disk only.
		final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_man_head_bg)
				.showImageForEmptyUri(R.drawable.img_man_head_bg).showImageOnFail(R.drawable.img_man_head_bg).cacheInMemory(false).cacheOnDisk(true).build();
		return options;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getListDataFromJson(Object result, Class ctype) {
		List data = new ArrayList();

		try {
			// A result that is not a JsonObject or lacks UserArea throws here and is caught,
			// leaving the list empty; a non-array HandleList also leaves it empty.
			JsonObject userAreaDom = ((JsonObject) result).getAsJsonObject("UserArea");
			JsonElement mailListInfo = userAreaDom.get("HandleList");

			if (mailListInfo instanceof JsonArray) {
				data = JsonUtil.DocumentJson(userAreaDom.getAsJsonArray("HandleList"), ctype, "Handle");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns false for a failed reply and shows a toast when isShowError is true; with it false,
	 * the caller learns of a failure only from the return value.
	 */
	public static boolean checkReturn(Object result, boolean isShowError, Context activity) {
		if (result == null) {
			if (isShowError) {
				EpointToast.showShort(activity, "网络异常");
			}
			return false;
		} else {

			if (result instanceof JsonObject) {
				JsonObject returnObj = (JsonObject) result;

				// ReturnInfo and its Code must be present, since a missing field throws out of
				// this method; a result that is not a JsonObject skips these checks and passes.
				JsonObject returnInfoObj = returnObj.get("ReturnInfo").getAsJsonObject();
				String frameCode = returnInfoObj.get("Code").getAsString();
				// A ReturnInfo Code of "0" fails with its Description, and "1" goes on to the
				// BusinessInfo Code, where "0" fails the same way; any other value passes.
				if (frameCode.equals("0")) {
					if (isShowError) {
						EpointToast.showShort(activity, returnInfoObj.get("Description").getAsString());
					}
					return false;
				} else if (frameCode.equals("1")) {
					JsonObject businessInfoObj = returnObj.getAsJsonObject("BusinessInfo").getAsJsonObject();
					String bussCode = businessInfoObj.get("Code").getAsString();
					if (bussCode.equals("0")) {
						if (isShowError) {
							EpointToast.showShort(activity, businessInfoObj.get("Description").getAsString());
						}
						return false;
					}

				}

			}
		}
		return true;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void updateListView(Context activity, boolean isClearSource, List listdata, Object result, Class objClass, String keyword, int size,
			int CurrentPage, ListView lv_searchList, ListFootLoadView footview, BaseAdapter adapter) {
		// When true, the list is replaced with this page's items, as for a refresh or new search;
		// when false, the next page is appended.
		if (isClearSource) {
			listdata.clear();
			listdata.addAll(getListDataFromJson(result, objClass));
			// 假如数据量不足每个分页的大小则要隐藏footview
			if (listdata.size() < size * CurrentPage) {
				// Example: size 10 and CurrentPage 2 expect at least 20 items, so 15 items means
				// no further page and the load-more footer is removed.
				if (lv_searchList.getFooterViewsCount() > 0) {
					lv_searchList.removeFooterView(footview);
				}
			} else {
				// The count check keeps the footer from being added twice.
				if (lv_searchList.getFooterViewsCount() < 1) {
					lv_searchList.addFooterView(footview);
				}

			}
			adapter.notifyDataSetChanged();
			// 回滚到起始位置
			lv_searchList.setSelection(0);

			// The empty-result toast appears only for a keyword search.
			if (!TextUtils.isEmpty(keyword)) {
				if (listdata.size() == 0) {
					EpointToast.showShort(activity, "搜索为空");
				}
			}
		} else {
			listdata.addAll(getListDataFromJson(result, objClass));
			// The append branch only ever removes the footer; adding it back is left to a refresh.
			if (listdata.size() < size * CurrentPage) {
				if (lv_searchList.getFooterViewsCount() > 0) {
					lv_searchList.removeFooterView(footview);
				}
			}

			adapter.notifyDataSetChanged();

		}

	}

}
