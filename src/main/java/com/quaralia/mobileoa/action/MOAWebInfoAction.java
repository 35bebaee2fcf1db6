/*
 * Turns server JSON responses, each wrapped in a "UserArea" object, into model objects for
 * web-info categories, info lists, one info record with its attachments, and feedback entries.
 * Category data makes a round trip: the parsed list is written into the local MOA_Webinfo_Category
 * table, and the rows stored with an empty parent are read back and returned. Other lookups read
 * parent categories and user departments from local tables. getLoadHtml merges a detail record and
 * its feedback into caller-supplied HTML format templates. The parsing methods catch and print any
 * exception, then return whatever they have built so far.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOAWebInfoDetailActivity;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.quaralia.mobileoa.model.MOAWebInfoDetailModel;
import com.quaralia.mobileoa.model.MOAWebInfoFeedBackModel;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.quaralia.mobileoa.model.MOAWebInfolAttachModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MOAWebInfoAction
{

    /**
     * Returns the stored top-level categories rather than the full parsed list. It yields an empty
     * list when "CateGoryList" is not a JSON array or when parsing fails.
     */
    public static List<MOAWebInfoCateGoryModel> getWebInfoCateGoryList(Object result)
    {
        List<MOAWebInfoCateGoryModel> cateModelList = new ArrayList<MOAWebInfoCateGoryModel>();
        try
        {
            JsonObject jsonObj = (JsonObject) result;
            JsonObject areaObj = jsonObj.getAsJsonObject("UserArea");
            // Compares exact runtime classes, so a JsonNull or primitive skips the branch. A
            // missing key makes get return null, and the resulting exception is caught below.
            Class<? extends JsonElement> class1 = areaObj.get("CateGoryList").getClass();
            if (JsonArray.class == class1)
            {
                cateModelList = JsonUtil.DocumentJson(areaObj.getAsJsonArray("CateGoryList"),
                        MOAWebInfoCateGoryModel.class,
                        "CateGoryInfo");
                setWebInfo(cateModelList);
                // The parsed list is cleared in place and refilled from the table. Parsed children
                // are therefore filtered out, leaving only rows with an empty ParentCategoryGuid.
                cateModelList.clear();
                cateModelList.addAll(getWebInfoFromSql(""));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cateModelList;
    }

    /**
     * A null or empty list leaves the table untouched, so an empty response keeps the previous
     * cache. Otherwise every row is deleted first, so the table mirrors only the latest response.
     * The insert is positional, so the array order must match the table's column order.
     */
    private static void setWebInfo(List<MOAWebInfoCateGoryModel> catemodellist)
    {
        SQLiteDatabase dba = FrmDBOpenHelper.getInstance().getWritableDatabase();
        if (catemodellist != null && catemodellist.size() > 0)
        {
            dba.execSQL("delete from MOA_Webinfo_Category");
            for (int i = 0; i < catemodellist.size(); i++)
            {
                MOAWebInfoCateGoryModel m = catemodellist.get(i);
                dba.execSQL("INSERT INTO MOA_Webinfo_Category VALUES(?,?,?,?)", new String[]{m.CategoryGuid,
                        m.CategoryName, m.ParentCategoryGuid, m.IsTongzhiGongGao});
            }
        }
    }

    /**
     * Matches ParentCategoryGuid exactly and returns an empty list when nothing matches. Each row
     * becomes a new model with all four columns copied in select order.
     */
    public static List<MOAWebInfoCateGoryModel> getWebInfoFromSql(String arguments)
    {
        SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
        String sql = "SELECT CategoryGuid,CategoryName,ParentCategoryGuid,IsTongzhiGongGao FROM MOA_Webinfo_Category WHERE ParentCategoryGuid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{arguments});
        List<MOAWebInfoCateGoryModel> lists = new ArrayList<MOAWebInfoCateGoryModel>();
        while (cursor.moveToNext())
        {
            MOAWebInfoCateGoryModel m = new MOAWebInfoCateGoryModel();
            m.CategoryGuid = cursor.getString(0);
            m.CategoryName = cursor.getString(1);
            m.ParentCategoryGuid = cursor.getString(2);
            m.IsTongzhiGongGao = cursor.getString(3);
            lists.add(m);
        }
        cursor.close();
        return lists;
    }

    /**
     * Has three outcomes: null for an empty input, "" when no row has this CategoryGuid, and
     * otherwise the stored parent value. Only the first matching row is read.
     */
    public static String getParentCategoryGuidFromSql(String categoryguid)
    {
        if ("".equals(categoryguid))
        {
            return null;
        }
        SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
        String sql = "SELECT ParentCategoryGuid FROM MOA_Webinfo_Category WHERE CategoryGuid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{categoryguid});
        String parentcategoryguid = "";
        if (cursor.moveToNext())
        {
            parentcategoryguid = cursor.getString(0);
        }
        cursor.close();
        return parentcategoryguid;
    }

    /**
     * Returns an empty list when "InfoList" is absent, is not an array, or fails to parse.
     */
    public static List<MOAWebInfoModel> getWebInfoList(Object result)
    {
        List<MOAWebInfoModel> infoModelList = new ArrayList<MOAWebInfoModel>();
        try
        {
            JsonObject jsonObj = (JsonObject) result;
            JsonObject areaObj = jsonObj.getAsJsonObject("UserArea");
            Class<? extends JsonElement> class1 = areaObj.get("InfoList").getClass();
            if (JsonArray.class == class1)
            {
                infoModelList = (List<MOAWebInfoModel>) JsonUtil.DocumentJson(areaObj.getAsJsonArray("InfoList"),
                        MOAWebInfoModel.class,
                        "Info");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return infoModelList;
    }

    /**
     * Reads "UserArea" then "SigleInfoRecord". attachList is filled only when "AttachFiles" is a
     * JSON array. If an exception occurs, the method returns the model as far as it was built, or
     * null.
     */
    public static MOAWebInfoDetailModel getWebInfoDetailInfo(Object result)
    {
        MOAWebInfoDetailModel infoDetailModel = null;

        try
        {
            JsonObject jsonObj = (JsonObject) result;
            JsonObject areaObj = jsonObj.getAsJsonObject("UserArea");
            JsonObject singleObj = areaObj.getAsJsonObject("SigleInfoRecord");

            Object tempinfoDetailModel = JsonUtil.DocumentJson(singleObj, MOAWebInfoDetailModel.class);
            if (tempinfoDetailModel != null)
            {
                infoDetailModel = (MOAWebInfoDetailModel) tempinfoDetailModel;
            }

            Class<? extends JsonElement> class1 = singleObj.get("AttachFiles").getClass();
            if (JsonArray.class == class1)
            {
                infoDetailModel.attachList = (List<MOAWebInfolAttachModel>) JsonUtil.DocumentJson(singleObj.getAsJsonArray("AttachFiles"),
                        MOAWebInfolAttachModel.class,
                        "SingleFile");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return infoDetailModel;
    }

    /**
     * Follows the same pattern as getWebInfoList, but for the "FeedBackList" array.
     */
    public static List<MOAWebInfoFeedBackModel> getFeedBackList(Object result)
    {
        List<MOAWebInfoFeedBackModel> feedBackList = new ArrayList<MOAWebInfoFeedBackModel>();
        try
        {
            JsonObject jsonObj = (JsonObject) result;
            JsonObject areaObj = jsonObj.getAsJsonObject("UserArea");
            Class<? extends JsonElement> class1 = areaObj.get("FeedBackList").getClass();
            if (JsonArray.class == class1)
            {
                feedBackList = (List<MOAWebInfoFeedBackModel>) JsonUtil.DocumentJson(areaObj.getAsJsonArray("FeedBackList"),
                        MOAWebInfoFeedBackModel.class,
                        "FeedBack");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return feedBackList;
    }

    /**
     * Resolves the user's OUGuid through a subquery, then takes that OU's name. It returns "" when
     * either the user or the OU row is missing.
     */
    public static String getDepartMentByGuid(String userGuid)
    {
        SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
        String sql = "SELECT OUName FROM MOA_OU WHERE OUGuid = (SELECT OUGuid FROM MOA_User WHERE UserGuid=?)";
        Cursor cursor = db.rawQuery(sql, new String[]{userGuid});
        String ouname = "";
        if (cursor.moveToNext())
        {
            ouname = cursor.getString(0);
        }
        cursor.close();
        return ouname;
    }

    /**
     * The detail activity receives the info GUID under "InfoGuid" and a fixed title under
     * "viewtitle".
     */
    public static void goDetailByInfoGuid(Context context, String infoGuid)
    {
        Intent intent = new Intent(context, MOAWebInfoDetailActivity.class);
        intent.putExtra("viewtitle", "信息详情");
        intent.putExtra("InfoGuid", infoGuid);
        context.startActivity(intent);
    }

    /**
     * backmodelhtml must take five %s values in this order: photo URL, name, department, content,
     * time. withcss must take six: stylesheet, title, poster, date, content, feedback block.
     * Content fields go in as raw HTML, while the other text fields are HTML-encoded. This method
     * changes FeedBackContent and infoDetailModel.content in place. A second call does not add the
     * class again, because "<p class=...>" no longer matches "<p>". A null feedBackList yields an
     * empty feedback block.
     */
    public static String getLoadHtml(List<MOAWebInfoFeedBackModel> feedBackList, MOAWebInfoDetailModel infoDetailModel, String backmodelhtml, String withcss, String css)
    {
        String backmodellinks = "";
        if (feedBackList != null)
        {
            for (MOAWebInfoFeedBackModel feedback : feedBackList)
            {
                feedback.FeedBackContent = feedback.FeedBackContent.replaceAll("<p>", "<p class=\"reply-con\">");
                String ouname = getDepartMentByGuid(feedback.UserGuid);
                backmodellinks += String.format(backmodelhtml,
                        MOACommonAction.getRealPhotoUrl(feedback.UserGuid),
                        htmlText(feedback.DispName),
                        htmlText(ouname),
                        feedback.FeedBackContent,
                        htmlText(feedback.BackTime));
            }
        }
        // Runs after formatting, so newlines from the template itself also become <br>; for
        // example "a\nb" becomes "a<br>b".
        backmodellinks = backmodellinks.replace("\n", "<br>");
        infoDetailModel.content = infoDetailModel.content.replace("\n", "<br>");
        // A css value of "1" selects mail2.css, and any other value selects mail.css. A null css
        // throws here.
        String datastr = String.format(withcss,
                css.equals("1") ? "mail2.css" : "mail.css",
                htmlText(infoDetailModel.title),
                htmlText(infoDetailModel.postUserName),
                htmlText(infoDetailModel.infoDate),
                infoDetailModel.content,
                backmodellinks);
        return datastr;
    }

    /**
     * Null passes through unchanged, and String.format then renders it as the text "null".
     */
    private static String htmlText(String s)
    {
        return s == null ? null : TextUtils.htmlEncode(s);
    }
}
