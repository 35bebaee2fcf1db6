/*
 * Stores and reads instant-messaging data in SQLite through static helpers. Chat rows go in
 * im_imessage, the conversation list in im_friends, groups and rooms in im_groups (Type "1" and
 * "2"), and members in im_groupmembers, all on the IMDBOpenHelper database; user names and IDs are
 * looked up in MOA_User through FrmDBOpenHelper. saveImessage splits mixed text-and-image content
 * into several rows that share one MsgId and adds the chat partner to im_friends, and
 * getCurrentFriend later rebuilds the conversation list from im_friends plus each partner's newest
 * row. ChatType "0" rows are matched by sender or receiver, while for other chat types
 * getImessageByGuid, getCurrentOneImessage and getUnReadCountByGuid match Receiver_UserId alone,
 * treating it as the group id. Rows with IsShow "0" and IsSend "1" are counted as unread, and
 * getImessageByGuid, updateIsShow and deleteCurrentFirend set IsShow to "1".
 */
package com.quaralia.mobileim.utils;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.R;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileim.action.IM_CONSTANT;
import com.quaralia.mobileim.db.IMDBOpenHelper;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.model.IMGroupMemberModel;
import com.quaralia.mobileim.model.IMRoomInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static. The synchronized methods lock the class object, so they run one at a
 * time, but the unsynchronized methods, several of which also write, are not held out by that
 * lock.
 */
public class ImDBFrameUtil {

    // 保存用户消息记录
    synchronized public static int saveImessage(IMChatMsgModel chatmodel) {
        // 根据图片协议将消息内容拆分为若干段
        String fullContent = chatmodel.content;
        // Each string collected here becomes its own im_imessage row carrying the same MsgId and
        // the same other fields.
        List<String> contents = new ArrayList<String>();
        // Only msgtype "0" is split; any other type is stored as a single row.
        if ("0".equals(chatmodel.msgtype)) {
            // 图文混排
            while (true) {
                // index_start is the first opening image marker and index_end the first closing
                // marker, wherever each one lies in the text.
                int index_start = fullContent.indexOf(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE);
                int index_end = fullContent.indexOf(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE_);
                // The contains check is needed because a missing opening marker gives -1, which is
                // below any found closing marker; a missing closing marker makes index_end -1 and
                // ends the loop.
                if (index_start < index_end && fullContent.contains(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE)) {
                    // Moving past the closing marker keeps the whole marker inside the segment
                    // being cut.
                    index_end += IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE_.length();
                    String new_end = fullContent.substring(index_end);
                    // With S and E as the opening and closing markers, "aSxEbSyEc" first yields
                    // "aSxE" if IMChatAction.hasPic finds an image in "bSyEc"; the next pass cuts
                    // after the second E and, if hasPic finds none in "c", stores "bSyEc" whole.
                    // Text after the last image therefore stays on the last segment.
                    if (IMChatAction.hasPic(new_end)) {
                        contents.add(fullContent.substring(0, index_end));
                        fullContent = new_end;
                    } else {
                        contents.add(fullContent);
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // 纯文字 或者纯图文
        if (contents.isEmpty()) {
            contents.add(chatmodel.content);
        }
        SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
        // One transaction covers every segment row and the im_friends row, so they are committed
        // together or not at all.
        db.beginTransaction();
        try {
            // 主表实体“聊天”类型为1条记录对应产生n条数据表记录；
            for (String _content : contents) {
                // All segments repeat chatmodel.msgid, which is why unread counts use
                // count(distinct MsgId) and getRowId tells the rows apart by their content.
                db.execSQL(
                        "insert into im_imessage(MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,ChatType) "
                                + "values(?,?,?,?,?,?,?,?,?,?,?,?)",
                        new String[]{chatmodel.msgid, chatmodel.sender_userid, chatmodel.sendtime,
                                chatmodel.receiver_userid, _content, chatmodel.duration, chatmodel.msgtype,
                                chatmodel.issend, chatmodel.isshow, chatmodel.filesize, chatmodel.filestate, chatmodel.chattype});
            }

            // 主表实体“用户”类型的插入操作
            String myguid = FrmDBService.getConfigValue("MOAConfigKeys_SequenceId");
            // friend_guid is the other party: the receiver by default, or the sender in a
            // one-to-one chat whose receiver is the current user's SequenceId from config. For
            // other chat types it stays the receiver id.
            String friend_guid = chatmodel.receiver_userid;
            if ("0".equals(chatmodel.chattype)) {
                if (myguid.equals(chatmodel.receiver_userid)) {
                    friend_guid = chatmodel.sender_userid;
                }
            }
            // A partner already listed with the same UserType is not added a second time.
            Cursor cur = db.rawQuery("select UserId from im_friends where UserId = ? and UserType=?",
                    new String[]{friend_guid, chatmodel.chattype});
            // A message whose partner resolves to the current user adds no im_friends row.
            if (cur.getCount() < 1 && !friend_guid.equals(myguid)) {
                db.execSQL("insert into im_friends(UserId,UserType) values(?,?)",
                        new Object[]{friend_guid, chatmodel.chattype});
            }
            cur.close();
            // Marking success before endTransaction runs in finally is what commits; without it
            // endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception inside the try is printed, endTransaction in finally rolls the writes
            // back, and 0 is returned; 1 means the rows were committed.
            return 0;
        } finally {
            db.endTransaction();
        }
        return 1;
    }

    // 保存群组信息
    synchronized public static int saveGroups(List<IMGroupInfoModel> groupinfos) {
        // An empty list returns 0, the same value as a failed save, and opens no transaction.
        if (groupinfos.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            // Groups are written with Type "1" and rooms with Type "2" in the same table, so
            // readers such as getNameByGuid and haveGroup must pass the matching type.
            String type = "1";
            for (IMGroupInfoModel _groupinfo : groupinfos) {
                // If any insert throws, the catch returns 0 and endTransaction rolls back the rows
                // already written in this batch.
                db.execSQL(
                        "insert into im_groups(GroupId,GroupName,Introduction,Notice,JoinSetting,CreatorId,OwnerId,OwneruserType,Type,CreateTime) "
                                + "values(?,?,?,?,?,?,?,?,?,?)",
                        new String[]{_groupinfo.groupid, _groupinfo.groupname, _groupinfo.introduction,
                                _groupinfo.notice, _groupinfo.joinsetting, _groupinfo.creatorid, _groupinfo.ownerid,
                                _groupinfo.ownerusertype, type, _groupinfo.createtime});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return 1;
    }

    // 保存讨论组信息
    synchronized public static int saveRooms(List<IMRoomInfoModel> roominfos) {
        // Empty input returns 0, as a failed save does.
        if (roominfos.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            String type = "2";
            for (IMRoomInfoModel _roominfo : roominfos) {
                // The room id is stored in the GroupId column under Type "2".
                db.execSQL(
                        "insert into im_groups(GroupId,GroupName,Introduction,Notice,JoinSetting,CreatorId,OwnerId,OwneruserType,Type,CreateTime) "
                                + "values(?,?,?,?,?,?,?,?,?,?)",
                        new String[]{_roominfo.roomid, _roominfo.roomname, _roominfo.introduction, _roominfo.notice,
                                _roominfo.joinsetting, _roominfo.creatorid, _roominfo.ownerid, _roominfo.ownerusertype,
                                type, _roominfo.createtime});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return 1;
    }

    // 保存群组，讨论组成员信息
    synchronized public static int saveGroupMembers(List<IMGroupMemberModel> members, String id, String type) {
        // Empty input returns 0 and leaves the member table untouched, so an empty member list
        // never clears it.
        if (members.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            // 每次先清空成员表内数据
            db.execSQL("delete from im_groupmembers where Id>?", new Object[]{0});
            for (IMGroupMemberModel member : members) {
                // The stored card name is the member's MOA_User display name, read from the other
                // database, or "" when no user matches.
                String name = getNameByGuid(member.memberid, "0");
                db.execSQL(
                        "insert into im_groupmembers (MemberId,GroupId,IsManager,Card_Nname,Type) values(?,?,?,?,?)",
                        new String[]{member.memberid, id, member.ismanager, name, type});
            }

            // The delete and all inserts commit together; on failure the previous members stay in
            // place.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
        return 1;
    }

    /**
     * Returns "" when no MOA_User row matches; if several match, the loop leaves the last row's
     * value.
     */
    public static String getDisplayNameBySequenceId(String guid) {
        String displayname = "";
        Cursor cur = FrmDBOpenHelper.getInstance().getWritableDatabase().rawQuery(
                "select displayname from MOA_User where SequenceId = ? ", new String[]{guid});
        while (cur.moveToNext()) {
            displayname = cur.getString(0);
        }
        cur.close();
        return displayname;
    }

    /**
     * Follows the same pattern as getDisplayNameBySequenceId but reads the userguid column,
     * returning "" when no row matches.
     */
    public static String getGuidBySequenceId(String guid) {
        String userguid = "";
        Cursor cur = FrmDBOpenHelper.getInstance().getWritableDatabase().rawQuery(
                "select userguid from MOA_User where SequenceId = ? ", new String[]{guid});
        while (cur.moveToNext()) {
            userguid = cur.getString(0);
        }
        cur.close();
        return userguid;
    }

    /**
     * Reverse lookup that takes only the first matching row's SequenceId, or "" if none.
     */
    public static String getSequenceIdByGuid(String guid) {
        String sequenceId = "";
        Cursor cur = FrmDBOpenHelper.getInstance().getWritableDatabase()
                .rawQuery("select SequenceId from MOA_User where UserGuid = ?", new String[]{guid});
        if (cur.moveToNext()) {
            sequenceId = cur.getString(0);
        }
        cur.close();
        return sequenceId;
    }

    /**
     * chattype "0" looks up a user's display name in MOA_User by SequenceId. Any other value looks
     * up GroupName in im_groups with Type equal to chattype, so "1" finds groups and "2" rooms. An
     * empty guid returns "" without querying.
     */
    public static String getNameByGuid(String guid, String chattype) {
        if (TextUtils.isEmpty(guid)) {
            return "";
        }
        String name = "";
        Cursor cur = null;
        if ("0".equals(chattype)) {
            cur = FrmDBOpenHelper.getInstance().getWritableDatabase()
                    .rawQuery("select displayname from MOA_User where SequenceId=?", new String[]{guid});
            while (cur.moveToNext()) {
                name = cur.getString(0);
            }
        } else {
            cur = IMDBOpenHelper.getInstance().getWritableDatabase()
                    .rawQuery("select GroupName from im_groups where GroupId=? and Type=?", new String[]{guid, chattype});
            while (cur.moveToNext()) {
                name = cur.getString(0);
            }
        }
        cur.close();
        return name;
    }

    // 获取系统当前联系人信息
    public static List<Map<String, Object>> getCurrentFriend() {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = usedb.rawQuery("select UserId,UserType from im_friends", null);
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        while (cur.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            String guid = cur.getString(0);
            String type = cur.getString(1);
            // getCurrentOneImessage fills the fresh map only when it finds a row, so an empty map
            // means the partner has no messages.
            map = getCurrentOneImessage(guid, map, type);
            // A partner without messages is removed from im_friends and its unread rows are marked
            // shown, so later calls no longer list it.
            if (!map.isEmpty()) {
                map.put("fromSequenceId", guid);
                map.put("fromUserType", type);
                map.put("fromName", getNameByGuid(guid, type));
                // The avatar value is an Integer drawable id, the same one for every entry.
                map.put("UserImg", R.drawable.img_im_man);
                results.add(map);
            } else {
                // 联系人记录中存在，却不存在聊天记录，就删除该联系人
                deleteCurrentFirend(guid, type);
            }
        }

        cur.close();
        return results;
    }

    /**
     * Counts unread messages (IsShow "0", IsSend "1") in one conversation: for chattype "0" those
     * sent by userid, otherwise those addressed to userid. Counting distinct MsgId makes a message
     * stored as three segments count once.
     */
    public static int getUnReadCountByGuid(String userid, String chattype) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = null;
        if ("0".equals(chattype)) {
            cur = usedb.rawQuery(
                    "select count(distinct MsgId) from im_imessage where Sender_UserId = ? and IsShow = ? and IsSend=? and ChatType=?",
                    new String[]{userid, "0", "1", chattype});
        } else {
            cur = usedb.rawQuery(
                    "select count(distinct MsgId) from im_imessage where Receiver_UserId = ? and IsShow = ? and IsSend=? and ChatType=?",
                    new String[]{userid, "0", "1", chattype});
        }
        int count = 0;
        while (cur.moveToNext()) {
            count = cur.getInt(0);
        }
        cur.close();
        return count;
    }

    /**
     * Unread total over all conversations and chat types; any exception is printed and the count
     * stays 0.
     */
    public static int getUnReadCount() {
        int count = 0;
        try {
            SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
            Cursor cur = usedb.rawQuery(
                    "select count(distinct MsgId) from im_imessage where IsShow = ? and IsSend=?",
                    new String[]{"0", "1"});
            while (cur.moveToNext()) {
                count = cur.getInt(0);
            }
            cur.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Counts shown rows of the chat before a row of msgid. It counts rows, not messages, so a split
     * message counts once per segment. An unknown msgid makes the subquery NULL and the count 0.
     */
    public static int getImessageNumByMsgId(String guid, String msgid, String chattype) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = usedb.rawQuery(
                "select count(1) from im_imessage where (Sender_UserId = ? or Receiver_UserId = ?) and IsShow = ? and ChatType = ? and Id<(select Id from im_imessage where MsgId=?)",
                new String[]{guid, guid, "1", chattype, msgid});
        int count = 0;
        while (cur.moveToNext()) {
            count = cur.getInt(0);
        }
        cur.close();
        return count;
    }

    /**
     * Counts shown rows of this chat type with guid as sender or receiver; a split message adds
     * one per segment.
     */
    public static int getRecordImessageNumByGuid(String guid, String chattype) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = usedb.rawQuery(
                "select count(1) from im_imessage where (Sender_UserId = ? or Receiver_UserId = ?) and IsShow = ? and ChatType= ? ",
                new String[]{guid, guid, "1", chattype});
        int count = 0;
        while (cur.moveToNext()) {
            count = cur.getInt(0);
        }
        cur.close();
        return count;
    }

    /**
     * Returns the FileState of the first row found with this MsgId, or "" if none.
     */
    public static String getFileState(String msgId) {
        String filestate = "";
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = usedb.rawQuery("select FileState from im_imessage where MsgId=? ", new String[]{msgId});
        if (cur.moveToNext()) {
            filestate = cur.getString(0);
        }
        cur.close();
        return filestate;
    }

    /**
     * Looks the row up by Id, bound as its decimal text, and returns "" if no row has it.
     */
    public static String getFileState(int rowId) {
        String filestate = "";
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = usedb.rawQuery("select FileState from im_imessage where Id=? ", new String[]{rowId + ""});
        while (cur.moveToNext()) {
            filestate = cur.getString(0);
        }
        cur.close();
        return filestate;
    }

    /**
     * Matches shown rows of the conversation whose content contains searchContent. The text goes
     * into the LIKE pattern unescaped, so any % or _ in it acts as a wildcard. Results come in
     * SendTime order.
     */
    public static List<Map<String, Object>> searchRecordImessage(String guid, String searchContent, String chattype) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = usedb.rawQuery(
                "select MsgId,SendTime,Content,MsgType,Sender_UserId from im_imessage where (Sender_UserId = ? or Receiver_UserId = ?) and IsShow = ? and ChatType=? and Content like ? order by SendTime asc",
                new String[]{guid, guid, "1", chattype, "%" + searchContent + "%"});
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        while (cur.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("MsgId", cur.getString(0));
            map.put("SendTime", cur.getString(1));
            map.put("Content", cur.getString(2));
            map.put("MsgType", cur.getString(3));
            String sender_userid = cur.getString(4);
            map.put("fromSequenceId", sender_userid);
            // fromName costs one extra MOA_User query for each matching row.
            map.put("fromName", getDisplayNameBySequenceId(sender_userid));
            results.add(map);
        }

        cur.close();
        return results;
    }

    /**
     * Lists id, name and type for every im_groups row of the given Type ("1" groups, "2" rooms);
     * the other model fields stay unset.
     */
    public static List<IMGroupInfoModel> getImGroupData(String type) {
        List<IMGroupInfoModel> result = new ArrayList<IMGroupInfoModel>();

        SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = db.rawQuery("select GroupId,GroupName,Type from im_groups where Type=?",
                new String[]{type});
        while (cur.moveToNext()) {
            IMGroupInfoModel _temp = new IMGroupInfoModel();
            _temp.groupid = cur.getString(0);
            _temp.groupname = cur.getString(1);
            _temp.type = cur.getString(2);
            result.add(_temp);
        }
        cur.close();
        return result;
    }

    /**
     * True when at least one im_groups row has both this id and this Type.
     */
    public static boolean haveGroup(String id, String type) {
        int gid = 0;

        SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = db.rawQuery("select count(*) from im_groups where GroupId=? and Type=?",
                new String[]{id, type});
        while (cur.moveToNext()) {
            gid = cur.getInt(0);
        }
        cur.close();
        return gid > 0;
    }

    /**
     * Returns an empty list for an empty groupid. Otherwise it returns members of that group whose
     * stored card name contains name, with no Type filter, so a group and a room sharing the id
     * both contribute.
     */
    public static List<IMGroupMemberModel> getGroupMembersByName(String name,
                                                                 String groupid) {
        List<IMGroupMemberModel> result = new ArrayList<IMGroupMemberModel>();
        if (!TextUtils.isEmpty(groupid)) {
            SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
            Cursor cur = db
                    .rawQuery(
                            "select MemberId,IsManager,Card_Nname from im_groupmembers where GroupId=? and Card_Nname like ?",
                            new String[]{groupid, "%" + name + "%"});
            while (cur.moveToNext()) {
                IMGroupMemberModel _temp = new IMGroupMemberModel();
                _temp.groupid = groupid;
                _temp.name = cur.getString(2);
                _temp.ismanager = cur.getString(1);
                _temp.memberid = cur.getString(0);
                result.add(_temp);
            }

            cur.close();
        }

        return result;
    }

    /**
     * Returns groups or rooms of Type chattype whose name contains name, matched with LIKE and no
     * escaping.
     */
    public static List<IMGroupInfoModel> getGroupsByName(String chattype,
                                                         String name) {
        List<IMGroupInfoModel> result = new ArrayList<IMGroupInfoModel>();
        SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = db
                .rawQuery(
                        "select GroupId,GroupName,Type from im_groups where Type=? and GroupName like ?",
                        new String[]{chattype, "%" + name + "%"});
        while (cur.moveToNext()) {
            IMGroupInfoModel _temp = new IMGroupInfoModel();
            _temp.groupid = cur.getString(0);
            _temp.groupname = cur.getString(1);
            _temp.type = cur.getString(2);
            result.add(_temp);
        }
        cur.close();
        return result;
    }

    /**
     * Returns members of one group or room filtered by both GroupId and Type; an empty groupid
     * yields an empty list without querying.
     */
    public static List<IMGroupMemberModel> getGroupMembersById(String groupid, String type) {
        List<IMGroupMemberModel> result = new ArrayList<IMGroupMemberModel>();
        if (!TextUtils.isEmpty(groupid)) {
            SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
            Cursor cur = db
                    .rawQuery(
                            "select MemberId,IsManager,Card_Nname from im_groupmembers where GroupId=? and Type=?",
                            new String[]{groupid, type});
            while (cur.moveToNext()) {
                IMGroupMemberModel _temp = new IMGroupMemberModel();
                _temp.groupid = groupid;
                _temp.name = cur.getString(2);
                _temp.ismanager = cur.getString(1);
                _temp.memberid = cur.getString(0);
                result.add(_temp);
            }

            cur.close();
        }

        return result;
    }

    /**
     * Makes the same test as haveGroup, except that an empty groupid returns false without
     * querying.
     */
    public static boolean isGroupExist(String groupid, String chattype) {
        boolean flag = false;
        if (!TextUtils.isEmpty(groupid)) {
            SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
            String selectSql = "select count(0) from im_groups where GroupId=? and Type=?";
            Cursor cursor = db.rawQuery(selectSql, new String[]{groupid, chattype});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    flag = true;
                }
            }

            cursor.close();
        }

        return flag;
    }

    public static List<IMChatMsgModel> getRecordImessageByMsgId(String userid, String msgid, int pageSize) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        String fromSql = "from im_imessage where (Sender_UserId = ? or Receiver_UserId = ?) and ChatType =? and IsShow = ?";
        // Returns one page of shown one-to-one rows around msgid: the offset is the number of rows
        // before msgid minus half the page. With 30 rows before msgid and pageSize 20, the offset
        // is 30 - 10 = 20, so rows 21 to 40 come back and msgid's row is the eleventh.
        String selectSql = "select MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow "
                + fromSql
                + " order by Id asc,SendTime asc limit ? offset ( ( select count(0) from im_imessage where ( (Sender_UserId = ? or Receiver_UserId = ?) and IsShow = ? and ChatType =? and Id<( select Id from im_imessage where MsgId=?) ))-?)";
        // Parameters bind in SQL order. First come the two userids, ChatType "0" and IsShow "1"
        // for the page, then pageSize as the limit. The count subquery follows with its own
        // userid, userid, IsShow "1", ChatType "0" and msgid, and last the integer half pageSize /
        // 2.
        Cursor cur = usedb.rawQuery(selectSql, new String[]{userid, userid,
                "0", "1", pageSize + "", userid, userid,
                "1", "0", msgid, pageSize / 2 + ""});
        List<IMChatMsgModel> results = new ArrayList<IMChatMsgModel>();
        while (cur.moveToNext()) {
            IMChatMsgModel imessage = new IMChatMsgModel();
            imessage.msgid = cur.getString(0);
            imessage.sender_userid = cur.getString(1);
            imessage.sendtime = cur.getString(2);
            imessage.receiver_userid = cur.getString(3);
            imessage.content = cur.getString(4);
            imessage.duration = cur.getString(5);
            imessage.msgtype = cur.getString(6);
            imessage.issend = cur.getString(7);
            imessage.isshow = cur.getString(8);
            results.add(imessage);
        }

        cur.close();
        return results;
    }

    public static List<IMChatMsgModel> getRecordImessageByGuid(String userid, int limit, String fromId,
                                                               int direction, String chattype) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = null;
        // direction > 0 returns up to limit shown rows after fromId's row in Id order. Otherwise
        // the inner query picks the limit latest rows before it by SendTime, and the outer query
        // puts them back in ascending Id order. An unknown fromId makes the Id subquery NULL, so
        // no row matches.
        if (direction > 0) {
            // 向后查询
            cur = usedb.rawQuery(
                    "select MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,ChatType from im_imessage where (Sender_UserId = ?"
                            + "or Receiver_UserId = ?) and ChatType =?"
                            + "and IsShow = ? and Id>(select Id from im_imessage where MsgId = ?) order by Id asc,SendTime asc limit ? offset ?",
                    new String[]{userid, userid, chattype, "1", fromId, limit + "", 0 + ""});
        } else {
            // 向前查询
            cur = usedb.rawQuery(
                    "select MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,ChatType from"
                            + "(select Id,MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,ChatType from im_imessage where (Sender_UserId = ?"
                            + " or Receiver_UserId = ?) and ChatType= ?"
                            + " and IsShow = ? and Id<(select Id from im_imessage where MsgId = ?) order by SendTime desc limit ? offset ? )"
                            + "where Id>-1 order by Id asc,SendTime asc",
                    new String[]{userid, userid, chattype, "1", fromId, limit + "", 0 + ""});
        }
        List<IMChatMsgModel> results = new ArrayList<IMChatMsgModel>();
        while (cur.moveToNext()) {
            IMChatMsgModel imessage = new IMChatMsgModel();
            imessage.msgid = cur.getString(0);
            imessage.sender_userid = cur.getString(1);
            imessage.sendtime = cur.getString(2);
            imessage.receiver_userid = cur.getString(3);
            imessage.content = cur.getString(4);
            imessage.duration = cur.getString(5);
            imessage.msgtype = cur.getString(6);
            imessage.issend = cur.getString(7);
            imessage.isshow = cur.getString(8);
            imessage.filesize = cur.getString(9);
            imessage.filestate = cur.getString(10);
            imessage.chattype = cur.getString(11);
            results.add(imessage);
        }

        cur.close();
        return results;
    }

    public static List<IMChatMsgModel> getRecordImessageByGuid(String userid, int pageSize,
                                                               int pageIndex, String chattype) {
        List<IMChatMsgModel> results = new ArrayList<IMChatMsgModel>();

        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        // pageIndex counts from 1, and 0 or 1 both give the first page; with pageSize 20 and
        // pageIndex 3 the offset is (3 - 1) * 20 = 40.
        int startPos = 0;
        if (pageIndex > 1) {
            startPos = (pageIndex - 1) * pageSize;
        }

        // Only rows whose IsSend is "1" or "0" are paged, so rows with an empty or other IsSend
        // are skipped.
        Cursor cur = usedb.rawQuery(
                "select MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,ChatType from im_imessage "
                        + "where (Sender_UserId = ? or Receiver_UserId = ?) and IsShow = ? and ChatType=? and (IsSend=? or IsSend=?) order by Id asc,SendTime asc limit ? offset ?",
                new String[]{userid, userid, "1", chattype,
                        "1", "0", pageSize + "", startPos + ""});
        while (cur.moveToNext()) {
            IMChatMsgModel imessage = new IMChatMsgModel();
            imessage.msgid = cur.getString(0);
            imessage.sender_userid = cur.getString(1);
            imessage.sendtime = cur.getString(2);
            imessage.receiver_userid = cur.getString(3);
            imessage.content = cur.getString(4);
            imessage.duration = cur.getString(5);
            imessage.msgtype = cur.getString(6);
            imessage.issend = cur.getString(7);
            imessage.isshow = cur.getString(8);
            imessage.filesize = cur.getString(9);
            imessage.filestate = cur.getString(10);
            imessage.chattype = cur.getString(11);
            results.add(imessage);
        }

        cur.close();
        return results;
    }

    /**
     * Reads a batch of rows and marks the conversation's unread rows shown, both in one
     * transaction. An empty rowId takes the newest limit rows, isDown takes every row with Id
     * above rowId with no limit, and otherwise the limit rows just below rowId are taken. Rows are
     * read newest first and reversed before return, so the list runs oldest to newest.
     */
    synchronized public static List<IMChatMsgModel> getImessageByGuid(String userid,
                                                                      String rowId, int limit, boolean isDown, String chattype) {
        List<IMChatMsgModel> results = new ArrayList<IMChatMsgModel>();
        List<IMChatMsgModel> _results = new ArrayList<IMChatMsgModel>();
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = null;
        usedb.beginTransaction();
        try {
            if ("0".equals(chattype)) {
                if (TextUtils.isEmpty(rowId)) {
                    String fromsql = "from im_imessage where ChatType=? and (MsgId in (select MsgId from im_imessage where (Sender_UserId = ?"
                            + " or Receiver_UserId = ?))) order by Id desc, SendTime desc limit ?";
                    cur = usedb.rawQuery("select MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,Id "
                            + fromsql, new String[]{chattype, userid, userid, limit + ""});
                } else {
                    if (isDown) {
                        // 向下查询
                        String fromsql = "from im_imessage where ChatType=? and (Sender_UserId = ? or Receiver_UserId = ?) and Id>? order by Id desc ,SendTime desc";
                        cur = usedb.rawQuery("select MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,Id "
                                + fromsql, new String[]{chattype, userid, userid, rowId});
                    } else {
                        String fromsql = "from im_imessage where ChatType=? and (Sender_UserId = ? or Receiver_UserId = ?) and Id<? order by Id desc ,SendTime desc limit ?";
                        cur = usedb.rawQuery("select MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,Id "
                                + fromsql, new String[]{chattype, userid, userid, rowId, limit + ""});
                    }
                }
                while (cur.moveToNext()) {
                    IMChatMsgModel imessage = new IMChatMsgModel();
                    imessage.msgid = cur.getString(0);
                    imessage.sender_userid = cur.getString(1);
                    imessage.sendtime = cur.getString(2);
                    imessage.receiver_userid = cur.getString(3);
                    imessage.content = cur.getString(4);
                    imessage.duration = cur.getString(5);
                    imessage.msgtype = cur.getString(6);
                    imessage.issend = cur.getString(7);
                    imessage.isshow = cur.getString(8);
                    imessage.filesize = cur.getString(9);
                    imessage.filestate = cur.getString(10);
                    // rowid carries the row Id so a caller can pass it back as rowId for the next
                    // batch.
                    imessage.rowid = cur.getInt(11);
                    // chattype is copied from the argument, not read from the row.
                    imessage.chattype = chattype;
                    _results.add(imessage);
                }
                // 将Sender_UserId=userid的未读消息的IsShow置为已读1
                usedb.execSQL("update im_imessage set IsShow=? where Sender_UserId=? and IsShow=? and ChatType=?",
                        new Object[]{"1", userid, "0", chattype});
            } else {
                if (TextUtils.isEmpty(rowId)) {
                    String fromsql = "from im_imessage where Receiver_UserId=? and ChatType=? order by Id desc, SendTime desc limit ?";
                    cur = usedb.rawQuery("select MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,Id "
                            + fromsql, new String[]{userid, chattype, limit + ""});
                } else {
                    if (isDown) {
                        // 向下查询
                        String fromsql = "from im_imessage where Receiver_UserId=? and ChatType=? and Id>? order by Id desc ,SendTime desc";
                        cur = usedb.rawQuery("select MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,Id "
                                + fromsql, new String[]{userid, chattype, rowId});
                    } else {
                        String fromsql = "from im_imessage where Receiver_UserId=? and ChatType=? and Id<? order by Id desc ,SendTime desc limit ?";
                        cur = usedb.rawQuery("select MsgId,Sender_UserId,SendTime,Receiver_UserId,Content,Duration,MsgType,IsSend,IsShow,FileSize,FileState,Id "
                                + fromsql, new String[]{userid, chattype, rowId, limit + ""});
                    }
                }
                while (cur.moveToNext()) {
                    IMChatMsgModel imessage = new IMChatMsgModel();
                    imessage.msgid = cur.getString(0);
                    imessage.sender_userid = cur.getString(1);
                    imessage.sendtime = cur.getString(2);
                    imessage.receiver_userid = cur.getString(3);
                    imessage.content = cur.getString(4);
                    imessage.duration = cur.getString(5);
                    imessage.msgtype = cur.getString(6);
                    imessage.issend = cur.getString(7);
                    imessage.isshow = cur.getString(8);
                    imessage.filesize = cur.getString(9);
                    imessage.filestate = cur.getString(10);
                    imessage.rowid = cur.getInt(11);
                    imessage.chattype = chattype;
                    _results.add(imessage);
                }
                // 将Receiver_UserId=userid的未读消息的IsShow置为已读1
                usedb.execSQL("update im_imessage set IsShow=? where Receiver_UserId=? and IsShow=? and ChatType=?",
                        new Object[]{"1", userid, "0", chattype});
            }
            // _results is newest first, and copying from its end gives ascending order, e.g. Ids
            // 9, 8, 7 become 7, 8, 9.
            int iBegin = 0;
            int iCount = _results.size();
            while (iBegin < iCount) {
                results.add(_results.get(iCount - iBegin - 1));
                iBegin++;
            }
            cur.close();
            // If a SQLException occurs earlier, this is skipped and endTransaction rolls back the
            // IsShow update. The returned list is then empty, because the reversal had not run.
            usedb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            usedb.endTransaction();
        }
        return results;
    }

    /**
     * Returns the first row's Content for msgid, which for a split message is only one segment, or
     * "" if none.
     */
    public static String getMsgContentByMsgid(String msgid) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = usedb.rawQuery("select Content from im_imessage where MsgId=?", new String[]{msgid});
        String content = "";
        if (cur.moveToNext()) {
            content = cur.getString(0);
        }

        cur.close();
        return content;
    }

    /**
     * Returns an empty map when no row has msgid, and otherwise the values of the first row found.
     */
    public static Map<String, Object> getImessageByMsgid(String msgid) {
        Map<String, Object> result = new HashMap<String, Object>();
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = usedb.rawQuery("select Content,IsSend,ChatType,MsgType from im_imessage where MsgId=?", new String[]{msgid});

        if (cur.moveToNext()) {
            result.put("Content", cur.getString(0));
            result.put("IsSend", cur.getString(1));
            result.put("ChatType", cur.getString(2));
            result.put("MsgType", cur.getString(3));
        }

        cur.close();
        return result;
    }

    /**
     * Writes the newest row of the conversation into map and returns that same map; an empty guid
     * or no matching row leaves it as passed. For chattype "0" it matches sender or receiver, and
     * otherwise receiver only.
     */
    public static Map<String, Object> getCurrentOneImessage(String guid,
                                                            Map<String, Object> map, String chattype) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        if (TextUtils.isEmpty(guid)) {
            return map;
        }
        Cursor subcur = null;
        if ("0".equals(chattype)) {
            subcur = usedb
                    .rawQuery(
                            "select Content,SendTime,MsgType,MsgId,IsShow,Sender_UserId,ChatType from im_imessage where ChatType=? and (Sender_UserId = ? or Receiver_UserId = ?) order by Id desc,SendTime desc limit 1 offset 0",
                            new String[]{chattype, guid, guid});
        } else {
            subcur = usedb
                    .rawQuery(
                            "select Content,SendTime,MsgType,MsgId,IsShow,Sender_UserId,ChatType from im_imessage where Receiver_UserId = ? and ChatType=? order by Id desc,SendTime desc limit 1 offset 0",
                            new String[]{guid, chattype});
        }

        // With limit 1 this loop runs at most once.
        while (subcur.moveToNext()) {
            map.put("SendTime", subcur.getString(1));
            map.put("MsgType", subcur.getString(2));
            map.put("MsgId", subcur.getString(3));
            map.put("IsShow", subcur.getString(4));
            String sender_userid = subcur.getString(5);
            // Group content gets the sender's MOA_User display name and a full-width colon in
            // front of it.
            if ("0".equals(chattype)) {
                map.put("Content", subcur.getString(0));
            } else {
                // 群消息
                map.put("Content", getNameByGuid(sender_userid, "0")
                        + "：" + subcur.getString(0));
            }
        }
        subcur.close();
        return map;
    }

    /**
     * Sets the same content on every row of msgid, so each segment of a split message ends up
     * identical; 1 is returned in all cases.
     */
    synchronized public static int updateMessage(String msgid, String content) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        usedb.execSQL("update im_imessage set Content=? where MsgId=?", new Object[]{content, msgid});
        return 1;
    }

    /**
     * Updates every row of msgId, then returns the Id of the first matching row, or 0 when none
     * exists.
     */
    synchronized public static int updateFileStateByMsgId(String msgId, String filestate) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        usedb.execSQL("update im_imessage set FileState=? where MsgId=?", new Object[]{filestate, msgId});
        Cursor cur = usedb.rawQuery("select Id from im_imessage where MsgId=?", new String[]{msgId});
        int rowid = 0;
        if (cur.moveToNext()) {
            rowid = cur.getInt(0);
        }
        cur.close();
        return rowid;
    }

    /**
     * chattype picks the column: "0" marks one-to-one messages sent by guid, and other values mark
     * everything addressed to guid, with no ChatType filter. The column name is one of two
     * literals, and guid is bound.
     */
    synchronized public static void updateIsShow(String chattype, String guid) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        // 将与guid相关的消息都置为已读
        String sql = "update im_imessage set IsShow='1' where "
                + ("0".equals(chattype) ? "ChatType='0' and Sender_UserId" : "Receiver_UserId") + "=?";
        usedb.execSQL(sql, new Object[]{guid});
    }

    /**
     * With exactly one row, its Id is returned. With several rows, as for a split message, it
     * returns the Id of the first whose Content contains filename: segments holding "a.jpg" and
     * "b.jpg" with filename "b.jpg" give the second. "" is returned when nothing matches.
     */
    public static String getRowId(String msgid, String filename) {
        String rowid = "";
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        Cursor cur = usedb.rawQuery("select Id,Content from im_imessage where MsgId=?", new String[]{msgid});
        if (cur.getCount() == 1) {
            cur.moveToNext();
            rowid = cur.getString(0);
        } else {
            while (cur.moveToNext()) {
                String content = cur.getString(1);
                if (content.contains(filename)) {
                    rowid = cur.getString(0);
                    break;
                }
            }
        }
        cur.close();
        return rowid;
    }

    /**
     * An empty rowId updates nothing, and 1 is returned either way.
     */
    synchronized public static int updateFileStateByRowId(String rowId, String filestate) {
        if (!TextUtils.isEmpty(rowId)) {
            SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
            usedb.execSQL("update im_imessage set FileState=? where Id=?", new Object[]{filestate, rowId});
        }
        return 1;
    }

    /**
     * Moves every row in state filestate0 to filestate1, across all conversations.
     */
    synchronized public static int updateFileState(String filestate0, String filestate1) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        usedb.execSQL("update im_imessage set FileState=? where FileState=?", new Object[]{filestate1, filestate0});
        return 1;
    }

    /**
     * An empty msgid fills IsSend on every row where it is empty or NULL; otherwise IsSend is set
     * on all rows of msgid.
     */
    synchronized public static int updateSendState(String sendstate, String msgid) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        if (TextUtils.isEmpty(msgid)) {
            usedb.execSQL("update im_imessage set IsSend=? where IsSend='' or IsSend is null", new Object[]{sendstate});
        } else {
            usedb.execSQL("update im_imessage set IsSend=? where MsgId=?", new Object[]{sendstate, msgid});
        }
        return 1;
    }

    /**
     * Removes every group and room row, while messages, members and im_friends entries stay.
     */
    public static int delGroups() {
        SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
        String sql = "delete from im_groups";

        db.execSQL(sql);
        return 1;
    }

    /**
     * Removes one group or room, then its messages and its im_friends entry through
     * deleteChatData; its members are left in im_groupmembers.
     */
    public static int delGroups(String groupid, String chattype) {
        SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
        String sql = "delete from im_groups where GroupId=? and Type=?";
        db.execSQL(sql, new String[]{groupid, chattype});
        deleteChatData(groupid, chattype);
        return 1;
    }

    /**
     * Removes one member from one group or room of the given type.
     */
    public static int delGroupMember(String groupid, String memberid,
                                     String chatType) {
        SQLiteDatabase db = IMDBOpenHelper.getInstance().getWritableDatabase();
        String sql = "delete from im_groupmembers where GroupId=? and MemberId=? and Type=?";
        db.execSQL(sql, new String[]{groupid, memberid, chatType});
        return 1;
    }

    /**
     * An empty guid clears the whole conversation list and marks every unread row shown. Otherwise
     * one entry is removed and only its rows with IsSend "1", with guid as sender or receiver, are
     * marked shown. Messages stay in im_imessage in both cases.
     */
    public static int deleteCurrentFirend(String guid, String chattype) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        if (TextUtils.isEmpty(guid)) {
            usedb.execSQL("delete from im_friends");
            // 将所有IsShow="0"的未读消息置为已读
            usedb.execSQL("update im_imessage set IsShow=? where IsShow=?",
                    new Object[]{"1", "0"});
        } else {
            usedb.execSQL("delete from im_friends where UserId=? and UserType=?",
                    new String[]{guid, chattype});
            // 将该联系人IsShow="0"的未读消息置为已读
            String sql = "update im_imessage set IsShow=? where IsShow=? and IsSend=? and ChatType=? and (Sender_UserId=? or Receiver_UserId=?)";
            usedb.execSQL(sql,
                    new Object[]{"1", "0", "1", chattype, guid, guid});
        }
        return 1;
    }

    /**
     * A negative rowId deletes nothing and returns 0; otherwise that single row is removed, which
     * for a split message is only one segment.
     */
    public static int deleteChatContent(int rowId) {
        if (rowId >= 0) {
            SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
            usedb.execSQL("delete from im_imessage where Id=?", new String[]{rowId + ""});
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Deletes every row of msgId, including all segments of a split message.
     */
    public static int deleteChatContent(String msgId) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        usedb.execSQL("delete from im_imessage where MsgId=?", new String[]{msgId});
        return 1;
    }

    /**
     * Clears all messages and conversation entries, leaving groups and members untouched.
     */
    public static int deleteAllDataOfUser() {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        usedb.execSQL("delete from im_imessage ");
        usedb.execSQL("delete from im_friends ");
        return 1;
    }

    /**
     * Removes the conversation's messages, with guid as sender or receiver under chattype,
     * together with its im_friends entry.
     */
    public static int deleteChatData(String guid, String chattype) {
        SQLiteDatabase usedb = IMDBOpenHelper.getInstance().getWritableDatabase();
        // guid的表（包括im_friends和im_imessage）数据都要删除
        usedb.execSQL(
                "delete from im_imessage where ChatType=? and (Sender_UserId=? or Receiver_UserId=?)",
                new String[]{chattype, guid, guid});
        usedb.execSQL("delete from im_friends where UserId=? and UserType=?", new String[]{guid, chattype});
        return 1;
    }

    /**
     * An empty loginid returns "" without querying; when several users match, the last row's
     * userguid wins.
     */
    public static String getUserguidByLoginId(String loginid) {
        String guid = "";
        if (!TextUtils.isEmpty(loginid)) {
            Cursor cur = FrmDBOpenHelper.getInstance().getWritableDatabase().rawQuery(
                    "select userguid from MOA_User where LoginId = ?",
                    new String[]{loginid});
            while (cur.moveToNext()) {
                guid = cur.getString(0);
            }
            cur.close();
        }
        return guid;
    }


}
