/*
 * Starts the collection-related background tasks and parses their JSON replies. Each task method
 * builds a task with a fixed id and the activity cast to BaseTaskCallBack, copies its arguments
 * onto the task's public fields, and starts it. The results reach the activity's callback, which
 * tells them apart by id. The callback then calls the matching parse method, which turns the reply
 * into a model list and falls back to an empty list on any exception.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOACollectCategoryInfoModel;
import com.quaralia.mobileoa.model.MOAFavMoedl;
import com.quaralia.mobileoa.task.MOACollectDeleteTask;
import com.quaralia.mobileoa.task.MOACollectionAddTask;
import com.quaralia.mobileoa.task.MOACollectionDelCategoryTask;
import com.quaralia.mobileoa.task.MOACollectionGetCategorLstTask;
import com.quaralia.mobileoa.task.MOACollectionGetLstTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹与收藏。The activity passed in must implement BaseTask.BaseTaskCallBack; results come back
 * tagged with the task ids below.
 */
public class MOACollectionAction extends MOABaseAction {
	/**
	 * The callback dispatches on these ids, so each one has to be distinct.
	 */
	public final static int GetCollectLstTaskId = 1;
	public final static int GetCategoryLstTaskId = 4;
	public final static int AddFavTaskId = 5;
	public final static int DeleteFavTaskId = 6;
	public final static int DelCategoryTaskId = 7;

	public MOACollectionAction(MOABaseActivity activity) {
		super(activity);
	}

	/**
	 * 获取收藏夹列表
	 */
	public void getCollectCategoryLstTask() {
		// The cast throws ClassCastException right here if the activity does not implement
		// BaseTaskCallBack.
		new MOACollectionGetCategorLstTask(GetCategoryLstTaskId,
				(BaseTask.BaseTaskCallBack) activity).start();
	}

	/**
	 * 解析收藏夹列表：UserArea.CategoryList[{CategoryInfo:{...}}]，失败时为空列表
	 */
	public List<MOACollectCategoryInfoModel> getCategoryLstByJson(JsonObject job) {
		// Starts empty, so a failed parse returns this list rather than null.
		List<MOACollectCategoryInfoModel> list = new ArrayList<MOACollectCategoryInfoModel>();
		try {
			// Gson's getAsJsonObject returns null for a missing member, so a missing UserArea
			// becomes a NullPointerException that the catch below absorbs.
			JsonArray array = job.getAsJsonObject("UserArea").getAsJsonArray("CategoryList");
			list = JsonUtil.DocumentJson(array, MOACollectCategoryInfoModel.class, "CategoryInfo");
		} catch (Exception e) {
			// Only logged, so the caller cannot tell a malformed reply from a folder list that is
			// truly empty.
			LogUtil.Log2Storage("categoryLst is Null");
		}
		return list;
	}

	/**
	 * 删除收藏夹
	 */
	public void DelCateoryTask(String categoryGuid) {
		MOACollectionDelCategoryTask task = new MOACollectionDelCategoryTask(DelCategoryTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.CategoryGuid = categoryGuid;
		task.start();
	}

	/**
	 * 将资源收藏到收藏夹
	 */
	public void addFaverityTask(MOACollectCategoryInfoModel category, MOAFavMoedl fav) {
		MOACollectionAddTask task = new MOACollectionAddTask(AddFavTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		// Only the folder's guid and name, and the resource's name, type and relation guid, reach
		// the task.
		task.CategoryGuid = category.CateGoryGuid;
		task.CategoryName = category.CateGoryName;
		task.FavName = fav.FavName;
		task.FavType = fav.FavType;
		task.RelationGuid = fav.RelationGuid;
		task.start();
	}

	/**
	 * 获取收藏夹下的收藏，按页取
	 */
	public void getCollectLstTask(String categoryGuid, int pageIndex, int pageSize, String keyword) {
		MOACollectionGetLstTask task = new MOACollectionGetLstTask(GetCollectLstTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.CategoryGuid = categoryGuid;
		task.CurrentPageIndex = pageIndex;
		task.PageSize = pageSize;
		// The search keyword travels in txtTitle, and the page values are passed through
		// unchanged.
		task.txtTitle = keyword;
		task.start();
	}

	/**
	 * 解析收藏列表：UserArea.FavoriteList[{FavoriteInfo:{...}}]，失败时为空列表
	 */
	public List<MOAFavMoedl> getFavLstByJosn(JsonObject job) {
		List<MOAFavMoedl> list = new ArrayList<MOAFavMoedl>();
		try {
			JsonArray array = job.getAsJsonObject("UserArea").getAsJsonArray("FavoriteList");
			// The same parse as for folders, read from FavoriteList with the FavoriteInfo wrapper.
			list = JsonUtil.DocumentJson(array, MOAFavMoedl.class, "FavoriteInfo");
		} catch (Exception e) {
			LogUtil.Log2Storage("favLst is Null");
		}
		return list;
	}

	/**
	 * 取消收藏
	 */
	public void deleteFaverityTask(String relationGuid) {
		MOACollectDeleteTask task = new MOACollectDeleteTask(DeleteFavTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		// Removal is keyed by the resource's relation guid, the same value addFaverityTask sends,
		// not by a folder.
		task.relationGuid = relationGuid;
		task.start();
	}
}
