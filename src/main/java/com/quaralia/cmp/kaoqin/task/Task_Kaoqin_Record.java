/*
 * Fetches the current user's attendance records for one date and turns them into a list of
 * Model_KaoQinRecord. execute sends UserGuid and the date field through the GetKaoQinRecords
 * request, and the result is an empty list unless the reply succeeds.
 */
package com.quaralia.cmp.kaoqin.task;

import com.quaralia.cmp.kaoqin.model.Model_KaoQinRecord;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Task_Kaoqin_Record extends BaseRequestor {

	/**
	 * Sent as the Date parameter, so it must be set before the task runs.
	 */
	public String date;

	@Override
  public Object execute() {
    JsonObject jobInParam = new JsonObject();
    jobInParam.addProperty("UserGuid", MOABaseInfo.getUserGuid());
    jobInParam.addProperty("Date", date);
    JsonObject jx = MOACommonAction.request(jobInParam, "GetKaoQinRecords", MOABaseInfo.getZXJGInterfaceURL());
    boolean status = false;
    if (jx != null) {
      JsonObject returninfo = jx.getAsJsonObject("ReturnInfo");
      JsonObject businessInfo = jx.getAsJsonObject("BusinessInfo");
      String returncode = returninfo.get("Code").getAsString();
      String businesscode = businessInfo.get("Code").getAsString();
      // Records are read only when both the ReturnInfo and BusinessInfo codes are "1"; a null
      // reply leaves status false.
      if ("1".equals(returncode) && "1".equals(businesscode))
        status = true;
      else
        status = false;
    }
    List<Model_KaoQinRecord> kqrecord = new ArrayList<Model_KaoQinRecord>();
    if (status) {
      JsonObject body = jx.getAsJsonObject("UserArea");
      // The KaoQinRecords array is turned back into JSON text so Gson can map it onto the typed
      // list through the TypeToken.
      String kqrecords=body.get("KaoQinRecords").toString();
      Gson gson = new Gson();
      kqrecord = gson.fromJson(kqrecords,
          new TypeToken<List<Model_KaoQinRecord>>() {
          }.getType());
    }
    return kqrecord;
  }

}
