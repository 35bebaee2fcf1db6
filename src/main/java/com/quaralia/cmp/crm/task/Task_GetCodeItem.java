/*
 * Keeps a local SQLite cache of code tables, which are lists of item values and texts grouped by
 * CodeName. execute downloads one table from Select_CodeItems_By_CodeName and, when items come
 * back, replaces that table's rows in code_items. The static getCodeItemsList overloads then read
 * the cache; one of them filters by value length and parent prefix to walk hierarchical codes.
 * Each database method opens the database through CompanyDbManager and calls closeDatabase before
 * it returns normally.
 */
package com.quaralia.cmp.crm.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.tripplan.db.CompanyDbManager;
import com.quaralia.cmp.tripplan.model.CodeItemsModel;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Task_GetCodeItem extends BaseRequestor {

	/** 码表类别*/
	public String CodeName;

	@Override
	public Object execute() {
		
		String crmUrl=CMP_CRM_Action.getEpointCRMWebserviceURL();
		String crmNS=CMP_CRM_Action.getEpointCRMWebserviceNameSpace();
		String Token=CMP_CRM_Action.getToken();
		WebServiceUtilDAL webdal=new WebServiceUtilDAL(crmUrl, "Select_CodeItems_By_CodeName", crmNS);
		webdal.addProperty("CodeName", this.CodeName);
		webdal.addProperty("Token",Token);
		
		String result=webdal.start();
		// A null reply is returned as null, which is distinct from "0", meaning a reply without a
		// CodeItems element.
		if (result==null) {
			return null;
		}else if (result.contains("<CodeItems>")) {

			String tab = "CodeItems";
			String xmlStr = StringHelp.getAttOut(result, tab);

			List<CodeItemsModel> list = XMLUtil.DomAnalysis(xmlStr, CodeItemsModel.class);
			// saveCodeItems needs this guard, because it reads list.get(0) to know which table to
			// clear.
			if (list!=null&&list.size()>0) {
				saveCodeItems(list);
			}
			
			return "1";
		}
		return "0";
	}

	/**
	 * Replaces the cached rows of one code table inside a transaction, so a failure partway
	 * through rolls back and the old rows remain. The list must be non-empty, and all items should
	 * share the first item's CodeName, because only that name's rows are deleted.
	 */
	public static void saveCodeItems(List<CodeItemsModel> list) {

		SQLiteDatabase db = CompanyDbManager.getInstance().openDatabase();
		try {
			db.beginTransaction();

			// 删除原有的记录
			db.execSQL("delete from code_items where CodeName=?", new String[] { list.get(0).CodeName });

			// 插入新纪录
			for (CodeItemsModel model : list) {

				// Values bind to the table's columns by position, in the order ItemValue,
				// ItemText, ItemID, CodeID, CodeName, so the table's column order must agree.
				db.execSQL("insert into code_items values(?,?,?,?,?)", new String[] { model.ItemValue, model.ItemText, model.ItemID, model.CodeID, model.CodeName });
			}
			// Without this mark, endTransaction rolls back the delete and every insert.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Reached only after the transaction has ended.
		CompanyDbManager.getInstance().closeDatabase();

	}

	/**
	 * 获取指定类型的码表列表
	 * @param length 码值长度
	 * @param parentItemValue 父级码值
	 * @param codeName 码表类型
	 * @return List
	 */
	public static List<Map<String, String>> getCodeItemsList(int length, String parentItemValue, String codeName) {
		
		// Selects items whose value has exactly length characters and starts with parentItemValue.
		// For example, length 4 with parent "32" returns the four-character values beginning "32".
		// length is concatenated into the SQL as an int, while the prefix and code name are bound
		// parameters.
		Cursor cursor = CompanyDbManager.getInstance().openDatabase().rawQuery("select ItemValue,ItemText,ItemID,CodeID,CodeName from code_items where length(ItemValue) = " + length + " and ItemValue like ? and CodeName = ? order by itemvalue", new String[] { parentItemValue + "%", String.valueOf(codeName) });
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		// Each row becomes a map keyed by the column names, in the ItemValue order of the query.
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ItemValue", cursor.getString(0));
			map.put("ItemText", cursor.getString(1));
			map.put("ItemID", cursor.getString(2));
			map.put("CodeID", cursor.getString(3));
			map.put("CodeName", cursor.getString(4));
			list.add(map);
		}
		// The cursor is closed before the database is handed back to the manager.
		cursor.close();
		CompanyDbManager.getInstance().closeDatabase();
		return list;
	}
	
	/**
	 * 获取指定类型的码表列表
	 * @param codeName 码表类型
	 * @return List
	 */
	public static List<CodeItemsModel> getCodeItemsList(String codeName) {
		
		// Same query without the length and prefix filters; it returns typed models instead of
		// maps.
		Cursor cursor = CompanyDbManager.getInstance().openDatabase().rawQuery("select ItemValue,ItemText,ItemID,CodeID,CodeName from code_items where CodeName = ? order by itemvalue", new String[] { String.valueOf(codeName) });
		List<CodeItemsModel> list = new ArrayList<CodeItemsModel>();

		while (cursor.moveToNext()) {
			CodeItemsModel model=new CodeItemsModel();
			model.ItemValue=cursor.getString(0);
			model.ItemText=cursor.getString(1);
			model.ItemID=cursor.getString(2);
			model.CodeID=cursor.getString(3);
			model.CodeName=cursor.getString(4);
			list.add(model);
		}
		cursor.close();
		CompanyDbManager.getInstance().closeDatabase();
		return list;
	}
}
