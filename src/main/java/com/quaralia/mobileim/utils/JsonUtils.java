/*
 * Parses server push strings into IMChatMsgModel objects, a key-value map or plain id strings.
 * Each method picks the message kind by the literal prefix of the raw string (for example
 * {"chat":) rather than by looking up keys, so the top-level key must come first with no leading
 * whitespace. Chat and file parsers set msgtype ("0" conversation, "1" file) and chattype ("0"
 * one-to-one, "1" group, "2" room) and rewrite sendtime as yyyy-MM-dd HH:mm:ss. Failures are
 * printed; the model parsers then return null, the others their empty defaults.
 */
package com.quaralia.mobileim.utils;

import com.quaralia.mobileim.model.IMChatMsgModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils
{
    /**
     * Handles six envelopes (chat, filetrans, groupchat, roomchat, groupsharefiles,
     * roomsharefiles); each descends two levels to the inner object whose fields fill the model.
     */
    public static IMChatMsgModel parseChatJson(String jsonstr)
    {
        IMChatMsgModel ent = new IMChatMsgModel();
        try
        {
            JSONObject object = new JSONObject(jsonstr);
            // The prefix test needs an exact match including quotes, so {"chat" : with a space
            // before the colon falls through every branch.
            if (jsonstr.startsWith("{\"chat\":"))
            {
                object = object.getJSONObject("chat");
                object = object.getJSONObject("sendmessage");
                ent.content = object.getString("content");
                ent.receiver_userid = object.getString("receiver");
                ent.sender_userid = object.getString("sender");
                ent.sendtime = object.getString("sendtime");
                ent.chattype = "0";
                ent.msgtype = "0";// 会话消息
            }
            else if (jsonstr.startsWith("{\"filetrans\":"))
            {
                object = object.getJSONObject("filetrans");
                object = object.getJSONObject("sendfile");
                // For file messages content holds the file name rather than text, and filestate
                // "1" marks the file as one being received.
                ent.content = object.getString("filename");
                ent.receiver_userid = object.getString("receiver");
                ent.filesize = object.getString("filesize");
                ent.sender_userid = object.getString("sender");
                ent.sendtime = object.getString("sendtime");
                
                ent.filestate = "1";// 文件状态，接收
                ent.msgtype = "1";// 文件消息
                ent.chattype = "0";
            }
            else if (jsonstr.startsWith("{\"groupchat\":"))
            {
                object = object.getJSONObject("groupchat");
                object = object.getJSONObject("sendmessage");
                ent.content = object.getString("content");
                // For group and room messages receiver_userid holds the group id or room id, not a
                // user id.
                ent.receiver_userid = object.getString("groupid");
                ent.sender_userid = object.getString("sender");
                ent.sendtime = object.getString("sendtime");
                ent.msgtype = "0";// 会话消息
                ent.chattype = "1";// 群聊
            }
            else if (jsonstr.startsWith("{\"roomchat\":"))
            {
                object = object.getJSONObject("roomchat");
                object = object.getJSONObject("sendmessage");
                ent.content = object.getString("content");
                ent.receiver_userid = object.getString("roomid");
                ent.sender_userid = object.getString("sender");
                ent.sendtime = object.getString("sendtime");
                ent.msgtype = "0";// 会话消息
                ent.chattype = "2";// 群组
            }
            else if (jsonstr.startsWith("{\"groupsharefiles\":"))
            {
                object = object.getJSONObject("groupsharefiles");
                object = object.getJSONObject("uploadfile");
                ent.content = object.getString("filename");
                ent.receiver_userid = object.getString("groupid");
                ent.filesize = object.getString("filesize");
                // Shared files name the sender memberid and the time uploadtime, unlike direct
                // file transfers.
                ent.sender_userid = object.getString("memberid");
                ent.sendtime = object.getString("uploadtime");
                ent.filestate = "1";
                ent.msgtype = "1";// 文件消息
                ent.chattype = "1";
            }
            else if (jsonstr.startsWith("{\"roomsharefiles\":"))
            {
                object = object.getJSONObject("roomsharefiles");
                object = object.getJSONObject("uploadfile");
                ent.content = object.getString("filename");
                ent.receiver_userid = object.getString("roomid");
                ent.filesize = object.getString("filesize");
                ent.sender_userid = object.getString("memberid");
                ent.sendtime = object.getString("uploadtime");
                ent.filestate = "1";
                ent.msgtype = "1";// 文件消息
                ent.chattype = "2";
            }
            
            // The id comes from whichever inner object was selected; if no prefix matched, object
            // is still the root and sendtime is unset, so the lookups that follow throw and the
            // method returns null.
            ent.msgid = object.getString("id");
            if (ent.sendtime.contains("/"))
            {
                // Slash dates are turned into dash dates so the yyyy-MM-dd pattern below can parse
                // them.
                ent.sendtime = ent.sendtime.replace("/", "-");
            }
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date dt = null;
            try
            {
                dt = sdf.parse(ent.sendtime);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            // Parsing then formatting re-pads every field, e.g. a month written 3 comes out 03, so
            // stored times compare correctly as strings in DateUtils.timeLag; if parsing failed,
            // dt is null, format throws and the outer catch returns null.
            ent.sendtime = sdf.format(dt);// 日期格式统一
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return ent;
    }
    
    /** 解析图片消息 */
    public static IMChatMsgModel parseImgJson(String jsonstr)
    {
        IMChatMsgModel ent = new IMChatMsgModel();
        try
        {
            // Image messages for chat, groupchat and roomchat all use an inner uploadsuperobject;
            // only the receiver key and chattype differ per branch.
            JSONObject object = new JSONObject(jsonstr);
            if (jsonstr.startsWith("{\"chat\":"))
            {
                object = object.getJSONObject("chat");
                object = object.getJSONObject("uploadsuperobject");
                ent.receiver_userid = object.getString("receiver");
                ent.chattype = "0";
            }
            else if (jsonstr.startsWith("{\"groupchat\":"))
            {
                object = object.getJSONObject("groupchat");
                object = object.getJSONObject("uploadsuperobject");
                ent.receiver_userid = object.getString("groupid");
                ent.chattype = "1";
            }
            else if (jsonstr.startsWith("{\"roomchat\":"))
            {
                object = object.getJSONObject("roomchat");
                object = object.getJSONObject("uploadsuperobject");
                ent.receiver_userid = object.getString("roomid");
                ent.chattype = "2";
            }
            // These fields are read after the branch from the selected inner object; with no
            // matching prefix they are read from the root instead.
            ent.msgid = object.getString("id");
            ent.content = object.getString("superobjectcode");
            ent.sender_userid = object.getString("sender");
            ent.sendtime = object.getString("sendtime");
            // Images are stored as conversation messages whose content is the superobjectcode,
            // with filestate "1" set below as for received files.
            ent.msgtype = "0";// 会话消息
            if (ent.sendtime.contains("/"))
            {
                ent.sendtime = ent.sendtime.replace("/", "-");
            }
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date dt = null;
            try
            {
                dt = sdf.parse(ent.sendtime);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            ent.sendtime = sdf.format(dt);// 日期格式统一
            ent.filestate = "1";// 文件状态，接收
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return ent;
    }
    
    /** 解析登录JSON LoginType:移动端登录 、PC端登录 */
    public static Map<String, String> parseLoginJson(String jsonstr)
    {
        // The map is returned even when parsing fails part way, so callers may get it empty or
        // partly filled.
        Map<String, String> ret = new HashMap<String, String>();
        try
        {
            JSONObject root = new JSONObject(jsonstr);
            root = root.getJSONObject("users");
            String action = "";
            // The prefix test runs on the re-serialised users object, so it matches only when
            // login or logout is the first key in that output.
            if (root.toString().startsWith("{\"login\":"))
            {
                action = "login";
                root = root.getJSONObject("login");
                ret.put("logintype", root.getString("logintype").toString());
            }
            else if (root.toString().startsWith("{\"logout\":"))
            {
                action = "logout";
                // Logout carries no logintype field, so "0" is recorded for it.
                ret.put("logintype", "0");
                root = root.getJSONObject("logout");
            }
            // action stays "" when users holds neither login nor logout.
            ret.put("action", action);
            // userid is read from the login or logout object, or from users itself when neither
            // branch matched.
            ret.put("userid", root.getString("userid").toString());
            if (root.has("sendtime"))
                ret.put("sendtime", root.getString("sendtime").toString());
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * 群组的解析
     * 
     * @param jsonstr
     * @return
     */
    public static String parseDelGroup(String jsonstr)
    {
        // Returns the id of the removed room or group, or "" when neither prefix matches or
        // parsing fails.
        String ret = "";
        try
        {
            JSONObject root = new JSONObject(jsonstr);
            if (jsonstr.startsWith("{\"rooms\":"))
            {
                root = root.getJSONObject("rooms");
                root = root.getJSONObject("removeroom");
                ret = root.getString("roomid").toString();
            }
            else if (jsonstr.startsWith("{\"groups\":"))
            {
                root = root.getJSONObject("groups");
                root = root.getJSONObject("removegroup");
                ret = root.getString("groupid").toString();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    public static String[] parseDelGroupMember(String jsonstr)
    {
        // Slot 0 holds the room or group id and slot 1 the member id; both stay "" on no match or
        // failure.
        String[] ret = new String[] { "", "" };
        try
        {
            JSONObject root = new JSONObject(jsonstr);
            if (jsonstr.startsWith("{\"rooms\":"))
            {
                root = root.getJSONObject("rooms");
                root = root.getJSONObject("removeroommember");
                ret[0] = root.getString("roomid").toString();
                ret[1] = root.getString("memberid").toString();
            }
            else if (jsonstr.startsWith("{\"groups\":"))
            {
                root = root.getJSONObject("groups");
                root = root.getJSONObject("removegroupmember");
                ret[0] = root.getString("groupid").toString();
                ret[1] = root.getString("memberid").toString();
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
}
