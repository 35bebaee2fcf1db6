/*
 * Puts the stored user guid and the caller's type, BaseOuGuid and OwnerUserGuid into one JSON
 * object, sends it as Address_GetMyGroupList_V6 and returns the raw reply unparsed. Set the fields
 * before execute runs; Gson stores any field left null as JSON null.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 我的通讯录分组列表（UserArea.GroupList 的 GroupInfo）
 */
public class MOAMyAddressGroupListTask extends BaseTask {

	public String type;
	public String BaseOuGuid;
	public String OwnerUserGuid;

	public MOAMyAddressGroupListTask(int taskCode, BaseTaskCallBack callBack) {
		super(taskCode, callBack);
	}

	@Override
	public Object execute() {
		JsonObject p = new JsonObject();
		p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		p.addProperty("Type", type);
		p.addProperty("BaseOuGuid", BaseOuGuid);
		p.addProperty("OwnerUserGuid", OwnerUserGuid);
		return MOACommonAction.request(p, "Address_GetMyGroupList_V6");
	}
}
