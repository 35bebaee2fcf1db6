/*
 * Holds the MQTT topic names, the config-store keys, the UI event codes and the inline content
 * markers that the IM action classes share.
 */
package com.quaralia.mobileim.action;

public class IM_CONSTANT
{

    /**
     * dealArrivedMsg handles only this topic; the send success and fail handlers match SEND_TOPIC.
     */
    public static final String RECEIVE_TOPIC = "EpointMsgClientTopic";

    public static final String SEND_TOPIC = "EpointMsgServerTopic";

    public static final String MQTTSTATE = "MQTTSTATE";
    
    /**
     * Key for the stored server time, which incoming sendtime values are compared against to tell
     * new messages from history.
     */
    public static final String IM_Server_TIME = "IM_Server_TIME";
    
    public static final String APP_STATE = "APP_STATE";
    
    public static final String LOGIN_STATE = "LOGIN_STATE";

    /**
     * 消息推送强行关闭后再次打开标记
     */
    public static final String NOTIFI_REFLAG = "NOTIFI_REFLAG";

    /**
     * 连接丢失
     */
    public static final String MQTTSTATE_CONNECTLOST = "01";

    /**
     * 连接成功
     */
    public static final String MQTTSTATE_CONNECTSUCCESS = "02";

    /**
     * 群或聊天室被删除
     */
    public static final String NOTIFI_REFLAG_DELGROUP = "03";

    /**
     * 被踢出群或聊天室
     */
    public static final String NOTIFI_REFLAG_QUITGROUP = "04";
    
    /**
     * Opening and closing markers embedded in message content; getContent searches for
     * PROTOCOL_IMAGE inside the text.
     */
    public static final class JESONPRO
    {
        public static String PROTOCOL_IMAGE = "[Msg_Image]";
        
        public static String PROTOCOL_RECORD = "[Msg_Record]";
        
        public static String PROTOCOL_FILE = "[Msg_File]";

        public static String PROTOCOL_GROUP_FILE = "[Msg_ShareFile]";
        
        public static String PROTOCOL_IMAGE_ = "[/Msg_Image]";
        
        public static String PROTOCOL_RECORD_ = "[/Msg_Record]";
        
        public static String PROTOCOL_FILE_ = "[/Msg_File]";

        public static String PROTOCOL_GROUP_FILE_ = "[/Msg_ShareFile]";
    }

}
