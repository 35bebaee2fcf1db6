/*
 * Uploads a new personal photo: execute sends the config-stored user GUID, picContentType and
 * picContent as PersonalPhoto_Edit_V6 and returns the response of MOACommonAction.request.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAUserSetPhotoTask extends BaseTask  {
    /**
     * Sent as a single string exactly as assigned; nothing here encodes or checks it.
     */
    public String picContent;
    public String  picContentType;//图片类型（例.jpg,bmp,gif等）
    public MOAUserSetPhotoTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("picContentType", picContentType);
        p.addProperty("picContent", picContent);
        return MOACommonAction.request(p, "PersonalPhoto_Edit_V6");
    }
}
