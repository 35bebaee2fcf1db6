/*
 * Fetches user counters and system alert messages from the server and caches the counts for badge
 * display. The get methods start background tasks whose results go to the activity or fragment
 * given to the constructor, which tells them apart by the task-id constants. The set and parse
 * methods then take those JSON replies and write counts into the FrmDBService config; for system
 * alerts they also refresh the main tab bar badge. getUserInfo also starts the alert-count task,
 * so one call yields two separate callbacks.
 */
package com.quaralia.mobileoa.action;

import android.app.Fragment;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.task.MOAOnlineMessage_GetSysAlertMessageListTask;
import com.quaralia.mobileoa.task.MOAOnlineMessage_GetSysAlertNumTask;
import com.quaralia.mobileoa.task.MOAOnlineMessage_NoRemindTask;
import com.quaralia.mobileoa.task.MOAUser_GetInfoTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Android通知信息页面Action
 */
public class MOANotificationAction extends MOABaseAction {

	public static final String Notificaton_First_Guid = "Notificaton_First_Guid";

	/**
	 * Ids run consecutively from 0x30000. The list task and its badge-refresh variant share one
	 * task class but reach the callback under different ids.
	 */
	public final static int MOAUser_GetInfoTaskID = 0x30000;// 获取个人信息
	public final static int MOAGetSysAlertNumTaskID = MOAUser_GetInfoTaskID + 1;// 获取系统提醒数量
	public final static int MOAGetSysAlertMessageListTaskID = MOAUser_GetInfoTaskID + 2;// 获取系统提醒列表
	public final static int MOAOnlineMessage_NoRemindTaskID = MOAUser_GetInfoTaskID + 3;// 邮件反馈消息标记为不提醒
	public final static int MOAGetSysAlertMessageListUpdateTaskID = MOAUser_GetInfoTaskID + 4;// 获取系统提醒列表

	BaseTask.BaseTaskCallBack callBack;

	/**
	 * * @param activity
	 */
	public MOANotificationAction(MOABaseActivity activity) {
		super(activity);
		callBack = (BaseTask.BaseTaskCallBack) activity;
	}

	/**
	 * The fragment receives the callbacks while the base action gets the host activity, so the
	 * fragment must already be attached and its activity must be a MOABaseActivity.
	 */
	public MOANotificationAction(Fragment fragment) {
		super((MOABaseActivity) fragment.getActivity());
		callBack = (BaseTask.BaseTaskCallBack) fragment;
	}

	/**
	 * 获取userInfo任务
	 */
	public void getUserInfo() {
        MOAUser_GetInfoTask task = new MOAUser_GetInfoTask(MOAUser_GetInfoTaskID, callBack);
        task.dpid = "";
        task.dyid = "";
        task.jbid = "";
        task.start();

        getAlertMsgNum();
	}

    /**
     * 获取系统提醒消息数量
     */
	public void getAlertMsgNum() {
		MOAOnlineMessage_GetSysAlertNumTask task = new MOAOnlineMessage_GetSysAlertNumTask(MOAGetSysAlertNumTaskID,
				callBack);
		task.start();
	}

    /**
     * 设置获取用户信息
     * @param obj
     */
    public void setUserInfo(final JsonObject obj)
    {
        JsonObject userarea = obj.getAsJsonObject("UserArea");
        // Missing counters stay "0". A count of three or more characters is capped to "99", e.g.
        // "150" becomes "99", while "99" and "7" are kept.
        String todoCount = "0";
        String mailCount = "0";
        if(userarea.get("NewWaitHandleCount") != null)
        {
            todoCount = userarea.get("NewWaitHandleCount").getAsString();
        }
        if(userarea.get("NewMailsCount") != null)
        {
            mailCount = userarea.get("NewMailsCount").getAsString();
        }
        if((todoCount != null)&&(todoCount.length()>=3)) {
            todoCount = "99";
        }
        if((mailCount != null)&&(mailCount.length()>=3)) {
            mailCount = "99";
        }
        //缓存
        FrmDBService.setConfigValue("com.quaralia.mobileoa.actys.MOATodoListActivity",todoCount);
        FrmDBService.setConfigValue("com.quaralia.mobileoa.actys.MOAMailListActivity",mailCount);
    }

    /**
     * 设置系统消息数量
     * @param obj
     */
    public void setSysAlertMessageNum(JsonObject obj)
    {
        JsonObject userarea = obj.getAsJsonObject("UserArea");
        JsonObject SysAlertNum = userarea.getAsJsonObject("SysAlertNum");
        // SysAlertNum and SystemMessageNum must be present, or this throws. The count is cached
        // under SYS_ALERT_MESSAGE and passed uncapped to the tab bar through the static
        // FrmMainTabbarFragment.mainTabbarFragment reference, which must be set.
        String SystemMessageNum = SysAlertNum.get("SystemMessageNum").getAsString();
        //缓存
        FrmDBService.setConfigValue("SYS_ALERT_MESSAGE",SystemMessageNum);

        //更新系统提醒小数字
        FrmMainTabbarFragment.mainTabbarFragment.changeTips(0,SystemMessageNum);
    }

    /**
     * 获取系统提醒消息列表
     * @param PageSize
     * @param CurrentPageIndex
     */
	public void getAlertMsgList(String PageSize, String CurrentPageIndex) {
		MOAOnlineMessage_GetSysAlertMessageListTask task = new MOAOnlineMessage_GetSysAlertMessageListTask(
				MOAGetSysAlertMessageListTaskID, callBack);
		task.PageSize = PageSize;
		task.CurrentPageIndex = CurrentPageIndex;
		task.start();
	}

    /**
     * 获取系统提醒消息列表（更新系统提醒小数字使用）
     */
    public void getAlertMsgListUpdate() {
        MOAOnlineMessage_GetSysAlertMessageListTask task = new MOAOnlineMessage_GetSysAlertMessageListTask(
                MOAGetSysAlertMessageListUpdateTaskID, callBack);
        // Requests only page 1 with one item, under its own task id, so the callback can handle
        // the reply apart from getAlertMsgList replies.
        task.PageSize = "1";
        task.CurrentPageIndex = "1";
        task.start();
    }

	/**
	 * 在线消息标记为不提醒
	 */
	public void noRemindMialFeedMsg(String[] msgGuids) {
		MOAOnlineMessage_NoRemindTask task = new MOAOnlineMessage_NoRemindTask(MOAOnlineMessage_NoRemindTaskID,
				callBack);
		task.msgGuids = msgGuids;
		task.start();
	}

	/**
	 * 获取System-Message字典
	 * 
	 * @param obj
	 */
	public ArrayList<MOAMessageInfoModel> getAlertMsgDic(JsonObject obj) {
		JsonObject userarea;
		ArrayList<MOAMessageInfoModel> todoDic = new ArrayList<MOAMessageInfoModel>();
		try {
			userarea = obj.get("UserArea").getAsJsonObject();

			JsonObject sysMsg = userarea.getAsJsonObject("SystemMessage");
			// InfoList is converted only when it is a JsonArray, and any other element type leaves
			// the list empty. A missing InfoList or SystemMessage causes a null dereference, which
			// the catch logs before the empty list is returned.
			Class typeClass = sysMsg.get("InfoList").getClass();
			if (JsonArray.class == typeClass) {
				JsonArray sysMsgList = sysMsg.getAsJsonArray("InfoList");
				todoDic = JsonUtil.DocumentJson(sysMsgList, MOAMessageInfoModel.class, "Info");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.Log2Storage("getAlertMsgDic_InfoList is Null exceeption msg=" + e.getMessage());
		}
		return todoDic;
	}
}
