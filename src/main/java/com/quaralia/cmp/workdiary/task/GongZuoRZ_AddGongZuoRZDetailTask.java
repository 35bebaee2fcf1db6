/*
 * Saves a work diary entry by copying fifteen values from params, each under its own key name,
 * into a WebServiceUtilDAL request for the method in methodName and returning the start() result.
 * The fields match the overtime task, except that IsExtraWork is absent here.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--工作界面 编辑、新建 提交信息
 *
 */
public class GongZuoRZ_AddGongZuoRZDetailTask extends BaseRequestor {
    public Map<String, Object> params;

    @Override
    public Object execute() {
        // Every key must be present, including ExtraWorkSJ and ParentRowGuid; a missing one makes
        // get return null, and toString throws a NullPointerException before any request is built.
        String ContentType = params.get("ContentType").toString();
        String GZDWorkType = params.get("GZDWorkType").toString();
        String ProjectGuid = params.get("ProjectGuid").toString();
        String XiangMuMC = params.get("XiangMuMC").toString();
        String MissionGuid = params.get("MissionGuid").toString();
        String MissionName = params.get("MissionName").toString();
        String GongZuoSJ = params.get("GongZuoSJ").toString();
        String ExtraWorkSJ = params.get("ExtraWorkSJ").toString();
        String CompletePercent = params.get("CompletePercent").toString();
        // IsPrivateWork and CompletePercent are sent as their toString text, so a percent stored
        // as Integer 80 goes out as "80", with no range check here.
        String IsPrivateWork = params.get("IsPrivateWork").toString();
        String GongZuoNR = params.get("GongZuoNR").toString();
        String UserGuid = params.get("UserGuid").toString();
        String UserName = params.get("UserName").toString();
        String ParentRowGuid = params.get("ParentRowGuid").toString();
        String RZDate = params.get("RZDate").toString();

        // The remote method differs from the overtime task's, and that is what separates the two
        // kinds of entry here.
        String methodName = "GongZuoRZ_AddGongZuoRZDetail";
        String url = CMPKaoqinAction.getWebserviceUrl();
        String namespace = params.get("namespace").toString();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(url,
                methodName, namespace);
        // Properties are added in the order they were read, the same order the overtime task uses.
        webServiceUtilDAL.addProperty("ContentType", ContentType);
        webServiceUtilDAL.addProperty("GZDWorkType", GZDWorkType);
        webServiceUtilDAL.addProperty("ProjectGuid", ProjectGuid);
        webServiceUtilDAL.addProperty("XiangMuMC", XiangMuMC);
        webServiceUtilDAL.addProperty("MissionGuid", MissionGuid);
        webServiceUtilDAL.addProperty("MissionName", MissionName);
        webServiceUtilDAL.addProperty("GongZuoSJ", GongZuoSJ);
        webServiceUtilDAL.addProperty("ExtraWorkSJ", ExtraWorkSJ);
        webServiceUtilDAL.addProperty("CompletePercent", CompletePercent);
        webServiceUtilDAL.addProperty("IsPrivateWork", IsPrivateWork);
        webServiceUtilDAL.addProperty("GongZuoNR", GongZuoNR);
        webServiceUtilDAL.addProperty("UserGuid", UserGuid);
        webServiceUtilDAL.addProperty("UserName", UserName);
        webServiceUtilDAL.addProperty("ParentRowGuid", ParentRowGuid);
        webServiceUtilDAL.addProperty("RZDate", RZDate);
        return webServiceUtilDAL.start();
    }

}
