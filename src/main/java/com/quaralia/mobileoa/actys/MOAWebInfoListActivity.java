/*
 * Shows a paged, searchable list of information items for the category named by the CategoryGuid
 * intent extra. Each load starts a MOAWebInfoGetViewTask, and its result comes back through
 * refresh: task id 1 replaces the list with page 1, and id 2 appends the next page.
 * Pull-to-refresh and search reset to page 1, and scrolling to the bottom while the list is idle
 * requests one more page. The footer stays attached only while the last load filled all its pages.
 * loadingMore and moreResultStale together keep a late next-page result from landing on a list
 * that has since been reset.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAWebInfoAction;
import com.quaralia.mobileoa.adapter.MOAWebInfoListAdapter;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.quaralia.mobileoa.task.MOAWebInfoGetViewTask;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息列表界面
 */
public class MOAWebInfoListActivity extends MOABaseActivity implements
		AdapterView.OnItemClickListener, BaseTask.BaseTaskCallBack, FrmSearchBar.SearchActionListener,
		AbsListView.OnScrollListener {

	/**
	 * 每页条数
	 */
	public final static int pageSize = 20;
	private List<MOAWebInfoModel> mDatas;
	private MOAWebInfoListAdapter mAdapter;
	private String categoryGuid;
	private String keyWord = "";
	@InjectView(R.id.lv)
	ListView listView;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout;
	private ListFootLoadView footLoadView;
	private int currentPageIndex = 1;
	private final int WebInfoGetViewTask_ID = 1;
	private final int WebInfoGetMoreViewTask_ID = 2;
	/**
	 * True from the start of a next-page task until its result reaches refresh, so further
	 * scrolling cannot start a second one.
	 */
	private boolean loadingMore = false;
	/**
	 * Set when a reset begins while a next-page load is pending, so that late page is dropped
	 * instead of being appended to the new list.
	 */
	private boolean moreResultStale = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list is paged in steps of pageSize. currentPageIndex is the last page loaded, so
		// a full list holds currentPageIndex * pageSize rows (for example 2 pages × 20 = 40).
		super.onCreate(savedInstanceState);
		// 设置页面布局
		setLayout(R.layout.moa_list_layout);
		// 添加搜索
		FrmSearchBar searchBar = new FrmSearchBar(this.getRootView(), this);

		footLoadView = new ListFootLoadView(getActivity());
		listView.addFooterView(footLoadView);
		initEvent();
		initData();
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		mSwipeLayout
				.setColorSchemeColors(android.graphics.Color.BLUE);
		mSwipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						currentPageIndex = 1;
						moreResultStale = loadingMore;
						// 1 is the same value as WebInfoGetViewTask_ID, so this result replaces
						// the list.
						getWebInfoListTask(1);
					}
				});
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mDatas = new ArrayList<MOAWebInfoModel>();
		mAdapter = new MOAWebInfoListAdapter(this.getContext(), mDatas);
		listView.setAdapter(mAdapter);
		categoryGuid = this.getIntent().getStringExtra("CategoryGuid");
		showProgress();
		getWebInfoListTask(WebInfoGetViewTask_ID);
	}

	/**
	 * 查看信息
	 */
	private void getWebInfoListTask(int taskID) {
		// The task copies the page index when it is built, so callers must set currentPageIndex
		// first; the task id only picks the branch taken in refresh.
		MOAWebInfoGetViewTask task = new MOAWebInfoGetViewTask(taskID,
				MOAWebInfoListActivity.this);
		task.currentPageIndex = "" + currentPageIndex;
		task.categoryGuid = categoryGuid;
		task.keyWord = keyWord;
		task.start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 点击底部加载视图时无对应数据
		if (arg2 >= mDatas.size()) {
			return;
		}
		Intent intent = new Intent(getContext(), MOAWebInfoDetailActivity.class);
		intent.putExtra("viewtitle", "信息详情");
		intent.putExtra("InfoGuid", mDatas.get(arg2).InfoGuid);
		startActivity(intent);
		// 本地标记已读
		mDatas.get(arg2).IsRead = "1";
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refresh(final int taskID, final Object obj) {
		// A next-page result always clears loadingMore; a stale one then returns before touching
		// the spinners or the list.
		if (taskID == WebInfoGetMoreViewTask_ID) {
			loadingMore = false;
			if (moreResultStale) {
				moreResultStale = false;
				return;
			}
		}
		hideProgress();
		hideLoading();
		mSwipeLayout.setRefreshing(false);

		FrmTaskDealFlow dealFlow = new FrmTaskDealFlow(this, (JsonObject) obj,
				new FrmTaskDealFlow.BusinessOperation() {

					@Override
					public void deal() {
						switch (taskID) {
						case WebInfoGetViewTask_ID:
							mDatas.clear();
							mDatas.addAll(MOAWebInfoAction.getWebInfoList(obj));
							// Fewer rows than the pages asked for, e.g. 15 < 1 × 20, means there
							// is no further page, so the footer is removed; a full page adds it
							// back if a reset had removed it.
							if (mDatas.size() < currentPageIndex * pageSize) {
								if (listView.getFooterViewsCount() > 0)
									listView.removeFooterView(footLoadView);
							} else {
								if (listView.getFooterViewsCount() < 1)
									listView.addFooterView(footLoadView);
							}
							mAdapter.notifyDataSetChanged();
							listView.setSelection(0);
							if (mDatas.size() == 0
									&& !"".equals(keyWord))
								EpointToast.showShort(getContext(), "搜索为空!");
							break;
						case WebInfoGetMoreViewTask_ID:
							// The index is raised before the size check so the check compares
							// against all pages now held: 20 + 15 = 35 < 2 × 20 = 40 removes the
							// footer.
							currentPageIndex++;
							mDatas.addAll(MOAWebInfoAction.getWebInfoList(obj));
							if (mDatas.size() < currentPageIndex * pageSize
									&& listView.getFooterViewsCount() > 0)
								listView.removeFooterView(footLoadView);
							mAdapter.notifyDataSetChanged();
							break;
						default:
								break;
						}
					}
				}, null, null, null);
		dealFlow.dealFlow();
	}

	@Override
	public void search(String keyWord) {
		// Whitespace-only input becomes empty, so an empty result then shows no toast.
		this.keyWord = keyWord.trim();
		currentPageIndex = 1;
		moreResultStale = loadingMore;
		this.showLoading();
		getWebInfoListTask(WebInfoGetViewTask_ID);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the footer while it is attached, so 20 rows plus the footer give 21 ≥
		// 20 and load page 2, while 15 rows with the footer removed stay below 20.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)
				&& view.getCount() >= currentPageIndex * pageSize
				&& !loadingMore) {
			// The index is raised only while the task is built so it asks for the next page;
			// refresh raises it for good once that page has arrived.
			loadingMore = true;
			currentPageIndex++;
			getWebInfoListTask(WebInfoGetMoreViewTask_ID);
			currentPageIndex--;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
