/*
 * Uploads a list of attachments one after another for one of four types, each with its own base
 * URL and query string. It returns Boolean true only when every reply has ReturnInfo.Code and
 * BusinessInfo.Code both equal to "1". The caller sets clientGuid, type and attches before execute
 * runs. The first missing reply or failing code stops the loop and returns false, leaving earlier
 * files already sent. An unknown type uploads nothing and returns true; so does an empty list.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAAttachUploadAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MOAAttachUploadTask extends BaseTask {

	public String clientGuid = "";
	public String type = "";
	/**
	 * Each map needs "path" and "name" entries, and toString on a missing one throws
	 * NullPointerException. "attachGuid" is optional.
	 */
	public List<HashMap<String, Object>> attches;

	public MOAAttachUploadTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		// The user guid comes from stored config and the token from MOACommonAction. Every URL
		// built below carries the user guid, and all types except ZWWord also carry the token.
		String userGuid = FrmDBService
				.getConfigValue("MOAConfigKeys_UserGuid");

		String token = MOACommonAction.getMobileOARequestToken();
		JsonObject jo;
		if ("DBMail".equals(type)) {
			String url3 = MOACommonAction.getMailUpLoadFileUrl("UpdateAttachFile_V6");
			String surl;
			// The six placeholders are filled in order: attach guid, URL-encoded name, client
			// guid, token, type and user guid.
			url3 = url3 + "?AttachGuid=%s&AttachName=%s&ClientGuid=%s&ValidateData=%s&type=%s&userguid=%s";

			for (HashMap<String, Object> map : attches) {
				String attachGuid = "";
				if(map.get("attachGuid")!=null)
					attachGuid = map.get("attachGuid").toString();
				String path = map.get("path").toString();
				String name = map.get("name").toString();
				// The one-argument URLEncoder.encode uses the platform default charset. For
				// example, "a b.pdf" becomes "a+b.pdf".
				surl = String.format(url3, attachGuid,URLEncoder.encode(name), clientGuid,token, type, userGuid);
				// the request token is masked in the log
				Log.i("xujj", "url --> "+String.format(url3, attachGuid,URLEncoder.encode(name), clientGuid,"***", type, userGuid));
				String result;
				// With no attach guid, the local file at path is posted. With one, only the URL
				// goes to MOAAttachUploadAction and the file itself is not sent.
				if(TextUtils.isEmpty(attachGuid))
					result=HttpUtil.PostFileToService(path, surl);
				else result = MOAAttachUploadAction.PostAttachToService(surl);
				// 上传失败（无应答）
				if (result == null)
					return false;
				// A reply that is not a JSON object makes the parser throw instead of returning
				// false.
				jo = new JsonParser().parse(result).getAsJsonObject();
				Log.i("xujj", "附件返回 --> " + result.toString());
				// A reply like {"ReturnInfo":{"Code":"1"},"BusinessInfo":{"Code":"1"}} moves on to
				// the next file. Any other code ends the task with false, and a missing key throws
				// NullPointerException.
				if(jo.get("ReturnInfo").getAsJsonObject().get("Code").getAsString()
						.equals("1")&&jo.getAsJsonObject("BusinessInfo").getAsJsonObject().get("Code").getAsString().equals("1"))
					continue;
				return false;
			}
		} else if("PDF".equals(type)){
			String url3 = MOACommonAction.getMobileFrameRequestUrl("UpdateAttachFile_V6");
			String surl;
			url3 = url3 + "?AttachGuid=%s&AttachName=%s&ClientGuid=%s&ValidateData=%s&type=%s&userguid=%s";

			for (HashMap<String, Object> map : attches) {
				String path = map.get("path").toString();
				String name = map.get("name").toString();
				Object attachGuid = map.get("attachGuid");
				// A null attach guid is formatted as an empty string. Unlike the DBMail branch,
				// the file is always posted, whether or not a guid is given.
				surl = String.format(url3, attachGuid == null ? "" : attachGuid, URLEncoder.encode(name), clientGuid, token, type, userGuid);
				String result = HttpUtil.PostFileToService(path, surl);
				if (result == null)
					return false;
				jo = new JsonParser().parse(result).getAsJsonObject();
				if(jo.get("ReturnInfo").getAsJsonObject().get("Code").getAsString()
						.equals("1")&&jo.getAsJsonObject("BusinessInfo").getAsJsonObject().get("Code").getAsString().equals("1"))
					continue;
				return false;
			}
		} else if("ZWWord".equals(type)){
			String url3 = MOACommonAction.getMobileFrameRequestUrl("UpdateAttachFile_V6");
			String surl;
			// Only clientGuid (as MessageItemGuid), type and user guid go into the URL, so every
			// file in the list is posted to the same address.
			url3 = url3 + "?MessageItemGuid=%s&type=%s&UserGuid=%s";

			for (HashMap<String, Object> map : attches) {
				String path = map.get("path").toString();
				String name = map.get("name").toString();
				surl = String.format(url3, clientGuid, type, userGuid);
				String result = HttpUtil.PostFileToService(path, surl);
				if (result == null)
					return false;
				jo = new JsonParser().parse(result).getAsJsonObject();
				if(jo.get("ReturnInfo").getAsJsonObject().get("Code").getAsString()
						.equals("1")&&jo.getAsJsonObject("BusinessInfo").getAsJsonObject().get("Code").getAsString().equals("1"))
					continue;
				return false;
			}
		}else if("NetHardDisk".equals(type)){
			String url3 = MOACommonAction.getMobileFrameRequestUrl("UpdateAttachFile_V6");
			String surl;
			// Same query string as DBMail, but built on the frame request URL, and each file is
			// always posted.
			url3 = url3 + "?AttachGuid=%s&AttachName=%s&ClientGuid=%s&ValidateData=%s&type=%s&userguid=%s";

			for (HashMap<String, Object> map : attches) {
				String attachGuid="";
				if(map.get("attachGuid")!=null)
					attachGuid=map.get("attachGuid").toString();
				String path = map.get("path").toString();
				String name = map.get("name").toString();
				surl = String.format(url3, attachGuid,URLEncoder.encode(name), clientGuid,token, type, userGuid);
				String result =HttpUtil.PostFileToService(path, surl);
				if (result == null)
					return false;
				jo = new JsonParser().parse(result).getAsJsonObject();
				if(jo.get("ReturnInfo").getAsJsonObject().get("Code").getAsString()
						.equals("1")&&jo.getAsJsonObject("BusinessInfo").getAsJsonObject().get("Code").getAsString().equals("1"))
					continue;
				return false;
			}
		}
		// Reached only when no branch returned false, which includes an empty list and an
		// unmatched type.
		return true;
	}
}
