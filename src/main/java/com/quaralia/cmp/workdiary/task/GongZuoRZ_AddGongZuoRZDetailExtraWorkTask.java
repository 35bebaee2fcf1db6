/*
 * Saves an overtime diary entry: sixteen values from params are copied under their own names into
 * a WebServiceUtilDAL request for the remote method in methodName, and the result of start() is
 * returned. It reads the same fifteen fields as the work-entry task and adds IsExtraWork; apart
 * from that, the two differ only in the method name they call.
 */
package com.quaralia.cmp.workdiary.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.Map;

/**
 * 考勤作息--加班界面 编辑、新建 提交信息
 *
 */
public class GongZuoRZ_AddGongZuoRZDetailExtraWorkTask extends BaseRequestor {
    public Map<String, Object> params;

    @Override
    public Object execute() {
        String ContentType = params.get("ContentType").toString();
        String GZDWorkType = params.get("GZDWorkType").toString();
        String ProjectGuid = params.get("ProjectGuid").toString();
        String XiangMuMC = params.get("XiangMuMC").toString();
        String MissionGuid = params.get("MissionGuid").toString();
        String MissionName = params.get("MissionName").toString();
        String GongZuoSJ = params.get("GongZuoSJ").toString();
        // Both GongZuoSJ and ExtraWorkSJ are required keys here, even though each is sent as plain
        // text; neither is parsed, so their format is whatever the caller stored.
        String ExtraWorkSJ = params.get("ExtraWorkSJ").toString();
        String CompletePercent = params.get("CompletePercent").toString();
        String IsPrivateWork = params.get("IsPrivateWork").toString();
        String GongZuoNR = params.get("GongZuoNR").toString();
        String UserGuid = params.get("UserGuid").toString();
        String UserName = params.get("UserName").toString();
        String ParentRowGuid = params.get("ParentRowGuid").toString();
        String RZDate = params.get("RZDate").toString();
        // IsExtraWork is the one field the work-entry task does not send; it is passed as its
        // toString text, with no check on its value.
        String IsExtraWork = params.get("IsExtraWork").toString();

        // methodName alone selects the remote operation; the property list below must stay in step
        // with what that method accepts.
        String methodName = "AddGongZuoRZDetail_ExtraWork";
        String url = CMPKaoqinAction.getWebserviceUrl();
        String namespace = params.get("namespace").toString();
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(url,
                methodName, namespace);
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
        webServiceUtilDAL.addProperty("IsExtraWork", IsExtraWork);
        return webServiceUtilDAL.start();
    }

}
