/*
 * Sends an owner's user name and mobile number under OwnerLogin_V6. The login needs no stored user
 * guid.
 */
package com.quaralia.njjh.login;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 业主登录：用户名和手机号，成功时 UserArea.URL 为业主“我的项目”页面地址。返回 JsonObject，失败为 null。
 */
public class OwnerLoginTask extends BaseRequestor {

	public String UserName;
	public String Mobile;

	@Override
	public Object execute() {
		JsonObject json = new JsonObject();
		json.addProperty("UserName", UserName);
		json.addProperty("Mobile", Mobile);
		// Both fields must be set before execute runs; Gson writes any null field as a JSON null.
		return MOACommonAction.request(json, "OwnerLogin_V6");
	}
}
