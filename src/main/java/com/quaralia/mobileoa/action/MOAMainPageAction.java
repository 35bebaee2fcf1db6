/*
 * Keeps the list of app modules in the local Frame_AppInfo SQLite table and picks which of them
 * the main page shows. setAppInfo replaces the stored rows with a server list, getAppConfigList
 * reads every row back into models, and getMainPageAppConfigList filters that list by per-user
 * visibility flags held in the FrmDBService config. All three methods are static synchronized, so
 * they share the class lock; the nested call from the filter into getAppConfigList works because
 * Java monitors are re-entrant.
 */
package com.quaralia.mobileoa.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.model.MOAAppConfigModel;

import java.util.ArrayList;
import java.util.List;

public class MOAMainPageAction {

    /**
     * 保存应用配置信息
     * @param appconfigList
     */
    public static synchronized void setAppInfo(List<MOAAppConfigModel> appconfigList)
    {
        SQLiteOpenHelper openhelper = FrmDBOpenHelper.getInstance();
        SQLiteDatabase db = openhelper.getWritableDatabase();

        // An empty list leaves the stored rows untouched, so a blank server reply does not wipe
        // the modules already cached.
        if(appconfigList.size() > 0)
        {
            db.execSQL("delete from Frame_AppInfo");
            for(int i=0;i<appconfigList.size();i++)
            {
                MOAAppConfigModel model = appconfigList.get(i);
                db.execSQL("delete from Frame_AppInfo where ModuleId = ?", new String[]{model.moduleId});
                // The INSERT names no columns, so these nine values must follow the table's column
                // order, the same order in which the SELECT in getAppConfigList reads them by
                // index 0 to 8.
                db.execSQL("INSERT INTO Frame_AppInfo VALUES(?,?,?,?,?,?,?,?,?)",
                        new String[]{model.moduleId, model.moduleName, model.type,
                                model.className, model.packageName, model.imageUrl,
                                model.webUrl, model.appUrl, model.params});
            }
        }
    }

    /**
     * 获取应用权限信息
     */
    public static synchronized List<MOAAppConfigModel> getAppConfigList()
    {
        SQLiteOpenHelper openhelper = FrmDBOpenHelper.getInstance();
        SQLiteDatabase db = openhelper.getWritableDatabase();

            Cursor c = db.rawQuery("SELECT ModuleId,ModuleName,Type,ClassName,PackageName,ImageUrl,WebUrl,AppUrl,Params FROM Frame_AppInfo", null);
            List<MOAAppConfigModel> lstApp = new ArrayList<MOAAppConfigModel>();
            while(c.moveToNext())
            {
                MOAAppConfigModel model = new MOAAppConfigModel();
                model.moduleId = c.getString(0);
                model.moduleName = c.getString(1);
                model.type = c.getString(2);
                model.className = c.getString(3);
                model.packageName = c.getString(4);
                model.imageUrl = c.getString(5);
                model.webUrl = c.getString(6);
                model.appUrl = c.getString(7);
                model.params = c.getString(8);
                lstApp.add(model);
            }
            c.close();

        return lstApp;
    }

    /**
     * 获取主页App
     */
    public static synchronized List<MOAAppConfigModel> getMainPageAppConfigList()
    {
        List<MOAAppConfigModel> lstApp = new ArrayList<MOAAppConfigModel>();
        List<MOAAppConfigModel> allAppConfig =  getAppConfigList();
        for(int j=0;j<allAppConfig.size();j++)
        {
            MOAAppConfigModel model = allAppConfig.get(j);
            String userguid = FrmDBService.getConfigValue("MOAConfigKeys_UserGuid");
            // The visibility key is the user guid joined to the module id, e.g. user "u1" and
            // module "m5" give "u1m5". A stored value of "1" or an empty string shows the app, and
            // any other value hides it.
            String key = userguid+model.moduleId;
            String showApp = FrmDBService.getConfigValue(key);
            if((showApp.equals("1"))||(showApp.equals("")))
            {
                lstApp.add(model);
            }
        }

        return lstApp;
    }
}
