/*
 * Handles MQTT events for the chat client: incoming messages, send acknowledgements, send failures
 * and connection changes. dealArrivedMsg sorts each payload by its JSON prefix, then parses,
 * stores, downloads media and tells the UI through IMChatSendMsgAction broadcasts. Incoming chat
 * messages may also raise a status-bar notification, which needNotifi gates and getContent
 * summarises. The config store is shared state: dealSendSuccessMsg writes LOGIN_STATE on a login
 * ack, and dealConnectSuccess reads it to decide whether to log in again. Send outcomes are
 * rebuilt from the echoed JSON by getModelFromString and written back as the message's issend
 * state.
 */
package com.quaralia.mobileim.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.task.GetGroupInfoTask;
import com.quaralia.mobileim.utils.DateUtils;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileim.utils.JsonUtils;
import com.quaralia.mobileoa.action.MOAMessagePushAction;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless: every member is static, and each UI dispatch builds a new IMChatSendMsgAction from
 * the application context.
 */
public class IMDealReceivedMsgAction
{
    
    /**
     * 处理mqtt接收到消息
     * @param topic
     * @param immsg
     */
    public static void dealArrivedMsg(final String topic, final String immsg) {
        // Only the client topic carries inbound traffic; payloads on any other topic are ignored
        // here.
        if (IM_CONSTANT.RECEIVE_TOPIC.equals(topic)) {
            // Each payload gets its own background thread, so database writes and downloads stay
            // off the MQTT callback thread. Two messages that arrive close together are not
            // guaranteed to be handled in arrival order.
            new Thread(new Runnable()
            {
                
                @Override
                public void run() {
                    IMChatSendMsgAction mAction = new IMChatSendMsgAction(AppUtil.getApplicationContext());
                    // Read once per payload; it is used only by the member-removal branch below,
                    // to tell whether the removed member is this stored id.
                    String sequenceid = FrmDBService.getConfigValue("MOAConfigKeys_SequenceId");
                    // 单人消息、文件传输
                    if (immsg.startsWith("{\"chat\":{\"sendmessage\":") || immsg.startsWith("{\"filetrans\"")) {
                        IMChatMsgModel model = JsonUtils.parseChatJson(immsg);
                        if (model == null) {
                            return;
                        }
                        // '转换
                        if (model.content.contains("\'\'")) {
                            // Collapses doubled single quotes into one, so "it''s" is stored and
                            // shown as "it's".
                            model.content = model.content.replace("\'\'", "\'");
                        }
                        // Inbound messages are stored as sent ("1") and not yet shown ("0").
                        model.issend = "1";
                        model.isshow = "0";
                        // 语音消息解析时长
                        if (IMChatAction.isVoiceMSg(model.content)) {
                            String fileName = IMChatAction.getFileNameFromContent(model.content);
                            // Takes the text between the last underscore and the last dot of the
                            // file name, e.g. "rec_12.amr" gives "12". A name without both
                            // characters makes substring throw, which ends this thread.
                            String duration = fileName.substring(fileName.lastIndexOf("_") + 1,
                                    fileName.lastIndexOf("."));
                            model.duration = duration;
                            // Strips the duration suffix from the content, so the stored reference
                            // matches the file name without "_12".
                            model.content = model.content.replace("_" + duration, "");
                        }
                        // 保存消息
                        ImDBFrameUtil.saveImessage(model);
                        // 图片且未下载开始计时
                        if (IMChatAction.hasPic(model.content) && "0".equals(model.msgtype)) {
                            // Starts a 30-second check; if no file state has been recorded by
                            // then, the picture is marked with state "2".
                            picListenerAction(model, 30);
                        }
                        // 语音开始下载
                        else if (IMChatAction.isVoiceMSg(model.content)) {
                            IMChatAction.download(model, AppUtil.getApplicationContext());
                        }
                        // 发送广播
                        mAction.send2ActivityUI(model.sender_userid, null, model.msgid);
                        notifi(model);
                        // Returns so the prefix checks below are not evaluated for a payload that
                        // has already been handled.
                        return;
                    }
                    
                    // 图片上传完成，开始文件下载
                    if (immsg.startsWith("{\"chat\":{\"uploadsuperobject\":")
                            || immsg.startsWith("{\"groupchat\":{\"uploadsuperobject\":")
                            || immsg.startsWith("{\"roomchat\":{\"uploadsuperobject\":")) {
                        // Upload-complete notices carry only the file reference, so the file is
                        // downloaded without saving a new message row.
                        IMChatMsgModel model = JsonUtils.parseImgJson(immsg);
                        IMChatAction.download(model, AppUtil.getApplicationContext());
                        return;
                    }
                    // 登入登出通知
                    if (immsg.startsWith("{\"users\"")) {
                        // Expects sendtime, userid and logintype keys; if sendtime or userid is
                        // missing, the comparisons below receive null.
                        Map<String, String> map = JsonUtils.parseLoginJson(immsg);
                        // Forwarded only when the event's sendtime is later than the stored server
                        // time and the open chat is the one with that user.
                        if (DateUtils.timeLag(map.get("sendtime"),
                                FrmDBService.getConfigValue(IM_CONSTANT.IM_Server_TIME)) > 0
                                && FrmDBService.getConfigValue("IMConfigKeys_IsChatTo")
                                        .equals(map.get("userid"))) {
                            mAction.send2Activity(map.get("logintype"));
                        }
                    }
                    // 群聊、聊天室消息及共享文件
                    else if (immsg.startsWith("{\"groupchat\":{\"sendmessage\":")
                            || immsg.startsWith("{\"groupsharefiles\"") || immsg.startsWith("{\"roomchat\":{\"sendmessage\":")
                            || immsg.startsWith("{\"roomsharefiles\"")) {
                        IMChatMsgModel model = JsonUtils.parseChatJson(immsg);
                        if (model == null) {
                            return;
                        }
                        // 本地没有该群时获取群信息
                        String chattype = model.chattype;
                        // Fetches group or room details when the group isn't stored locally yet,
                        // so notification titles can resolve its name. The message is saved
                        // whether or not that fetch has finished.
                        if (!ImDBFrameUtil.haveGroup(model.receiver_userid, chattype)) {
                            GetGroupInfoTask.getNewGroup(model.receiver_userid, chattype);
                        }
                        // '转换
                        if (model.content.contains("\'\'")) {
                            model.content = model.content.replace("\'\'", "\'");
                        }
                        model.issend = "1";
                        model.isshow = "0";
                        // 语音消息解析时长
                        if (IMChatAction.isVoiceMSg(model.content)) {
                            String fileName = IMChatAction.getFileNameFromContent(model.content);
                            String duration = fileName.substring(fileName.lastIndexOf("_") + 1,
                                    fileName.lastIndexOf("."));
                            model.duration = duration;
                            model.content = model.content.replace("_" + duration, "");
                        }
                        // 保存消息
                        ImDBFrameUtil.saveImessage(model);
                        // 图片且未下载开始倒计时
                        if (IMChatAction.hasPic(model.content) && "0".equals(model.msgtype)) {
                            picListenerAction(model, 30);
                        }
                        // 语音开始下载
                        else if (IMChatAction.isVoiceMSg(model.content)) {
                            IMChatAction.download(model, AppUtil.getApplicationContext());
                        }
                        // 分发UI
                        mAction.send2ActivityUI(model.receiver_userid, null, model.msgid);
                        notifi(model);
                    }
                    // 群成员信息修改通知
                    else if (immsg.startsWith("{\"rooms\"") || immsg.startsWith("{\"groups\"")) {
                        // 1为群，2为房间
                        String chattype = "";
                        if (immsg.startsWith("{\"rooms\"")) {
                            chattype = "2";
                        }
                        else {
                            chattype = "1";
                        }
                        // 退群通知
                        if (immsg.contains("removegroupmember") || immsg.contains("removeroommember")) {
                            // parseDelGroupMember returns a two-element array: the group id at
                            // index 0 and the removed user id at index 1.
                            String[] g = JsonUtils.parseDelGroupMember(immsg);
                            String groupid = g[0];
                            String userid = g[1];
                            // When the stored id itself was removed, the UI is told to leave the
                            // group; otherwise only the local member row is deleted.
                            if (sequenceid.equals(userid)) {
                                mAction.send2Activity(groupid, IM_CONSTANT.NOTIFI_REFLAG_QUITGROUP, chattype);
                            }
                            else {
                                ImDBFrameUtil.delGroupMember(groupid, userid, chattype);
                            }
                        } // 删除群通知
                        else {
                            // Any rooms/groups payload that isn't a member removal is handled as
                            // deletion of the whole group or room.
                            mAction.send2Activity(JsonUtils.parseDelGroup(immsg), IM_CONSTANT.NOTIFI_REFLAG_DELGROUP,
                                    chattype);
                        }
                    }
                }
            }).start();
        }
    }
    
    /**
     * 处理MQTT发送成功消息
     * @param topic
     * @param msg
     */
    public static void dealSendSuccessMsg(String topic, String msg) {
        // Acknowledgements arrive on the server topic, the one this client publishes to.
        if (IM_CONSTANT.SEND_TOPIC.equals(topic)) {
            /**
             * 登入登出处理
             */
            if (msg.startsWith("{\"users\":")) {
                // 如果登入成功，改变登入状态
                if (msg.startsWith("{\"users\":{\"login\"")) {
                    // This flag is what dealConnectSuccess checks before sending another login
                    // message.
                    FrmDBService.setConfigValue(IM_CONSTANT.LOGIN_STATE, "1");
                }
            }
            /**
             * 收到发送成功的消息，更新发送状态并通知界面。
             */
            else {
                // 处理成功消息
                IMChatMsgModel mdl = getModelFromString(msg);
                // 图片消息直接分发给界面
                if (mdl.content.startsWith(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE)
                        && (msg.startsWith("{\"chat\":{\"sendmessage\":")
                                || msg.startsWith("{\"groupchat\":{\"sendmessage\":")
                                || msg.startsWith("{\"roomchat\":{\"sendmessage\":"))) {
                    // Image sendmessage acks pass the whole model to the UI and leave the database
                    // send state unchanged.
                    IMChatSendMsgAction mAction = new IMChatSendMsgAction(AppUtil.getApplicationContext());
                    mAction.send2ActivityUI(mdl);
                }
                else {
                    mdl.issend = "1";
                    ImDBFrameUtil.updateSendState(mdl.issend, mdl.msgid);
                    IMChatSendMsgAction mAction = new IMChatSendMsgAction(AppUtil.getApplicationContext());
                    mAction.send2ActivityUI(mdl.sender_userid, mdl.issend, mdl.msgid);
                }
            }
        }
    }
    
    /**
     * 处理MQTT发送失败消息
     * @param topic
     * @param msg
     */
    public static void dealSendFailMsg(String topic, String msg) {
        // Mirrors dealSendSuccessMsg: it matches the same topic and also ignores login traffic.
        if (IM_CONSTANT.SEND_TOPIC.equals(topic)) {
            // 登入消息不进行处理
            if (msg.startsWith("{\"users\":")) {
                return;
            }
            else {
                IMChatMsgModel mdl = getModelFromString(msg);
                // 图片消息处理
                if (msg.startsWith("{\"chat\":{\"uploadsuperobject\":")
                        || msg.startsWith("{\"groupchat\":{\"uploadsuperobject\":")
                        || msg.startsWith("{\"roomchat\":{\"uploadsuperobject\":")) {
                    // Failed picture uploads get state "2" and other failures get "0", so the UI
                    // can treat the two cases differently.
                    mdl.issend = "2";
                }
                else {
                    mdl.issend = "0";
                }
                ImDBFrameUtil.updateSendState(mdl.issend, mdl.msgid);
                IMChatSendMsgAction mAction = new IMChatSendMsgAction(AppUtil.getApplicationContext());
                mAction.send2ActivityUI(mdl.sender_userid, mdl.issend, mdl.msgid);
            }
        }
    }
    
    /**
     * 连接断开
     *
     * @param arg0
     */
    public static void dealConnectLost(Throwable arg0) {
        // The connection state is pushed to the UI only when needWXX() returns zero or more;
        // otherwise the event is ignored.
        if (MOABaseInfo.needWXX() >= 0) {
            IMChatSendMsgAction mAction = new IMChatSendMsgAction(AppUtil.getApplicationContext());
            mAction.send2Activity(false);
        }
    }
    
    /**
     * 连接成功
     */
    public static void dealConnectSuccess() {
        if (MOABaseInfo.needWXX() >= 0) {
            IMChatSendMsgAction mAction = new IMChatSendMsgAction(AppUtil.getApplicationContext());
            mAction.send2Activity(true);
            // 登入
            if (!"1".equals(FrmDBService.getConfigValue(IM_CONSTANT.LOGIN_STATE))) {
                mAction.sendLoginMsg();
            }
        }
    }
    
    /**
     * Posts one status-bar notification per conversation for a received message, built from the
     * stored push settings, and only when needNotifi agrees.
     */
    private static void notifi(IMChatMsgModel mdl) {
        MOASetMessagePushModel model = MOAMessagePushAction.getMessagePushSet();
        if (needNotifi(model, mdl)) {
            String type = mdl.chattype;
            int notifyId = 1;
            Context context = AppUtil.getApplicationContext();
            Intent intent = new Intent();
            intent.setClass(context, IMChattingActivity.class);
            intent.putExtra("type", type);
            String fromName = "";
            // Chat type "0" is one-to-one, so the title and the chat to open use the sender.
            // Groups and rooms use the group id held in receiver_userid.
            if ("0".equals(type)) {
                fromName = ImDBFrameUtil.getNameByGuid(mdl.sender_userid, type);
                intent.putExtra("fromSequenceId", mdl.sender_userid);
                intent.putExtra("fromName", fromName);
            }
            else {
                fromName = ImDBFrameUtil.getNameByGuid(mdl.receiver_userid, type);
                intent.putExtra("fromSequenceId", mdl.receiver_userid);
                intent.putExtra("fromName", fromName);
            }
            // A unique action makes each Intent differ under filterEquals, so the shared request
            // code 3 does not hand back an older PendingIntent carrying stale extras.
            intent.setAction(System.currentTimeMillis() + "");
            // 标题+内容
            String content = getContent(mdl);
            
            try {
                if ("0".equals(mdl.chattype)) {
                    // The id is the numeric conversation id plus the chat type, e.g. sender "1024"
                    // in chat "0" gives 1024, and room "57" of type "2" gives 59. A later message
                    // from the same conversation replaces the earlier notification.
                    notifyId = Integer.parseInt(mdl.sender_userid);
                }
                else {
                    notifyId = Integer.parseInt(mdl.receiver_userid);
                }
                notifyId += Integer.parseInt(mdl.chattype);
            }
            catch (NumberFormatException e) {
                // On a non-numeric id, notifyId stays 1 (or the bare id if only chattype fails to
                // parse), so such conversations can share one notification slot.
                e.printStackTrace();
            }
            NotificationManager mNotificationManager = (NotificationManager)context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, intent, 0);
            // notification状态栏提示
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true)
                    .setContentTitle(fromName)
                    .setContentIntent(pendingIntent)
                    .setContentText(content)
                    .setTicker(fromName)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.img_icon_chat)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            Notification notification = builder.build();
            // 声音以及震动
            if (model.isSoundEnable() && model.isVibaEnable()) {
                notification.defaults = Notification.DEFAULT_ALL;
            }
            else if (model.isSoundEnable()) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            else if (model.isVibaEnable()) {
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }
            // Assignment, not OR: this replaces every flag the builder set with auto-cancel alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // 聊天通知的id与推送通知的id各用一套（标签区分）
            mNotificationManager.notify("IM", notifyId, notification);
        }
    }
    
    /**
     * Returns true only when push is enabled, the app is in the background or the micro-background
     * setting is on, sendtime is later than the stored server time, and the chat is not the one
     * currently open.
     */
    private static boolean needNotifi(MOASetMessagePushModel model, IMChatMsgModel mdl) {
        String chattype = mdl.chattype;
        String imserverTime = FrmDBService.getConfigValue(IM_CONSTANT.IM_Server_TIME);
        // Any APP_STATE other than "0", including a missing value, counts as background.
        boolean isAppBack = "0".equals(FrmDBService.getConfigValue(IM_CONSTANT.APP_STATE)) ? false : true;
        // 历史消息
        boolean isHposMsg = DateUtils.timeLag(mdl.sendtime, imserverTime) > 0 ? false : true;
        // 好友消息
        boolean isFriendMsg = "0".equals(chattype)
                && FrmDBService.getConfigValue("IMConfigKeys_IsChatTo").equals(mdl.sender_userid) ? true
                        : false;
        // 群聊消息
        boolean isGroupMsg = !"0".equals(chattype)
                && FrmDBService.getConfigValue("IMConfigKeys_IsChatTo")
                        .equals(mdl.receiver_userid + "_" + mdl.chattype) ? true : false;
        
        // 只有当推送打开并且后台or后台活动，并且不是历史消息，不是好友消息，不是群聊
        boolean flag = !(model.isNotifhyEnable() && (model.isMicroBackEnable() || isAppBack) && !isHposMsg
                && !isFriendMsg && !isGroupMsg);
        // flag is the negation of the notify condition, so negating it again returns the condition
        // itself.
        return !flag;
    }
    
    /**
     * Builds the notification body, shortened to about ten characters of text.
     */
    private static String getContent(IMChatMsgModel mdl) {
        String fromContent = mdl.content;
        // msgtype "1" marks file-type content, shown as a voice or file label rather than as text.
        if ("1".equals(mdl.msgtype)) {
            if (IMChatAction.isVoiceMSg(mdl.content)) {
                fromContent = "【语音】";
            }
            else {
                fromContent = "【文件】";
            }
        }
        else if (IMChatAction.hasPic(mdl.content)) {
            int index = mdl.content.indexOf(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE);
            // Keeps at most ten characters: "hello[Msg_Image]..." has index 5 and becomes
            // "hello【图片】...", while a tag found after position 9 becomes the first ten characters
            // plus "...".
            if (index > 9) {
                fromContent = mdl.content.substring(0, 10) + "...";
            }
            else {
                fromContent = mdl.content.substring(0, index) + "【图片】...";
            }
        }
        else {
            // Text of ten characters or fewer passes through unchanged; longer text is cut to ten
            // and followed by "...".
            if (fromContent.length() > 10) {
                fromContent = mdl.content.substring(0, 10) + "...";
            }
        }
        // In groups and rooms the title is the group name, so the sender's name is placed before
        // the body.
        if (!"0".equals(mdl.chattype)) {
            fromContent = ImDBFrameUtil.getNameByGuid(mdl.sender_userid, "0") + "：" + fromContent;
        }
        return fromContent;
    }
    
    /**
     * 定时刷新图片显示
     * @param entity
     * @param delaytime
     */
    private static void picListenerAction(final IMChatMsgModel entity, final int delaytime) {
        // Runs on its own thread and sleeps for delaytime seconds, e.g. 30 gives 30000 ms. It then
        // checks once and does not retry.
        new Thread() {
            
            @Override
            public void run() {
                try {
                    Thread.sleep(delaytime * 1000);
                }
                catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the file-state check below still
                    // runs.
                    e.printStackTrace();
                }
                String fileState = ImDBFrameUtil.getFileState(entity.msgid);
                // An empty state means no download has recorded progress for this msgid, so the
                // picture is marked with state "2".
                if (TextUtils.isEmpty(fileState)) {
                    entity.filestate = "2";
                    int cursor = ImDBFrameUtil.updateFileStateByMsgId(entity.msgid, "2");
                    IMChatSendMsgAction mAction = new IMChatSendMsgAction(AppUtil.getApplicationContext());
                    // Passes the row count returned by the update along with the content, so the
                    // UI can refresh that picture.
                    mAction.send2Activity(cursor, entity.content);
                }
            }
        }.start();
    }
    
    /**
     * Rebuilds a model from a payload shaped {"<chat kind>":{"<action>":{fields}}}. Only the first
     * key is read at each of the two outer levels.
     */
    public static IMChatMsgModel getModelFromString(String messageJson) {
        IMChatMsgModel mdl = new IMChatMsgModel();
        try {
            JSONObject allObj = new JSONObject(messageJson);
            Iterator<String> alliter = allObj.keys();
            if (alliter.hasNext()) {
                String type = alliter.next().toString();
                // The prefix of the outer key sets the chat type, e.g. "groupchat" gives "1",
                // "roomchat" gives "2", and "chat" or anything else gives "0".
                if (type.startsWith("group")) {
                    mdl.chattype = "1";// 群聊
                }
                else if (type.startsWith("room")) {
                    mdl.chattype = "2";// 聊天室
                }
                else {
                    mdl.chattype = "0";// 单人
                }
                // Models rebuilt here carry file state "3" and are marked shown, unlike inbound
                // messages, which are saved with isshow "0".
                mdl.filestate = "3";
                mdl.isshow = "1";
                JSONObject msgObj = allObj.getJSONObject(type);
                Iterator<String> iter = msgObj.keys();
                if (iter.hasNext()) {
                    type = iter.next().toString();
                    JSONObject contentObj = msgObj.getJSONObject(type);
                    Iterator<String> iterSub = contentObj.keys();
                    while (iterSub.hasNext()) {
                        String key = iterSub.next().toString();
                        if (key.equals("id")) {
                            mdl.msgid = contentObj.getString(key);
                        }
                        else if (key.equals("sendtime")) {
                            mdl.sendtime = contentObj.getString(key);
                        }
                        else if (key.equals("sender")) {
                            mdl.sender_userid = contentObj.getString(key);
                        }
                        else if (key.equals("receiver")) {
                            mdl.receiver_userid = contentObj.getString(key);
                        }
                        else if (key.equals("filename")) {
                            // filename, content and superobjectcode all write to content, so
                            // whichever of them the iterator reaches last wins.
                            mdl.content = contentObj.getString(key);
                        }
                        else if (key.equals("content")) {
                            mdl.content = contentObj.getString(key);
                        }
                        else if (key.equals("filesize")) {
                            mdl.filesize = contentObj.getString(key);
                        }
                        else if (key.equals("superobjectcode")) {
                            mdl.content = contentObj.getString(key);
                        }
                        
                        else if (key.equals("groupid")) {
                            // Group and room ids fill receiver_userid, and memberid fills
                            // sender_userid, so upload payloads map onto the same fields as chat
                            // messages.
                            mdl.receiver_userid = contentObj.getString(key);
                        }
                        else if (key.equals("memberid")) {
                            mdl.sender_userid = contentObj.getString(key);
                        }
                        else if (key.equals("uploadtime")) {
                            mdl.sendtime = contentObj.getString(key);
                        }
                        else if (key.equals("roomid")) {
                            mdl.receiver_userid = contentObj.getString(key);
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            // On malformed JSON the partly filled model is still returned, and fields never
            // reached stay null. Callers then read mdl.content or mdl.msgid from it.
            e.printStackTrace();
        }
        return mdl;
    }
}
