/*
 * Shows one level of a category tree in a list and lets the user drill down and back up. On open
 * it asks a task for locally stored categories and only makes the remote request when that list
 * comes back empty; the refresh button always makes the remote request. Tapping an item either
 * opens MOAWebInfoListActivity for it or, when the lookup for its CategoryGuid returns rows,
 * replaces the list with those rows. parentCategoryGuid is shared by the tap and Back handlers and
 * records which level Back reloads.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAWebInfoAction;
import com.quaralia.mobileoa.adapter.MOAWebInfoCategoryAdapter;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.quaralia.mobileoa.task.MOAWebInfoGetCateGoryTreeTask;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息公开
 *
 */
public class MOAWebInfoCategoryActivity extends MOABaseActivity implements
        AdapterView.OnItemClickListener, BaseTask.BaseTaskCallBack {

    @InjectView(R.id.lv)
    ListView listView;

    private MOAWebInfoCategoryAdapter adapter;
    private List<MOAWebInfoCateGoryModel> mDatas;

    /**
     * The ID tells refresh which request answered: 2 for the local read and 1 for the remote one.
     * getWebInfoListTask picks between them from its flag.
     */
    private int WebInfoGetLocalCateGoryTreeTask_ID = 2, WebInfoGetCateGoryTreeTask_ID = 1;
    /**
     * While this is null, Back leaves the activity; otherwise Back reloads the rows for this guid.
     */
    private String parentCategoryGuid = null;//记录返回的父级id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_webinfocategory_layout);
        getNbBar().nbRight.setImageResource(R.drawable.img_refresh_icon);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
        initData();

    }

    private void initData() {
        showProgress();
        // Every later update clears and refills this same list and then notifies the adapter, so
        // the instance handed to the adapter must stay the one that changes.
        mDatas = new ArrayList<MOAWebInfoCateGoryModel>();
        adapter = new MOAWebInfoCategoryAdapter(this, mDatas);
        listView.setAdapter(adapter);
        getWebInfoListTask(true);
    }

    private void getWebInfoListTask(boolean islocal) {
        MOAWebInfoGetCateGoryTreeTask task = new MOAWebInfoGetCateGoryTreeTask(
                islocal ? WebInfoGetLocalCateGoryTreeTask_ID
                        : WebInfoGetCateGoryTreeTask_ID, this);
        // The source flag must match the ID chosen above, or refresh would treat the result with
        // the wrong branch.
        task.isGetLocalData = islocal;
        task.start();
    }

    @Override
    public void onNBRight() {
        // This is paired with the hideLoading call in the remote branch of refresh.
        showLoading();
        getWebInfoListTask(false);
    }

    @OnItemClick(R.id.lv)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        List<MOAWebInfoCateGoryModel> tempList = MOAWebInfoAction
                .getWebInfoFromSql(mDatas.get(position).CategoryGuid);
        // An empty lookup means the tapped category has no child rows, so its entries are opened
        // in a new screen instead of drilling down.
        if (tempList.isEmpty()) {
            Intent intent = new Intent(getContext(),
                    MOAWebInfoListActivity.class);
            intent.putExtra("viewtitle", mDatas.get(position).CategoryName);
            intent.putExtra("CategoryGuid", mDatas.get(position).CategoryGuid);
            startActivity(intent);
        } else {
            // The tapped row's ParentCategoryGuid is saved before the list is cleared, because the
            // row is gone afterwards. For example, if the tapped row has ParentCategoryGuid "A",
            // Back will later reload the rows for "A".
            parentCategoryGuid = mDatas.get(position).ParentCategoryGuid;
            mDatas.clear();
            mDatas.addAll(tempList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh(int taskID, Object obj) {
        if (taskID == WebInfoGetLocalCateGoryTreeTask_ID) {// 获取本地数据
            mDatas.clear();
            mDatas.addAll((List<MOAWebInfoCateGoryModel>) obj);
            adapter.notifyDataSetInvalidated();
            // An empty local result falls through to the remote request and leaves the progress
            // indicator up until that request answers.
            if (mDatas.isEmpty()) {
                getWebInfoListTask(false);
            } else {
                hideProgress();
            }
        } else if (taskID == WebInfoGetCateGoryTreeTask_ID) {// 获取远程数据
            hideProgress();
            hideLoading();
            // Anything other than a list is passed, cast to JsonObject, to FrmTaskDealFlow with no
            // handlers, and the list on screen is left unchanged.
            if (obj == null || !(obj instanceof ArrayList)) {
                new FrmTaskDealFlow(this, (JsonObject) obj, null, null, null,
                        null).dealFlow();
            } else {
                mDatas.clear();
                mDatas.addAll((List<MOAWebInfoCateGoryModel>) obj);
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onNBBack();
    }

    @Override
    public void onNBBack() {
        // Each Back climbs one level. With "A" stored, the rows for "A" are shown, and the stored
        // guid becomes whatever getParentCategoryGuidFromSql returns for "A". Only when that
        // returns null does the next Back close the screen.
        if (parentCategoryGuid == null) {
            super.onNBBack();
        } else {
            mDatas.clear();
            mDatas.addAll(MOAWebInfoAction.getWebInfoFromSql(parentCategoryGuid));
            adapter.notifyDataSetChanged();
            parentCategoryGuid = MOAWebInfoAction.getParentCategoryGuidFromSql(parentCategoryGuid);
        }
    }
}
