/*
 * Calls the platform's uploadFeedback once with the current user's ids, display name, app id, app
 * version name and the feedback text that the caller set in content. It parses the reply through
 * FrmAction.check and reduces it to a Boolean for the task callback.
 */
package com.quaralia.frame.task;

import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.action.FrmTaskCode;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 意见反馈：提交到平台WebService的uploadFeedback方法。
 * 返回Boolean，平台返回 ReturnInfo/Status 为 true 时为true，否则（含网络错误）为false。
 */
public class FrmFeedbackRequestor extends BaseRequestor {

	/**
	 * 反馈内容
	 */
	public String content;

	@Override
	public Object execute() {
		WebServiceUtilDAL util = new WebServiceUtilDAL(MOABaseInfo.getPlatformWebservice(), "uploadFeedback",
				"http://server.service.axis2");
		util.addProperty("userguid", MOABaseInfo.getUserGuid());
		util.addProperty("displayName", MOABaseInfo.getUserDisplayName());
		util.addProperty("appguid", MOABaseInfo.getAppGuid());
		util.addProperty("appversion", PhoneUtil.getVersionName(AppUtil.getApplicationContext()));
		util.addProperty("content", content);
		String result = util.start();
		// A null reply from start counts as failure, and nothing is parsed.
		if (result == null) {
			return Boolean.FALSE;
		}
		// Autoboxed to Boolean. The result is true only when the parsed taskcode equals
		// NET_SUCCESS.
		return FrmAction.check(result).taskcode == FrmTaskCode.NET_SUCCESS;
	}
}
