/*
 * Removes one attachment from a workflow item: execute sends the config-stored user GUID with
 * MessageItemGuid and MaterialInstanceGuid as Workflow_DeleteAttach_V6 and returns the
 * MOACommonAction.request response.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAWorkflow_DeleteAttachTask extends BaseTask  {

    /**
     * Both GUIDs must be set before execute; they are sent under keys that match the field names.
     */
    public String MessageItemGuid;
    public String MaterialInstanceGuid;

    public MOAWorkflow_DeleteAttachTask(int taskCode, BaseTaskCallBack callBack) {
        super(taskCode, callBack);
    }

    @Override
    public Object execute() {
        JsonObject p = new JsonObject();
        p.addProperty("UserGuid", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
        p.addProperty("MessageItemGuid", MessageItemGuid);
        p.addProperty("MaterialInstanceGuid", MaterialInstanceGuid);
        return MOACommonAction.request(p, "Workflow_DeleteAttach_V6");
    }

}
