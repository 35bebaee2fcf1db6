/*
 * Turns push messages into Android status-bar notifications, following the user's push settings
 * stored in the FrmDBService config. messageArrived reads those settings through getMessagePushSet
 * and drops messages that arrive on another topic, arrive while notifications are off, or are
 * meant for another user. For the rest it pulls fields out of the XML payload, picks the title,
 * icon and target screen by message type, and posts the notification. setSingleItem writes the
 * same settings with the inverted encoding that getMessagePushSet expects, and notification ids
 * come from a static counter shared by every call.
 */
package com.quaralia.mobileoa.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.quaralia.frame.R;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOATodoListActivity;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class MOAMessagePushAction {

    public static final String MessagePushTopic = "EpointAllClientTopic";

    /**
     * Incremented after each posted notification, so every message gets its own id and does not
     * replace the previous one in the status bar.
     */
    private static int MessageID = 0;

    public static void messageArrived(String topicName,String content)
    {
        //获取缓存
        MOASetMessagePushModel messageDateModel = getMessagePushSet();
        if(topicName.equals(MessagePushTopic)&&messageDateModel.isNotifhyEnable())
        {
            //xml解析出来用户guid
            String jyGuid = StringHelp.getXMLInFilterCData(content,"UserGuid");
            // A message addressed to a user guid other than the one held by MOABaseInfo is
            // dropped, so a shared topic only notifies the matching user.
            if(!jyGuid.equals(MOABaseInfo.getUserGuid()))
            {
                return;
            }
            //xml解析出来类型
            String type = StringHelp.getXMLInFilterCData(content, "Type");

            //xml解析出来内容
            String stringContent = StringHelp.getXMLInFilterCData(content,"Content");

            //xml解析出来MessageGuid
            String messageGuid = StringHelp.getXMLInFilterCData(content, "MessageGuid");

            //设置标题
            String title = "新消息";

            Context context = AppUtil.getApplicationContext();
            //设置图标
            int iconId = R.drawable.ico_notification_alert;

            Intent i = new Intent();
            // A unique action per message makes each Intent distinct under Intent.filterEquals.
            // PendingIntent.getActivity, called with the fixed request code 3 and no flags,
            // therefore creates a new PendingIntent instead of reusing an earlier one with stale
            // extras such as MAILGUID.
            i.setAction(System.currentTimeMillis()+"");
            // Type "1" opens the to-do list, while "2" and "3" open the mail detail for
            // MessageGuid with different titles and icons. Any other type keeps the default title
            // and alert icon and sets no target activity.
            if("1".equals(type))
            {
                title = "待办事宜";
                i.setClass(context,MOATodoListActivity.class);
                iconId = R.drawable.ico_notification_todo;
            }
            else if("2".equals(type)||"3".equals(type))
            {
                if("2".equals(type)) {
                    title = "新邮件";
                    iconId = R.drawable.ico_notification_mail;
                }else{
                    title = "邮件反馈";
                    iconId = R.drawable.ico_notification_reply;
                }

                i.setClass(context,MOAMailDetailActivity.class);
                i.putExtra("MAILGUID",messageGuid);
            }

            //消息管理类
            NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 3, i, 0);

            //初始化消息Builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            //构建Notification
            builder.setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(contentIntent)
                    .setContentText(stringContent)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(iconId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            //构建Notification对象
            Notification notification = builder.build();
            //是否有声音和震动
            if(messageDateModel.isSoundEnable()&&messageDateModel.isVibaEnable())
            {
                notification.defaults = Notification.DEFAULT_ALL;
            }
            else if(messageDateModel.isSoundEnable()&&!messageDateModel.isVibaEnable())
            {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            else if(messageDateModel.isVibaEnable()&&!messageDateModel.isSoundEnable())
            {
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }
            //点击一次后自动取消
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            //显示
            notifyManager.notify(MessageID,notification);

            MessageID++;

        }

    }

    public static MOASetMessagePushModel getMessagePushSet(){

        MOASetMessagePushModel messageDateModel = new MOASetMessagePushModel();
        //取得缓存数据
        String messageAllPush = FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY");
        String messageSoundPush = FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_SOUND");
        String messageVibaPush = FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_MESSAGEPUSH_SET_VIBA");
        String messageMicroPush = FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE");

        // Settings are stored inverted: only the string "1" means off, so any other stored value,
        // including an empty one, leaves the option on.
        messageDateModel.setNotifhyEnable(!messageAllPush.equals("1"));
        messageDateModel.setSoundEnable(!messageSoundPush.equals("1"));
        messageDateModel.setVibaEnable(!messageVibaPush.equals("1"));
        messageDateModel.setMicroBackEnable(!messageMicroPush.equals("1"));

        return messageDateModel;
    }

    public static void setSingleItem(String key,boolean value)
    {
        // true is written as "0" and false as "1", the encoding that getMessagePushSet reads back.
        FrmDBService.setConfigValue(key, value?"0":"1");
    }

}
