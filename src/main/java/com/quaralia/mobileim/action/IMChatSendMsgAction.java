/*
 * Turns chat messages and login or logout requests into JSON text and publishes it asynchronously
 * over MQTT on the EpointMsgServerTopic topic. Progress is reported back to screens through
 * broadcasts that all use the UIDataReceiver.ActionName action. sendChatMsg picks a format-string
 * template by message kind and chat type. When the client is not connected or publishing throws,
 * it marks the message unsent in the local database and broadcasts that state. Receivers tell the
 * broadcasts apart only by their extra keys, so each send2Activity and send2ActivityUI overload
 * uses its own key set, and transContent derives the file name that file, image and super-text
 * messages carry.
 */
package com.quaralia.mobileim.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mqtt.EpointMqttController;
import com.quaralia.mqtt.EpointPublichMessageModel;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

/**
 * 即时通讯发送消息的方法类
 * 
 */
public class IMChatSendMsgAction {

    /**
     * Templates are filled by String.format in the order of their %s slots, and each value lands
     * between quotes as is, so message content is JSON-escaped in sendChatMsg before formatting.
     */
    private String jsonString1 = "{\"chat\":{\"sendmessage\":{\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";

    private String jsonString2 = "{\"filetrans\":{\"sendfile\":{\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";

    private String jsonString3 = "{\"chat\":{\"uploadsuperobject\":{\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";

    // 群组聊天发消息
    private String jsonString4 = "{\"groupchat\":{\"sendmessage\":{\"groupid\":\"%s\",\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";

    // 组群共享文件
    private String jsonString5 = "{\"groupsharefiles\":{\"uploadfile\":{\"groupid\":\"%s\",\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"memberid\":\"%s\",\"uploadtime\":\"%s\"}}}";

    // 传超文本
    private String jsonString6 = "{\"groupchat\":{\"uploadsuperobject\":{\"groupid\":\"%s\",\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";

    // 应用群聊天发消息
    private String jsonString7 = "{\"roomchat\":{\"sendmessage\":{\"roomid\":\"%s\",\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";
    // 应用群共享文件
    private String jsonString8 = "{\"roomsharefiles\":{\"uploadfile\":{\"roomid\":\"%s\",\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"memberid\":\"%s\",\"uploadtime\":\"%s\"}}}";
    // 应用群传超文本
    private String jsonString9 = "{\"roomchat\":{\"uploadsuperobject\":{\"roomid\":\"%s\",\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";

    // 注销
    private String jsonString10 = "{\"users\":{\"logout\":{\"userid\":\"%s\",\"logintype\":\"2\",\"sendtime\":\"\"}}}";
    // 登录
    private String jsonString11 = "{\"users\":{\"login\":{\"userid\":\"%s\",\"logintype\":\"2\"}}}";

    /**
     * Context through which every broadcast of this class is sent.
     */
    private Context context;

    public IMChatSendMsgAction(Context ct) {
        this.context = ct;
    }

    /**
     * status selects the kind: 0 text, 1 image, 2 file, 3 super-text. ms.chattype "1" selects the
     * group templates, "2" the room ones, and any other value, null included, the one-to-one ones.
     */
    public void sendChatMsg(IMChatMsgModel ms, int status) {

        EpointMqttController controller = null;
        try {
            // If fetching the controller throws, controller stays null and the message takes the
            // unsent path below.
            controller = FrmMqttService.getEpointMqttController();

        } catch (MqttException e1) {
            e1.printStackTrace();
        }

        if (!FrmMqttService.isConncet() || controller == null) {
            // 未链接服务器没有发送
            ms.issend = "0";
            ImDBFrameUtil.updateSendState(ms.issend, ms.msgid);
            send2ActivityUI(ms.sender_userid, ms.issend, ms.msgid);
            return;
        }

        String formatStr = "";
        String chatType = ms.chattype;
        switch (status) {

        // 文本
            case 0:
                // 文本按JSON字符串转义（引号、反斜杠、换行等）
                String text = JSONObject.quote(ms.content);
                // JSONObject.quote adds surrounding quotes that the template already has, so they
                // are cut off; for He said "hi" the result is He said \"hi\".
                text = text.substring(1, text.length() - 1);
                if ("1".equals(chatType)) {
                    // Group and room templates take the receiver id first, as the group or room
                    // id, while the one-to-one template takes the message id first.
                    formatStr = String.format(jsonString4, ms.receiver_userid, ms.msgid, text,
                            ms.sender_userid, ms.sendtime);
                }
                else if ("2".equals(chatType)) {
                    formatStr = String.format(jsonString7, ms.receiver_userid, ms.msgid, text,
                            ms.sender_userid, ms.sendtime);
                }
                else {
                    formatStr = String.format(jsonString1, ms.msgid, text, ms.sender_userid, ms.receiver_userid,
                            ms.sendtime);
                }
                break;

            // 图片
            case 1:
                // The bare file name from transContent is wrapped in the image protocol markers
                // before escaping.
                String content_img = IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE + transContent(ms)
                        + IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE_;
                content_img = JSONObject.quote(content_img);
                content_img = content_img.substring(1, content_img.length() - 1);

                if ("1".equals(chatType)) {
                    formatStr = String.format(jsonString4, ms.receiver_userid, ms.msgid, content_img,
                            ms.sender_userid, ms.sendtime);
                }
                else if ("2".equals(chatType)) {
                    formatStr = String.format(jsonString7, ms.receiver_userid, ms.msgid, content_img,
                            ms.sender_userid, ms.sendtime);
                }
                else {
                    formatStr = String.format(jsonString1, ms.msgid, content_img, ms.sender_userid, ms.receiver_userid,
                            ms.sendtime);
                }
                break;

            // 文件，有时长时把时长拼进文件名
            case 2:

                String filePath = transContent(ms);
                // Keeps only the last path segment; with duration "12", voice.amr becomes
                // voice_12.amr. A duration needs a dot in the name, because lastIndexOf would
                // return -1 and substring would then throw.
                String bb = filePath.substring(filePath.lastIndexOf("/") + 1);

                if (!TextUtils.isEmpty(ms.duration)) {
                    bb = bb.substring(0, bb.lastIndexOf(".")) + "_" + ms.duration
                            + bb.substring(bb.lastIndexOf("."));
                }

                // Content must have a "]" before its last "["; the text between them, for example
                // the path in [a]/d/x.txt[b], is replaced by the new name everywhere it occurs.
                String content_file = ms.content.replace(
                        ms.content.substring(ms.content.indexOf("]") + 1, ms.content.lastIndexOf("[")), bb);
                content_file = JSONObject.quote(content_file);
                content_file = content_file.substring(1, content_file.length() - 1);
                if ("1".equals(chatType)) {
                    // File templates also carry ms.filesize; in the group and room ones the sender
                    // fills the memberid slot and sendtime fills the uploadtime slot.
                    formatStr = String.format(jsonString5, ms.receiver_userid, ms.msgid, content_file, ms.filesize,
                            ms.sender_userid, ms.sendtime);
                }
                else if ("2".equals(chatType)) {
                    formatStr = String.format(jsonString8, ms.receiver_userid, ms.msgid, content_file, ms.filesize,
                            ms.sender_userid, ms.sendtime);
                }
                else {
                    formatStr = String.format(jsonString2, ms.msgid, content_file, ms.filesize, ms.sender_userid,
                            ms.receiver_userid, ms.sendtime);
                }
                break;

            // 超文本
            case 3:
                // Same bracket replacement as the file case, but with the transContent name and no
                // duration.
                String content_file3 = ms.content.replace(
                        ms.content.substring(ms.content.indexOf("]") + 1, ms.content.lastIndexOf("[")),
                        transContent(ms));
                content_file3 = JSONObject.quote(content_file3);
                content_file3 = content_file3.substring(1, content_file3.length() - 1);
                if ("1".equals(chatType)) {
                    formatStr = String.format(jsonString6, ms.receiver_userid, ms.msgid, content_file3,
                            ms.sender_userid, ms.sendtime);
                }
                else if ("2".equals(chatType)) {
                    formatStr = String.format(jsonString9, ms.receiver_userid, ms.msgid, content_file3,
                            ms.sender_userid, ms.sendtime);
                }
                else {
                    formatStr = String.format(jsonString3, ms.msgid, content_file3, ms.sender_userid, ms.receiver_userid,
                            ms.sendtime);
                }
                break;

            default:
                break;
        }

        try {
            // Publishing is asynchronous, so only exceptions thrown while starting it mark the
            // message unsent here; success is not recorded in this method.
            EpointPublichMessageModel message = new EpointPublichMessageModel("EpointMsgServerTopic", formatStr);
            controller.publicMessageAsy(message);
        }
        catch (Exception e) {
            e.printStackTrace();
            ms.issend = "0";
            ImDBFrameUtil.updateSendState(ms.issend, ms.msgid);
            send2ActivityUI(ms.sender_userid, ms.issend, ms.msgid);
        }
    }

    /***
     * 注销登录的方法
     */
    public void sendLogoutMsg() {
        // Notifications are cleared even when no sequence id is stored, in which case nothing is
        // published.
        IMChatAction.cancelNotify(null, null, context);// 清除推送消息
        String sid = FrmDBService.getConfigValue("MOAConfigKeys_SequenceId");
        if (!TextUtils.isEmpty(sid)) {
            String formatStr = "";
            formatStr = String.format(jsonString10, sid);
            try {
                EpointPublichMessageModel message = new EpointPublichMessageModel("EpointMsgServerTopic", formatStr);
                // Any failure, including one from fetching the controller, is only printed.
                FrmMqttService.getEpointMqttController().publicMessageAsy(message);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 登录的方法
     */
    public void sendLoginMsg() {
        String sid = MOABaseInfo.getUserSequenceId();
        // Same body as jsonString11, built by concatenation around the current user sequence id.
        String formatStr = "{\"users\":{\"login\":{\"userid\":\"" + sid + "\",\"logintype\":\"2\"}}}";
        try {
            EpointPublichMessageModel message = new EpointPublichMessageModel("EpointMsgServerTopic", formatStr);
            FrmMqttService.getEpointMqttController().publicMessageAsy(message);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向发送中心发送广播
     */
    public void send2Activity(String sendid, String issend) {
        String senda = "";

        // issend "0" is stored and broadcast as "2"; every other value, null included, becomes
        // "0".
        if ("0".equals(issend)) {
            senda = "2";
        }
        else {
            senda = "0";
        }

        ImDBFrameUtil.updateSendState(senda, sendid);

        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ActionName);
        intent.putExtra("msgId", sendid);
        intent.putExtra("sendState", senda);
        context.sendBroadcast(intent);// 发送广播
    }

    /**
     * 向发送中心发送广播
     */
    public void send2Activity(int progress, String id) {

        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ActionName);
        // The progress goes under the key "id" and the id under "path"; receivers must read these
        // keys as they stand.
        intent.putExtra("id", progress);
        intent.putExtra("path", id);
        context.sendBroadcast(intent);// 发送广播
    }

    /**
     * 向发送中心注销登录成功
     * 
     * @param arg1
     */
    public void send2Activity(String arg1) {
        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ActionName);
        intent.putExtra("LOGIN_STATE", arg1);
        context.sendBroadcast(intent);// 发送广播
    }

    /**
     * 向发送中心发送修改连接状态广播
     */
    public void send2Activity(boolean isConnetcion) {

        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ActionName);
        // "02" means connected and "01" means not connected.
        String mqttstate = isConnetcion ? "02" : "01";
        intent.putExtra("MQTTSTATE", mqttstate);// 连接状态
        context.sendBroadcast(intent);// 发送广播
    }

    /**
     * 群组更新 修改状态
     */
    public void send2Activity(String groupid, String statusx, String tp) {
        // The name is read before the group is deleted, so the broadcast can still carry it.
        String groupname = ImDBFrameUtil.getNameByGuid(groupid, tp);
        ImDBFrameUtil.delGroups(groupid, tp);
        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ActionName);
        intent.putExtra("NOTIFI_REFLAG", statusx);
        intent.putExtra("groupid", groupid);
        intent.putExtra("groupname", groupname);
        intent.putExtra("type", tp);
        context.sendBroadcast(intent);// 发送广播
    }

    /**
     * 向页面发送数据
     */
    public void send2ActivityUI(String fromUserid, String sendState, String msgId) {

        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ActionName);
        // Unlike send2Activity(String, String), this overload neither maps the state nor writes it
        // to the database.
        intent.putExtra("sendState", sendState);
        intent.putExtra("fromSequenceId", fromUserid);
        intent.putExtra("msgId", msgId);
        context.sendBroadcast(intent);
    }

    /**
     * 向页面发送文件传输进度条数据
     */
    public void send2ActivityUI(String percent, String msgid) {

        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ActionName);
        intent.putExtra("percent", percent);
        intent.putExtra("msgId", msgid);
        context.sendBroadcast(intent);
    }

    /**
     * 向发送中心发送广播
     * 
     * @param ms
     */
    public void send2ActivityUI(IMChatMsgModel ms) {

        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ActionName);
        intent.putExtra("entity", ms);
        context.sendBroadcast(intent);// 发送广播
    }

    // 进行转换 给我们自己的群文件共享发消息
    public String transContent(IMChatMsgModel ms) {
        // Strips all eight protocol markers, leaving a path such as /sd/pic.jpg.
        String content = ms.content.replace(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE, "")
                .replace(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE_, "")
                .replace(IM_CONSTANT.JESONPRO.PROTOCOL_RECORD, "")
                .replace(IM_CONSTANT.JESONPRO.PROTOCOL_RECORD_, "")
                .replace(IM_CONSTANT.JESONPRO.PROTOCOL_FILE, "")
                .replace(IM_CONSTANT.JESONPRO.PROTOCOL_FILE_, "")
                .replace(IM_CONSTANT.JESONPRO.PROTOCOL_GROUP_FILE, "")
                .replace(IM_CONSTANT.JESONPRO.PROTOCOL_GROUP_FILE_, "");

        String filename = content.substring(content.lastIndexOf("/") + 1);
        // With no dot, the whole name is the base and the extension is empty.
        int dot = filename.lastIndexOf(".") < 0 ? filename.length() : filename.lastIndexOf(".");
        String filen = filename.substring(0, dot);

        String file = "";
        // For msgtype "0" the message id, with its hyphens removed, is appended: msgid ab-cd turns
        // pic.jpg into pic-abcd.jpg and readme into readme-abcd. Other types keep the plain name.
        if ("0".equals(ms.msgtype)) {// 单人
            String msgid = ms.msgid;
            msgid = msgid.replace("-", "");
            file = filen + "-" + msgid + filename.substring(dot);
        }
        else {
            file = filen + filename.substring(dot);
        }

        return file;

    }
}
