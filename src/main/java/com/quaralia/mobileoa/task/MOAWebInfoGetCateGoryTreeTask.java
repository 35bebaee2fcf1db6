/*
 * Supplies the info category tree either from local storage or from the server, as chosen by
 * isGetLocalData. The server path sends WebInfo_GetCateGoryTree_V6 and parses the reply with
 * MOAWebInfoAction.getWebInfoCateGoryList. So execute may return a category list, the raw
 * JsonObject, null, or whatever getWebInfoFromSql returns, and callers must check the type.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAWebInfoAction;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.google.gson.JsonObject;

import java.util.List;

public class MOAWebInfoGetCateGoryTreeTask extends BaseTask  {
    /**
     * True by default, so a task must set it to false to reach the server.
     */
    public boolean isGetLocalData=true;
    public MOAWebInfoGetCateGoryTreeTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        if (isGetLocalData) {
            return MOAWebInfoAction.getWebInfoFromSql("");
        } else {
            JsonObject p = new JsonObject();
            p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
            JsonObject responseJson = MOACommonAction.request(p, "WebInfo_GetCateGoryTree_V6");
            // A missing response returns null before any parsing is tried.
            if(responseJson==null){
                return null;
            }
            List<MOAWebInfoCateGoryModel> list=MOAWebInfoAction.getWebInfoCateGoryList(responseJson);
            if(list!=null){
                return list;
            }
            // 解析失败时返回原始响应
            return responseJson;
        }
    }
}
