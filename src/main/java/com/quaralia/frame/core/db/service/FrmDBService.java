/*
 * Reads and writes three SQLite tables through the FrmDBOpenHelper singleton: key/value config
 * entries, per-user search keywords and error log entries. Each method fetches the writable
 * database afresh through db(), so the class keeps no state of its own. The single-string readers
 * turn both a missing row and a SQL NULL into "", so callers never need a null check.
 */
package com.quaralia.frame.core.db.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.frame.core.db.FrmDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架数据库读写：配置项、搜索记录和错误日志。
 */
public class FrmDBService {

	/**
	 * Called once per operation; opening and caching the connection is left to FrmDBOpenHelper.
	 */
	private static SQLiteDatabase db() {
		return FrmDBOpenHelper.getInstance().getWritableDatabase();
	}

	/**
	 * 读取配置项，未设置（或存的是null）时返回""，从不返回null。
	 */
	public static String getConfigValue(String key) {
		// Only the first matching row is read; on an empty cursor moveToNext() returns false, so
		// value stays "".
		Cursor cursor = db().rawQuery("select ConfigValue from Frame_Config where ConfigKey = ?",
				new String[]{key});
		String value = "";
		if (cursor.moveToNext() && !cursor.isNull(0)) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * 写入配置项，已有的值被替换。
	 */
	public static void setConfigValue(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("ConfigKey", key);
		values.put("ConfigValue", value);
		// CONFLICT_REPLACE removes a row that breaks a uniqueness constraint before inserting, so
		// replacing an old value relies on the table keeping ConfigKey unique.
		db().insertWithOnConflict("Frame_Config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void deleteConfigValue(String key) {
		db().delete("Frame_Config", "ConfigKey = ?", new String[]{key});
	}

	/**
	 * 某人的搜索关键字，最近的在前。
	 */
	public static List<String> getSearchRecordByUserGuid(String userGuid) {
		// Newest first comes from sorting by descending Id.
		Cursor cursor = db().rawQuery(
				"select KeyWord from Frame_SearchRecord where UserGuid = ? order by Id desc",
				new String[]{userGuid});
		List<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	/**
	 * 保存搜索关键字；同一人的相同关键字只保留最新一条。
	 */
	public static void insertSearchRecord(String keyWord, String userGuid) {
		SQLiteDatabase db = db();
		// Deleting the old copy first gives the re-inserted keyword a new, higher Id. It then
		// moves to the top of getSearchRecordByUserGuid instead of being listed twice.
		db.delete("Frame_SearchRecord", "KeyWord = ? and UserGuid = ?", new String[]{keyWord, userGuid});
		ContentValues values = new ContentValues();
		values.put("KeyWord", keyWord);
		values.put("UserGuid", userGuid);
		db.insert("Frame_SearchRecord", null, values);
	}

	public static void deleteAllSearchByUserGuid(String userGuid) {
		db().delete("Frame_SearchRecord", "UserGuid = ?", new String[]{userGuid});
	}

	/**
	 * 最新的一条错误日志，没有时返回""。
	 */
	public static String getTopErrorLog() {
		// The descending sort plus limit 1 keeps only the row with the highest Id.
		Cursor cursor = db().rawQuery("select ErrorLog from Frame_ErrorLog order by Id desc limit 1", null);
		String log = "";
		if (cursor.moveToNext() && !cursor.isNull(0)) {
			log = cursor.getString(0);
		}
		cursor.close();
		return log;
	}
}
