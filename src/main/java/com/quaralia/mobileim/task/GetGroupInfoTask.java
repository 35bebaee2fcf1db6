/*
 * Syncs the current user's groups and multi-person rooms from the IM web service into the local
 * database. execute calls GetGroups and then GetRooms, each with the service key and the stored
 * SequenceId, and saves each parsed list through ImDBFrameUtil. It reports the outcome as a JSON
 * object: BusinessInfo Code "0" with a message when the SequenceId is missing or a call returns
 * null, otherwise Code "1". getNewGroup fetches a single group or room by id and saves it the same
 * way.
 */
package com.quaralia.mobileim.task;

import android.text.TextUtils;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.model.IMRoomInfoModel;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * 获取群组信息和群成员消息
 */
public class GetGroupInfoTask extends BaseTask {

    public GetGroupInfoTask(int taskType, BaseTaskCallBack callBack) {
        super(taskType, callBack);
    }

    @Override
    public Object execute() {
        // The service identifies the user by SequenceId, not by the login id used to name the
        // database.
        String userName = FrmDBService.getConfigValue("MOAConfigKeys_SequenceId");
        if (TextUtils.isEmpty(userName)) {
            // No web call is made on this path; the message in BusinessInfo reaches the callback
            // with Code "0".
            return new JsonParser()
                    .parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"0\",\"Description\":\"SequenceId获取失败,无法同步群组列表!\"}}")
                    .getAsJsonObject();
        }
        // 加载群组列表
        String endPoint = MOABaseInfo.getIMWebserviceUrl();
        String methodName = "GetGroups";
        String nameSpace = "urn:OpenApi";
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(endPoint, methodName, nameSpace);
        webServiceUtilDAL.addProperty("key", MOABaseInfo.getIMWebserviceKey());
        webServiceUtilDAL.addProperty("useridorname", userName);
        String response = webServiceUtilDAL.start();
        // A null response counts as a server failure and ends the task before rooms are requested.
        if (response == null) {
            return new JsonParser()
                    .parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"0\",\"Description\":\"即时通讯服务器异常!\"}}")
                    .getAsJsonObject();

        } else {
            // Groups are replaced only when errorcode is 0 and a groups element is present; a
            // nonzero errorcode skips both the delete and the save, and execution still goes on to
            // rooms.
            if (response.contains("errorcode")
                    && "0".equals(StringHelp.getXMLAtt(response, "errorcode"))
                    && response.contains("<groups>")) {
                // Old group rows are deleted first so that groups dropped on the server also
                // disappear locally; the rooms branch below saves without calling a delete first.
                ImDBFrameUtil.delGroups();
                List<IMGroupInfoModel> models = XMLUtil.DomAnalysisCommon(
                        StringHelp.getAttOut(response, "groups"), IMGroupInfoModel.class);
                ImDBFrameUtil.saveGroups(models);
            }
        }
        // 加载多人会话列表
        methodName = "GetRooms";
        // A new call object is built for the second method, reusing the same endpoint, namespace
        // and key.
        webServiceUtilDAL = new WebServiceUtilDAL(endPoint, methodName, nameSpace);
        webServiceUtilDAL.addProperty("key", MOABaseInfo.getIMWebserviceKey());
        webServiceUtilDAL.addProperty("useridorname", userName);
        response = webServiceUtilDAL.start();
        // Returning failure here leaves the groups saved above in place.
        if (response == null) {
            return new JsonParser()
                    .parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"0\",\"Description\":\"即时通讯服务器异常!\"}}")
                    .getAsJsonObject();

        } else {
            if (response.contains("errorcode")
                    && "0".equals(StringHelp.getXMLAtt(response, "errorcode"))
                    && response.contains("<rooms>")) {
                List<IMRoomInfoModel> rooms = XMLUtil.DomAnalysisCommon(
                        StringHelp.getAttOut(response, "rooms"), IMRoomInfoModel.class);
                ImDBFrameUtil.saveRooms(rooms);
            }
        }
        // This is also reached when either response had a nonzero errorcode, so Code "1" only
        // means neither call returned null.
        return new JsonParser()
                .parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"1\",\"Description\":\"\"}}")
                .getAsJsonObject();
    }

    /**
     * 加载指定群组或者多人会话数据
     * 
     * @param groupid
     * @param type
     */
    public static void getNewGroup(String groupid, String type) {
        String endPoint = MOABaseInfo.getIMWebserviceUrl();
        // Type "1" selects the group method and the groupid parameter; any other value, null
        // included, selects the room ones.
        String methodName = "1".equals(type) ? "GetGroup" : "GetRoom";
        String nameSpace = "urn:OpenApi";
        WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(endPoint, methodName, nameSpace);
        webServiceUtilDAL.addProperty("key", MOABaseInfo.getIMWebserviceKey());
        webServiceUtilDAL.addProperty("1".equals(type) ? "groupid" : "roomid", groupid);
        String response = webServiceUtilDAL.start();
        // A null response or a missing or nonzero errorcode is ignored without notice, and nothing
        // is saved.
        if (response != null && response.contains("errorcode")
                && "0".equals(StringHelp.getXMLAtt(response, "errorcode"))) {
            // The response body, minus the exact text <errorcode>0</errorcode>, is wrapped in item
            // so the single record parses like one list entry; for example
            // <errorcode>0</errorcode><a>x</a> becomes <item><a>x</a></item>.
            response = "<item>"
                    + StringHelp.getAttOut(response, "response").replace(
                            "<errorcode>0</errorcode>", "") + "</item>";
            if ("1".equals(type)) {
                List<IMGroupInfoModel> models = XMLUtil.DomAnalysisCommon(response,
                        IMGroupInfoModel.class);
                ImDBFrameUtil.saveGroups(models);
            } else {
                List<IMRoomInfoModel> rooms = XMLUtil.DomAnalysisCommon(response,
                        IMRoomInfoModel.class);
                ImDBFrameUtil.saveRooms(rooms);
            }
        }
    }

}
