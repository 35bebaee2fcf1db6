/*
 * Puts the stored user guid and the caller's query fields (type, OwnerUserGuid, GroupGuid,
 * BaseOuGuid) into one JSON object, sends it as Address_GetMyBookList_V6 and returns the raw
 * reply. Set the fields before execute runs; Gson's addProperty stores any field left null as JSON
 * null.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 我的通讯录中某个分组的对象列表（UserArea.UserList 的 UserInfo：ObjectGuid、ObjectName）
 */
public class MOAMyAddressBookListTask extends BaseTask {

	public String type;
	public String OwnerUserGuid;
	public String GroupGuid;
	public String BaseOuGuid;

	public MOAMyAddressBookListTask(int taskCode, BaseTaskCallBack callBack) {
		super(taskCode, callBack);
	}

	@Override
	public Object execute() {
		JsonObject p = new JsonObject();
		p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		p.addProperty("Type", type);
		p.addProperty("OwnerUserGuid", OwnerUserGuid);
		p.addProperty("GroupGuid", GroupGuid);
		p.addProperty("BaseOuGuid", BaseOuGuid);
		return MOACommonAction.request(p, "Address_GetMyBookList_V6");
	}
}
