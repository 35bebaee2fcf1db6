/*
 * Keeps a local copy of the organisation's departments and users and answers contact queries from
 * it. synData requests the department list, and its result, handled in refresh, replaces the
 * MOA_OU rows and then requests users page by page, appending to MOA_User and broadcasting
 * progress after each page. The query methods turn MOA_OU and MOA_User rows into maps keyed by
 * column name, plus a "type" of "ou" or "user". The personal address-book requests report to the
 * activity, and the JSON and model helpers turn those replies into lists. The db handle, page
 * index, counters and timing fields are instance state shared across these callbacks, so a sync
 * must begin with synData to reset them.
 */
package com.quaralia.mobileoa.action;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.androidmobile.core.string.HanzhisToPinYin;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileim.task.GetGroupInfoTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOAMyAddressBookModel;
import com.quaralia.mobileoa.model.MOAMyAddressGroupModel;
import com.quaralia.mobileoa.model.MOAOUModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.task.MOAAddress_GetAllOUListTask;
import com.quaralia.mobileoa.task.MOAAddress_GetAllUserListTask;
import com.quaralia.mobileoa.task.MOAMyAddressBookListTask;
import com.quaralia.mobileoa.task.MOAMyAddressGroupListTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as the callback only for the sync tasks it starts itself; the address-book tasks are
 * given the activity as callback, so their results never reach refresh here.
 */
public class MOAContactAction extends MOABaseAction implements BaseTask.BaseTaskCallBack {
    public MOAContactAction(MOABaseActivity activity) {
        super(activity);

    }

    /**
     * 将hashmap转换为model
     */
    public MOAUserModel getUserModelByMap(HashMap<String, Object> map) {
        MOAUserModel model = new MOAUserModel();
        // Matches map keys to MOAUserModel's declared field names and stores each non-null value's
        // toString(), so {"DisplayName": 42} sets DisplayName to "42"; keys that are absent or
        // null leave the field at its default.
        Field[] fields = model.getClass().getDeclaredFields();
        for (Field field : fields) {
            String key = field.getName();
            if (map.get(key.toString()) != null) {
                String value = map.get(key).toString();
                try {
                    field.set(model, value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return model;
    }

    /**
     * 获取我的通讯录的分组列表
     */
    public void getMyAddressGroup() {
        // The cast requires the activity to implement BaseTaskCallBack, otherwise it throws
        // ClassCastException; the reply arrives at the activity under GET_MY_GROUP_ADDRESS_TASKID.
        MOAMyAddressGroupListTask tempTask = new MOAMyAddressGroupListTask(GET_MY_GROUP_ADDRESS_TASKID,
                (BaseTask.BaseTaskCallBack) activity);
        tempTask.type = "";
        // The department and owner guids come from stored config values, so they are only
        // meaningful after those keys have been saved.
        tempTask.BaseOuGuid = (String) FrmDBService
                .getConfigValue("MOAConfigKeys_OuGuid");
        tempTask.OwnerUserGuid = (String) FrmDBService
                .getConfigValue("MOAConfigKeys_UserGuid");
        tempTask.start();
    }

    /**
     * 获取我通讯录的列表
     */
    public void getMyAddressBook(String guid) {
        MOAMyAddressBookListTask tempTask = new MOAMyAddressBookListTask(GET_MY_BOOK_ADDRESS_TASKID,
                (BaseTask.BaseTaskCallBack) activity);
        tempTask.type = "";
        tempTask.OwnerUserGuid = (String) FrmDBService
                .getConfigValue("MOAConfigKeys_UserGuid");
        // The group guid chooses which group's entries are requested; the other parameters are the
        // same as in getMyAddressGroup.
        tempTask.GroupGuid = guid;
        tempTask.BaseOuGuid = (String) FrmDBService
                .getConfigValue("MOAConfigKeys_OuGuid");
        tempTask.start();
    }

    /**
     * 根据返回的json逐层获取数据
     */
    public ArrayList<MOAMyAddressGroupModel> getGroupListByJson(JsonObject json) {
        ArrayList<MOAMyAddressGroupModel> models = new ArrayList<MOAMyAddressGroupModel>();
        // UserArea is read outside the try, so a reply without it throws to the caller; only the
        // GroupList lookup and parsing fall back to the empty list created above.
        JsonObject data = json.get("UserArea").getAsJsonObject();
        try {
            JsonArray group = data.getAsJsonArray("GroupList");
            models = JsonUtil.DocumentJson(group, MOAMyAddressGroupModel.class, "GroupInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    public String getUserGuidByLoginId(String loginId) {
        String userguid = "";
        // Returns the UserGuid of the first row with that login ID, or "" when none exists.
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from MOA_User where LoginID = ?", new String[]{loginId});
        if (cursor.moveToNext()) {
            userguid = cursor.getString(cursor.getColumnIndex("UserGuid"));
        }
        cursor.close();
        return userguid;
    }

    /**
     * 根据返回的json逐层获取数据
     */
    public ArrayList<MOAMyAddressBookModel> getBookListByJson(JsonObject json) {
        ArrayList<MOAMyAddressBookModel> models = new ArrayList<MOAMyAddressBookModel>();
        JsonObject data = json.get("UserArea").getAsJsonObject();
        try {
            JsonArray group = data.getAsJsonArray("UserList");
            models = JsonUtil.DocumentJson(group, MOAMyAddressBookModel.class, "UserInfo");
        } catch (Exception e) {
            // Any failure in reading UserList or parsing it gives an empty list instead of partial
            // results.
            models = new ArrayList<MOAMyAddressBookModel>();
        }
        return models;
    }

    /**
     * 遍历model填充adapter
     */
    public ArrayList<HashMap<String, Object>> getMyAddressBookList(ArrayList models) {
        ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
        for (Object model : models) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Uses the same keys as the database-backed lists (type, OUName, OUGuid, DisplayName,
            // UserGuid), so groups appear as "ou" entries and book entries as "user" entries.
            if (model instanceof MOAMyAddressGroupModel) {
                MOAMyAddressGroupModel m = (MOAMyAddressGroupModel) model;
                map.put("type", "ou");
                map.put("OUName", m.GroupName);
                map.put("OUGuid", m.GroupGuid);

            } else {
                // Any element that is not a group model is cast to MOAMyAddressBookModel, so the
                // list may only hold these two types; Title and OUName are left blank.
                MOAMyAddressBookModel m = (MOAMyAddressBookModel) model;
                map.put("type", "user");
                map.put("OUName", "");
                map.put("Title", "");
                map.put("DisplayName", m.ObjectName);
                map.put("UserGuid", m.ObjectGuid);
            }
            maps.add(map);
        }
        return maps;
    }

    public ArrayList<HashMap<String, Object>> getAllUserByOuGuid(String OuGuid) {
        ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
        db = dbHelper.getWritableDatabase();

        // 首先找到组织列表
        Cursor ouCursor = db.rawQuery("select * from MOA_OU where ParentOUGuid= ?", new String[]{OuGuid});
        // Child departments, those whose ParentOUGuid equals the given guid, are listed before the
        // users of the department itself.
        String[] ouColumnName = ouCursor.getColumnNames();
        while (ouCursor.moveToNext()) {
            HashMap<String, Object> ouMap = new HashMap<String, Object>();
            ouMap.put("type", "ou");
            // Every column is copied as a string under its own column name, so the keys follow the
            // MOA_OU schema.
            for (String key : ouColumnName) {
                ouMap.put(key, ouCursor.getString(ouCursor.getColumnIndex(key)));
            }
            maps.add(ouMap);
        }

        ouCursor.close();
        // 其次找到用户列表
        Cursor userCursor = db.rawQuery("select * from MOA_User where OUGuid = ?", new String[]{OuGuid});
        String[] userColumnName = userCursor.getColumnNames();
        while (userCursor.moveToNext()) {
            HashMap<String, Object> userMap = new HashMap<String, Object>();
            userMap.put("type", "user");
            for (String key : userColumnName) {
                userMap.put(key, userCursor.getString(userCursor.getColumnIndex(key)));
            }
            // Each user costs one more query for its department name; OUGuid must be non-null,
            // since toString() is called on it.
            userMap.put("OUName", getOuNameByOuGuid(userMap.get("OUGuid").toString()));

            maps.add(userMap);
        }
        userCursor.close();


        return maps;
    }

    public HashMap<String, Object> getUserDetailByGuid(String guid) {
        db = dbHelper.getWritableDatabase();
        HashMap<String, Object> userMap = new HashMap<String, Object>();
        Cursor userCursor = db.rawQuery("select * from MOA_User where UserGuid = ?", new String[]{guid});
        String[] userColumnName = userCursor.getColumnNames();
        // An unknown guid gives an empty map with no "type" key; if several rows match, the last
        // one's values win.
        while (userCursor.moveToNext()) {
            userMap.put("type", "user");
            for (String key : userColumnName) {
                userMap.put(key, userCursor.getString(userCursor.getColumnIndex(key)));
            }
            userMap.put("OUName", "");
        }
        userCursor.close();
        return userMap;
    }

    public String getOuNameByOuGuid(String guid) {
        db = dbHelper.getWritableDatabase();
        Cursor ouNameCursor = db.rawQuery("select OUName from MOA_OU where OUGuid= ?", new String[]{guid});
        String ouName = "";
        // With no matching department the name stays ""; with several, the last row's name is
        // returned.
        while (ouNameCursor.moveToNext()) {
            ouName = ouNameCursor.getString(0);
        }
        ouNameCursor.close();
        return ouName;
    }

    /**
     * 获取所有人员
     */
    public ArrayList getAllUser() {
        ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
        db = dbHelper.getWritableDatabase();
        Cursor userCursor = db.rawQuery("select * from MOA_User", null);
        String[] userColumnName = userCursor.getColumnNames();
        while (userCursor.moveToNext()) {
            HashMap<String, Object> userMap = new HashMap<String, Object>();
            userMap.put("type", "user");
            for (String key : userColumnName) {
                userMap.put(key, userCursor.getString(userCursor.getColumnIndex(key)));
            }
            // Same per-row department lookup as in getAllUserByOuGuid, here across every user, so
            // the query count grows with the table.
            userMap.put("OUName", getOuNameByOuGuid(userMap.get("OUGuid").toString()));
            maps.add(userMap);
        }
        userCursor.close();

        return maps;
    }

    /**
     * 根据关键字模糊查询
     */
    public ArrayList getUserByKeyWord(String keyword) {
        ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
        // The keyword is wrapped in % on both sides and matched against name, NamePYShou and
        // mobile, so "138" finds any mobile containing 138; % or _ typed by the user act as LIKE
        // wildcards.
        db = dbHelper.getWritableDatabase();
        // 查询人员
        Cursor userCursor = db.rawQuery(
                "select * from MOA_User where DisplayName like ? or NamePYShou like ? or Mobile like ?",
                new String[]{"%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",});
        String[] userColumnName = userCursor.getColumnNames();
        while (userCursor.moveToNext()) {
            HashMap<String, Object> userMap = new HashMap<String, Object>();
            userMap.put("type", "user");
            for (String key : userColumnName) {
                userMap.put(key, userCursor.getString(userCursor.getColumnIndex(key)));
            }
            userMap.put("OUName", getOuNameByOuGuid(userMap.get("OUGuid").toString()));
            maps.add(userMap);
        }
        userCursor.close();

        return maps;
    }

    /********************************************************************************************/
    public static final int GET_ALL_OU_LIST_TASKID = 0x3001;
    /**
     * 0x3001 and 0x3002 are 12289 and 12290, so all five task IDs form the run 12289–12293, which
     * refresh uses to tell the replies apart.
     */
    public static final int GET_ALL_USER_LIST_TASKID = 0x3002;
    public static final int GET_MY_GROUP_ADDRESS_TASKID = 12291;
    public static final int GET_MY_BOOK_ADDRESS_TASKID = 12292;
    public static final int GetGroupInfoTaskID = 12293;
    /**
     * A page holding exactly this many users is taken to mean more may follow.
     */
    private static final int PageSize = 1000;
    public static final String BroadCast_SynPercent_Action = "BroadCast_SynPercent_Action";
    /**
     * Config key under which the time of the last stored user page is saved, formatted yyyy-MM-dd
     * HH:mm:ss.
     */
    public static final String Key_Syn_Time = "Key_Syn_Time";
    /**
     * Pages are numbered from 1. The index grows while paging and starts again with each sync.
     */
    private int currentIndex = 1;
    /**
     * 数据库帮助
     */
    FrmDBOpenHelper dbHelper = FrmDBOpenHelper.getInstance();
    /**
     * Reassigned by nearly every method; setOuList and setUserList use whichever handle was
     * assigned last, which refresh sets just before calling them.
     */
    private SQLiteDatabase db;
    /**
     * Fraction from 0 to 1 sent in each progress broadcast.
     */
    private float synPercent;
    /**
     * Users stored so far in the current sync, summed over pages.
     */
    private long synCount;
    /**
     * Total reported by the server; stays 0 until a page carries a non-empty UserCount.
     */
    private long allUserCount;

    /**
     * 同步通讯录数据
     */
    public void synData() {
        db = dbHelper.getWritableDatabase();
        // Each table is emptied only when its fresh data has arrived, so a failed request keeps
        // the stored contacts.
        // A new sync starts from the first page with its own counts.
        currentIndex = 1;
        synCount = 0;
        allUserCount = 0;
        // 同步oulist
        getAllOUList();
        // The group-info request is made alongside the department request when needWXX() returns
        // zero or more; its reply only goes through FrmTaskDealFlow.
        if (MOABaseInfo.needWXX() >= 0)
            getAllGroupsList();
    }

    /**
     * 判断数据库中是否有数据
     */
    public boolean hasSynData() {
        db = dbHelper.getWritableDatabase();
        boolean hasSynData = false;
        Cursor cursor = db.rawQuery("select * from MOA_User", null);
        // True as soon as at least one user row exists; departments alone do not count.
        hasSynData = cursor.moveToNext();
        cursor.close();
        Log.i("tracy", hasSynData + "");
        return hasSynData;

    }

    private void getAllOUList() {
        // startTime is read back in setOuList to log how long the request and insert took.
        startTime = System.currentTimeMillis();
        new MOAAddress_GetAllOUListTask(GET_ALL_OU_LIST_TASKID, this).start();
    }

    private void getAllGroupsList() {
        new GetGroupInfoTask(GetGroupInfoTaskID, this).start();
    }

    private void setOuList(ArrayList<MOAOUModel> list) {
        // Each insert joins one transaction, and the batch is committed when endTransaction
        // follows setTransactionSuccessful.
        db.beginTransaction();// 保证批量insert效率高。需要配合setTransactionSuccessful和endTransaction
        for (MOAOUModel m : list) {
            ContentValues values = new ContentValues();
            values.put("OUGuid", m.OUGuid);
            values.put("OUName", m.OUName);
            values.put("ParentOUGuid", m.ParentOUGuid);
            values.put("HasChildOu", m.HasChildOu);
            values.put("HasChildUser", m.HasChildUser);
            values.put("OrderNum", m.OrderNum);
            values.put("NamePYShou", m.NamePYShou);
            values.put("Mark", m.Mark);
            db.insert("MOA_OU", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        endTime = System.currentTimeMillis();
        // The millisecond difference is divided as a long, so 1999 ms logs as 1s.
        Log.i("tracy", "synOuList用时time=" + (endTime - startTime) / 1000 + "s");
    }

    /**
     * Shared by both request and insert pairs; each user page resets startTime, so the log shows
     * one page's time, not the whole sync.
     */
    long startTime;
    long endTime;

    private void getAllUserList() {
        startTime = System.currentTimeMillis();
        MOAAddress_GetAllUserListTask tempTask = new MOAAddress_GetAllUserListTask(GET_ALL_USER_LIST_TASKID, this);
        // The task takes the page number as a string; currentIndex starts at 1 and grows by one
        // for each full page.
        tempTask.CurrentPageIndex = String.valueOf(currentIndex);
        tempTask.PageSize = PageSize;
        tempTask.start();
    }

    private void setUserList(ArrayList<MOAUserModel> list) {
        db.beginTransaction();// 保证批量insert效率高。需要配合setTransactionSuccessful和endTransaction
        for (MOAUserModel m : list) {
            ContentValues values = new ContentValues();
            values.put("UserGuid", m.UserGuid);
            values.put("LoginID", m.LoginID);
            values.put("DisplayName", m.DisplayName);
            values.put("OUGuid", m.OUGuid);
            values.put("OrderNumber", m.OrderNumber);
            values.put("Title", m.Title);
            values.put("TelephoneOffice", m.TelephoneOffice);
            values.put("TelephoneHome", m.TelephoneHome);
            values.put("Mobile", m.Mobile);
            values.put("Email", m.Email);
            values.put("Sex", m.Sex);
            values.put("Fax", m.Fax);
            values.put("PostalAddress", m.PostalAddress);
            values.put("PostalCode", m.PostalCode);
            values.put("PhotoUrl", m.PhotoUrl);
            values.put("Description", m.Description);
            values.put("ShortMobile", m.ShortMobile);
            values.put("QQNumber", m.QQNumber);
            values.put("NTXExtNumber", m.NTXExtNumber);
            try {
                // NamePYShou is always recomputed from DisplayName, replacing any value from the
                // server; on failure it is stored as "" so that keyword search still works on name
                // and mobile.
                m.NamePYShou = HanzhisToPinYin.cn2FirstSpell(m.DisplayName);
            } catch (Exception e) {
                m.NamePYShou = "";
            }
            values.put("NamePYShou", m.NamePYShou);
            values.put("SequenceId", m.SequenceId);
            values.put("Mark", m.Mark);
            db.insert("MOA_User", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        endTime = System.currentTimeMillis();
        Log.i("tracy", "synUserList用时time=" + (endTime - startTime) / 1000 + "s");
    }

    /**
     * Dispatches on the task ID; parsing and storing are placed in a BusinessOperation passed to
     * FrmTaskDealFlow together with the reply.
     */
    @Override
    public void refresh(int taskId, Object obj) {
        /**
         * 获取所有部门信息
         */
        if (taskId == GET_ALL_OU_LIST_TASKID) {
            new FrmTaskDealFlow(activity, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    // The department list is read from UserArea.OuList, each element parsed
                    // through its "OuInfo" entry.
                    ArrayList<MOAOUModel> list = JsonUtil.DocumentJson(
                            ((JsonObject) obj).get("UserArea").getAsJsonObject().get("OuList").getAsJsonArray(),
                            MOAOUModel.class, "OuInfo");// 解析ou的json
                    db = dbHelper.getWritableDatabase();
                    // Old departments are deleted, the new ones inserted, and only then is the
                    // first user page requested, so users are always fetched after departments.
                    db.delete("MOA_OU", null, null);
                    setOuList(list);
                    // 开线程获取联系人
                    getAllUserList();
                }
            }, null, null, null).dealFlow();
        } else if (taskId == GetGroupInfoTaskID) {
            // Group info is passed to FrmTaskDealFlow with no business operation, so nothing from
            // it is stored here.
            new FrmTaskDealFlow(activity, (JsonObject) obj, null, null, null, null).dealFlow();
        }
        /**
         * 获取所有联系人信息
         */
        else if (taskId == GET_ALL_USER_LIST_TASKID) {
            new FrmTaskDealFlow(activity, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    JsonArray array = ((JsonObject) obj).get("UserArea").getAsJsonObject().get("UserList")
                            .getAsJsonArray();
                    String allUserCountStr = ((JsonObject) obj).get("UserArea").getAsJsonObject().get("UserCount")
                            .getAsString();
                    // The total is taken once per sync, since synData resets allUserCount to 0 and
                    // later pages skip this once it is set.
                    if (allUserCount == 0 && allUserCountStr != null && !"".equals(allUserCountStr)) {
                        allUserCount = Long.parseLong(allUserCountStr);
                    }
                    ArrayList<MOAUserModel> list = JsonUtil.DocumentJson(array, MOAUserModel.class, "UserInfo");// 解析user的json
                    db = dbHelper.getWritableDatabase();
                    // Only the first page clears MOA_User; later pages append to it.
                    if (currentIndex == 1) {
                        db.delete("MOA_User", null, null);
                    }
                    setUserList(list);
                    // 判断是否存在下一页，如果有就递归
                    if (list.size() == PageSize) {
                        // A full page requests the next one; when the total is an exact multiple
                        // of 1000, the last request returns 0 users, which stops the paging.
                        currentIndex++;
                        getAllUserList();
                    }
                    // With a total of 2500 and pages of 1000, 1000 and 500, progress goes 0.4, 0.8
                    // and 1.0.
                    synCount += list.size();
                    // Without a total, progress stays 0 while pages are full and jumps to 1 on the
                    // first short page.
                    synPercent = allUserCount > 0 ? synCount / (allUserCount * 1f)
                            : (list.size() == PageSize ? 0f : 1f);
                    Log.i("tracy", "同步进度＝" + synPercent);
                    // 记录同步时间
                    FrmDBService.setConfigValue(Key_Syn_Time,
                            DateUtil.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    // 广播同步进度
                    Intent intent = new Intent();
                    // The sync time and the broadcast are updated after every page, so receivers
                    // get the "Percent" float once per page, and the stored time is that of the
                    // latest page.
                    intent.setAction(BroadCast_SynPercent_Action);
                    intent.putExtra("Percent", synPercent);
                    activity.sendBroadcast(intent);
                }
            }, null, null, null).dealFlow();
        }

    }
    /********************************************************************************************/
}
