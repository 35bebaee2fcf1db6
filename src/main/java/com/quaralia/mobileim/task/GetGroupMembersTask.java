/*
 * Downloads the members of a single group or room and stores them locally. Callers set groupId and
 * type before the task runs. execute returns true only when the member list was parsed and passed
 * to saveGroupMembers.
 */
package com.quaralia.mobileim.task;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.model.IMGroupMemberModel;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.List;

/**
 * 获取群成员消息
 */
public class GetGroupMembersTask extends BaseTask {
	public GetGroupMembersTask(int taskType, BaseTaskCallBack callBack) {
		super(taskType, callBack);
	}

	public String groupId;
	public String type;

	@Override
	public Object execute() {
		// 加载群成员信息
		String endPoint = MOABaseInfo.getIMWebserviceUrl();
		// Type "1" means a group; any other value, null included, means a room. This one test
		// switches the method, the parameter name and the members element name together.
		String methodName = "1".equals(type) ? "GetGroupMembers"
				: "GetRoomMembers";
		String nameSpace = "urn:OpenApi";
		WebServiceUtilDAL webServiceUtilDAL = new WebServiceUtilDAL(endPoint,
				methodName, nameSpace);
		webServiceUtilDAL.addProperty("key", MOABaseInfo.getIMWebserviceKey());
		webServiceUtilDAL.addProperty("1".equals(type) ? "groupid" : "roomid",
				groupId);
		String response = webServiceUtilDAL.start();
		// The response needs errorcode 0 and the members element matching type; otherwise false is
		// returned and nothing is saved.
		if (response != null && response.contains("errorcode")
				&& "0".equals(StringHelp.getXMLAtt(response, "errorcode"))
				&& response.contains("1".equals(type) ? "groupmembers" : "roommembers")) {
			List<IMGroupMemberModel> modellist = XMLUtil.DomAnalysisCommon(
					StringHelp.getAttOut(response, "1".equals(type) ? "groupmembers" : "roommembers"),
					IMGroupMemberModel.class);
			ImDBFrameUtil.saveGroupMembers(modellist, groupId, type);
			return true;
		}
		return false;
	}
}
