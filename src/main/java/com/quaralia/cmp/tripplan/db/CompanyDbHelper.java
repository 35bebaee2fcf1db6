/*
 * Creates the local SQLite database "companydb" with a single table, code_items, which caches code
 * items as five text columns.
 */
package com.quaralia.cmp.tripplan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 单位代码项(code_items)数据库管理类
 * 
 *
 */
public class CompanyDbHelper extends SQLiteOpenHelper
{

    public static final int VERSION = 1;

    public CompanyDbHelper(Context context)
    {
        super(context, "companydb", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Inserts elsewhere bind values by position, so they rely on this column order: ItemValue,
        // ItemText, ItemID, CodeID, CodeName.
        db.execSQL("create table code_items(ItemValue text,ItemText text,ItemID text,CodeID text,CodeName text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

}
