/*
 * Shares one writable database among callers through a process-wide instance and a reference
 * count. initializeInstance must run with a helper before getInstance, which otherwise throws
 * IllegalStateException; any later initializeInstance calls are ignored. Each openDatabase must be
 * paired with a closeDatabase, because the first open obtains the database and the close that
 * brings the count back to zero closes it.
 */
package com.quaralia.cmp.tripplan.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 单位(company)数据库管理器
 * 
 *
 */
public class CompanyDbManager
{
    /**
     * Number of opens not yet matched by a close.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static CompanyDbManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    /**
     * 
     * 初始化数据库
     * 
     * @param helper
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper)
    {
        if (instance == null)
        {
            instance = new CompanyDbManager();
            mDatabaseHelper = helper;
        }
    }

    /**
     * 
     * 获得数据库实例
     * 
     * @return
     */
    public static synchronized CompanyDbManager getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException(CompanyDbManager.class.getSimpleName()
                    + "没有实例化，请先调用initializeInstance方法");
        }

        return instance;
    }

    /**
     * 获取数据库可写实例
     * 
     * @return
     */
    public synchronized SQLiteDatabase openDatabase()
    {
        // Example: open, open, close, close moves the count 1, 2, 1, 0; the database is obtained
        // at 1 and closed at 0, so nested users share one handle.
        if (mOpenCounter.incrementAndGet() == 1)
        {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * 获取数据库可读实例
     * 
     * @return
     */
    public synchronized SQLiteDatabase getReadDatabase()
    {
        // Not counted, so a closeDatabase call neither pairs with nor closes this handle.
        return mDatabaseHelper.getReadableDatabase();
    }

    /**
     * 关闭数据实例链接
     */
    public synchronized void closeDatabase()
    {
        if (mOpenCounter.decrementAndGet() == 0)
        {
            mDatabase.close();
        }
    }
}
