/*
 * Opens a separate SQLite database for each logged-in user's instant messaging data. getInstance
 * builds one shared helper, named from the stored login id, the first time it is called and
 * returns that helper afterwards. cleanInstance closes the helper and clears it, so the next
 * getInstance call opens the database of whoever is logged in then. When a user's database file is
 * first created, onCreate builds its message, friend, group and group-member tables. Callers must
 * handle a null from getInstance, which it returns when no login id is stored.
 */
package com.quaralia.mobileim.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;

/**
 * 即时通讯数据库类
 */
public class IMDBOpenHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in an existing file and calls
     * onUpgrade when this value is higher.
     */
    public final static int VERSION = 1;
    public static final String DBNAME = "epointim";
    /**
     * Holds the shared helper; it stays null until getInstance succeeds and becomes null again
     * after cleanInstance.
     */
    public static IMDBOpenHelper instance;

    /**
     * 得到IM数据库接口
     * 
     * @return
     */
    public static IMDBOpenHelper getInstance() {
        // The helper is built only once, so a changed login id has no effect until cleanInstance
        // is called.
        if (instance == null) {
            String userName = FrmDBService.getConfigValue("MOAConfigKeys_LoginId");
            // When the login id is empty, nothing is cached, so a later call tries again instead
            // of reusing a failure.
            if (TextUtils.isEmpty(userName)) {
                Log.e("IM", "用户名获取失败，IM数据库初始化失败!");
                return null;
            }
            instance = new IMDBOpenHelper(AppUtil.getApplicationContext(), userName);
        }
        return instance;
    }

    /**
     * 清空IM数据库对象
     */
    public static void cleanInstance() {
        if (instance != null) {
            // Closing before the field is cleared releases the open database, so no connection is
            // left behind with no reference to it.
            instance.close();
            instance = null;
        }
    }

    /**
     * 私有构造
     * 
     * @param context
     * @param name
     */
    private IMDBOpenHelper(Context context, String name) {
        // The file name is DBNAME, an underscore and the login id, so login id u1 gives DBNAME_u1
        // and users never share a file; the null factory selects the default cursor.
        super(context, DBNAME + "_" + name, null, VERSION);
        System.out.println("初始化IM数据库:" + DBNAME + "_" + name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the file does not exist yet; apart from the
        // autoincrement Id, times, flags and sizes are all stored as text.
        db.execSQL("create table im_imessage("
                + "Id integer PRIMARY KEY autoincrement,"
                + "MsgId text,"
                + "Sender_UserId text,"
                + "SendTime text,"
                + "Receiver_UserId text,"
                + "Content text,"
                + "Duration text,"
                + "MsgType text,"
                + "IsSend text,"
                + "IsShow text,"
                + "FileSize text, FileState text,"
                + "ChatType text)");
        db.execSQL("create table im_friends("
                + "Id integer PRIMARY KEY autoincrement,"
                + "UserId text,"
                + "UserType text)");
        db.execSQL("create table im_groups("
                + "Id integer PRIMARY KEY autoincrement,"
                + "GroupId text,"
                + "GroupName text,"
                + "Introduction text,"
                + "Notice text,"
                + "JoinSetting text,"
                + "CreatorId text,"
                + "OwnerId text,"
                + "OwneruserType text,"
                + "Namepy text,"
                + "Type text,"
                + "CreateTime text)");
        // Member rows refer to their group only through the GroupId text column; no constraint
        // links them to im_groups.
        db.execSQL("create table im_groupmembers("
                + "Id integer PRIMARY KEY autoincrement,"
                + "MemberId text,"
                + "GroupId text,"
                + "IsManager text,"
                + "LastRecvMsgId text,"
                + "MsgHintSetting text,"
                + "JoinTime text,"
                + "ModifyCardByMng text,"
                + "Card_Nname text,"
                + "Card_Sex text,"
                + "Card_NUMBER text,"
                + "Card_EMAIL text,"
                + "Card_REMARK,"
                + "Type)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
