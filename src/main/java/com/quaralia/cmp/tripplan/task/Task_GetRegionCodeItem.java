/*
 * Refreshes and queries a local cache of region codes. execute asks the
 * Select_CodeItems_By_CodeName service for the code name 地区代码, parses the <CodeItems> block into
 * CodeItemsModel objects and replaces the code_items table through saveCodeItems. It returns true
 * on that path and false when the reply is null or lacks the tag. getCodeItemsList reads the cache
 * back, filtering by code length, code prefix and name substring. Both static methods go through
 * CompanyDbManager, so initializeInstance must have run first, and each one pairs openDatabase
 * with closeDatabase.
 */
package com.quaralia.cmp.tripplan.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.cmp.kaoqin.action.CMPKaoqinAction;
import com.quaralia.cmp.tripplan.db.CompanyDbManager;
import com.quaralia.cmp.tripplan.model.CodeItemsModel;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.xml.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 更新代码项
 * 
 *
 */
public class Task_GetRegionCodeItem extends BaseRequestor
{

    /*
     * (non-Javadoc)
     * 
     * @see com.quaralia.frame.core.task.BaseRequestor#execute()
     */
    @Override
    public Object execute()
    {
        String wsURL = CMPKaoqinAction.getWebserviceUrl();
        String method = "Select_CodeItems_By_CodeName";
        WebServiceUtilDAL util = new WebServiceUtilDAL(wsURL, method, "http://tempuri.org/");
        util.addProperty("CodeName", "地区代码");

        String data = util.start();

        // Without the tag, the cached table is left untouched and false is returned.
        if (data != null && data.contains("<CodeItems>"))
        {
            String inText = StringHelp.getAttOut(data, "CodeItems");

            List<CodeItemsModel> vec = XMLUtil.DomAnalysis(inText, CodeItemsModel.class);
            saveCodeItems(vec);
            return true;
        }
        else
            return false;
    }

    /*
     * 保存代码项到缓存数据库
     */
    public static void saveCodeItems(List<CodeItemsModel> data)
    {
        SQLiteDatabase db = CompanyDbManager.getInstance().openDatabase();

        try
        {
            // The delete and all inserts share one transaction; if an insert throws,
            // endTransaction runs without the success mark, so everything rolls back and the old
            // rows remain.
            db.beginTransaction();

            db.execSQL("delete from code_items");

            for (CodeItemsModel imager : data)
            {
                // Values are bound by position in the table's column order.
                db.execSQL("insert into code_items values(?,?,?,?,?)", new String[] {
                        imager.ItemValue, imager.ItemText, imager.ItemID, imager.CodeID, imager.CodeName
                });
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        CompanyDbManager.getInstance().closeDatabase();
    }

    /**
     * 
     * 根据省市县编码和code表和过滤字符，查询出区划据的信息
     * 
     * @param sxCode
     *            区划级别
     * @param str
     *            :区划编码
     * @param name
     *            :区划名称
     * @return
     */
    public static List<Map<String, String>> getCodeItemsList(int sxCode, String str, String name)
    {
        SQLiteDatabase db = CompanyDbManager.getInstance().openDatabase();

        StringBuffer sql = new StringBuffer();
        sql.append("select ItemValue,ItemText,ItemID,CodeID,CodeName from code_items");
        // Code length selects the level; e.g. sxCode 4, str "32" and name "" match four-character
        // codes starting with "32", with any text.
        sql.append(" where length(ItemValue) = " + sxCode);
        sql.append(" and ItemValue like ? and ItemText like ?");
        sql.append(" and codename = '地区代码'");
        sql.append(" order by itemvalue");

        // An empty name gives the pattern "%%", which matches every ItemText.
        Cursor cursor = db.rawQuery(sql.toString(), new String[] {
                str + "%", "%" + name + "%"
        });

        // 获取cursor的数据，遍历结果
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // Each row becomes a map keyed by column name; no matches give an empty list.
        while (cursor.moveToNext())
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ItemValue", cursor.getString(0));
            map.put("ItemText", cursor.getString(1));
            map.put("ItemID", cursor.getString(2));
            map.put("CodeID", cursor.getString(3));
            map.put("CodeName", cursor.getString(4));
            list.add(map);
        }
        cursor.close();
        CompanyDbManager.getInstance().closeDatabase();
        return list;
    }
}
