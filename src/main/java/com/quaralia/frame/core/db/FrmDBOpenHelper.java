package com.quaralia.frame.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.frame.core.app.AppUtil;

/**
 * 框架数据库：配置项、搜索记录、错误日志、下载记录、应用配置、通讯录和资讯栏目。
 */
public class FrmDBOpenHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	private static final String DBNAME = "frame";
	private static FrmDBOpenHelper instance;

	private final Context context;

	/**
	 * 得到框架数据库接口。The helper is bound to the current application context and is rebuilt
	 * when that context changes (a new Application, as in each Robolectric test).
	 */
	public static synchronized FrmDBOpenHelper getInstance() {
		Context context = AppUtil.getApplicationContext();
		if (instance == null || instance.context != context) {
			if (instance != null) {
				instance.close();
			}
			instance = new FrmDBOpenHelper(context);
		}
		return instance;
	}

	private FrmDBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// FrmDBService
		db.execSQL("create table Frame_Config(ConfigKey text PRIMARY KEY, ConfigValue text)");
		db.execSQL("create table Frame_SearchRecord(Id integer PRIMARY KEY autoincrement, KeyWord text, UserGuid text)");
		db.execSQL("create table Frame_ErrorLog(Id integer PRIMARY KEY autoincrement, ErrorLog text, LogTime text)");
		// Status: 0 下载中, 1 暂停, 2 失败, 3 排队, 4 完成. FileSize also holds progress values.
		db.execSQL("create table Frame_DownLoad(DownLoadId integer, Name text, Type text, FileSize text,"
				+ " Status integer, LocalPath text, Url text, FileDir text, FileType text)");
		// Filled by a positional INSERT, so the nine columns keep this order.
		db.execSQL("create table Frame_AppInfo(ModuleId text, ModuleName text, Type text, ClassName text,"
				+ " PackageName text, ImageUrl text, WebUrl text, AppUrl text, Params text)");
		db.execSQL("create table MOA_OU(OUGuid text, OUName text, ParentOUGuid text, HasChildOu text,"
				+ " HasChildUser text, OrderNum text, NamePYShou text, Mark text)");
		db.execSQL("create table MOA_User(UserGuid text, LoginID text, DisplayName text, OUGuid text,"
				+ " OrderNumber text, Title text, TelephoneOffice text, TelephoneHome text, Mobile text,"
				+ " Email text, Sex text, Fax text, PostalAddress text, PostalCode text, PhotoUrl text,"
				+ " Description text, ShortMobile text, QQNumber text, NTXExtNumber text, NamePYShou text,"
				+ " SequenceId text, Mark text)");
		// Filled by a positional INSERT, so the four columns keep this order.
		db.execSQL("create table MOA_Webinfo_Category(CategoryGuid text, CategoryName text,"
				+ " ParentCategoryGuid text, IsTongzhiGongGao text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
