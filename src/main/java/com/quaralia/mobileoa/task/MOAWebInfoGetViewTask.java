/*
 * Loads one page of info items in a category, filtered by keyword: execute sends the user GUID,
 * keyWord, page index, a fixed page size and categoryGuid as WebInfo_GetView_V6 and returns the
 * response.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAWebInfoGetViewTask  extends BaseTask {

    public String categoryGuid;
    public String keyWord;
    public String currentPageIndex;
    public MOAWebInfoGetViewTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("KeyWord", keyWord);
        p.addProperty("CurrentPageIndex", TextUtils.isEmpty(currentPageIndex) ? "1" : currentPageIndex);
        // Page size is fixed at 20 and sent as a JSON number, while the page index goes out as a
        // string that defaults to "1".
        p.addProperty("PageSize", 20);
        p.addProperty("CategoryGuid", categoryGuid);
        return MOACommonAction.request(p, "WebInfo_GetView_V6");
    }

}
