/*
 * Lists leave messages in pages of 20 and supports pull-to-refresh, keyword search, a swipe-left
 * delete, tapping a row to open its detail, and a nav-bar button to add a message. Every load goes
 * through getWebInfoListTask with the current page index and keyword, and the task id tells
 * refresh whether to replace the list (id 1) or append to it (id 2). mDatas is shared by the
 * adapter, the click handlers and the delete callback. The footer load view is added or removed to
 * show whether more pages remain, and currentPageIndex is advanced before a load-more request but
 * kept only if the reply is accepted.
 */
package com.quaralia.njjh.leavemessage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.njjh.leavemessage.action.NJJHLeaveMessageAction;
import com.quaralia.njjh.leavemessage.adapter.LeaveMessageAdapter;
import com.quaralia.njjh.leavemessage.model.LeaveMessageModel;
import com.quaralia.njjh.leavemessage.task.LeaveMessage_DeleteTask;
import com.quaralia.njjh.leavemessage.task.NJJHLeaveMessageGetListTask;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言列表
 * 
 */
public class NJJH_LeaveMessageListActivity extends MOABaseActivity
		implements AdapterView.OnItemClickListener, BaseTask.BaseTaskCallBack,
		FrmSearchBar.SearchActionListener, AbsListView.OnScrollListener {
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout;
	// 根据控件的ID获取一个控件
	@InjectView(R.id.lv)
	SwipeMenuListView listView;
	private List<LeaveMessageModel> mDatas;// 显示数据集
	private LeaveMessageAdapter mAdapter;

	private String keyWord = "";
	/**
	 * Used both to judge whether another page exists and, multiplied by currentPageIndex, to give
	 * how many rows should have loaded so far.
	 */
	public static final int pageSize = 20;
	/**
	 * One-based; a replacing load resets it to 1.
	 */
	private int currentPageIndex = 1;// 当前页
	private ListFootLoadView footLoadView;
	/**
	 * These task ids are routed back into refresh to choose between replacing and appending.
	 */
	private final int WebInfoGetViewTask_ID = 1;
	private final int WebInfoGetMoreViewTask_ID = 2;

	SwipeMenuCreator creator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_list_layout);

		new FrmSearchBar(getRootView(), this);

		footLoadView = new ListFootLoadView(getActivity());
		// The footer is added here before setAdapter runs in initData; refresh later removes it or
		// adds it back.
		listView.addFooterView(footLoadView);

		getNbBar().nbRightText.setText("新增");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);

		initView();
		initEvent();
		initData();
	}

	private void initView() {
		// 菜单项 创建者
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				menu.removeAllItem();
				// Each menu gets one red delete item, 90dp wide; index 0 in the click listener
				// below refers to that item.
				SwipeMenuItem item = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				item.setWidth(MOANetDiskAction.dp2px(90, getContext()));
				item.setTitle("删除");
				item.setTitleSize(18);
				item.setTitleColor(Color.WHITE);
				menu.addMenuItem(item);
			}
		};
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:// 删除
					DelTask(position);
					break;
				default:
					break;
				}
			}
		});
	}

	private void DelTask(final int position) {
		// position indexes mDatas directly, the same list the adapter shows. The row is removed
		// only after FrmTaskDealFlow accepts the server reply, so a rejected delete leaves the
		// list unchanged.
		LeaveMessageModel itemData = mDatas.get(position);
		LeaveMessage_DeleteTask deleteTask = new LeaveMessage_DeleteTask();
		deleteTask.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object object) {
				JsonObject jo = (JsonObject) object;
				new FrmTaskDealFlow(NJJH_LeaveMessageListActivity.this, jo,
						new FrmTaskDealFlow.BusinessOperation() {
							@Override
							public void deal() {
								ToastUtil.toastShort(getActivity(), "删除成功!");
								mDatas.remove(position);
								mAdapter.notifyDataSetChanged();
							}
						}, null, null, null).dealFlow();
			}
		};
		// The delete request identifies the row by its InfoGuid.
		deleteTask.RowGuid = itemData.InfoGuid;
		deleteTask.start();
	}

	@Override
	public void onNBRight() {// 新增
		Intent intent = new Intent(getContext(),
				NJJH_LeaveMessageAddActivity.class);
		intent.putExtra("viewtitle", "新增");
		startActivity(intent);
	}

	private void initEvent() {
		// 设置颜色主题
		mSwipeLayout
				.setColorSchemeColors(android.graphics.Color.BLUE);
		mSwipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh restarts at page 1 with the current keyword and replaces
						// the list.
						currentPageIndex = 1;
						getWebInfoListTask(WebInfoGetViewTask_ID);// 获取列表
					}
				});
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		mDatas = new ArrayList<LeaveMessageModel>();
		mAdapter = new LeaveMessageAdapter(getContext(), mDatas);

		// 绑定数据
		listView.setAdapter(mAdapter);

		// refresh hides this progress indicator, together with the loading dialog and the refresh
		// spinner.
		showProgress();
		getWebInfoListTask(WebInfoGetViewTask_ID);// 获取列表
	}

	private void getWebInfoListTask(int taskid) {
		NJJHLeaveMessageGetListTask getListTask = new NJJHLeaveMessageGetListTask(
				taskid, this);
		getListTask.currentPageIndex = currentPageIndex + "";
		getListTask.keyWord = keyWord;
		getListTask.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击底部加载视图时不跳转
		if (position >= mDatas.size()) {
			return;
		}
		Intent intent = new Intent(getContext(),
				NJJH_LeaveMessageDetailActivity.class);
		intent.putExtra("viewtitle", "信息详情");
		// The detail screen loads this URL unchanged into its WebView.
		intent.putExtra("DetailUrl", mDatas.get(position).DetailUrl);
		startActivity(intent);
	}

	@Override
	public void refresh(final int taskId, final Object obj) {
		hideProgress();
		hideLoading();
		// The spinner and both loading indicators are cleared before the reply is checked, so they
		// stop even when the flow rejects it.
		mSwipeLayout.setRefreshing(false);
		JsonObject jo = (JsonObject) obj;
		if (taskId == WebInfoGetMoreViewTask_ID) {
			// 加载失败时回退页码,成功时在 deal 中恢复
			currentPageIndex--;
		}
		// Load-more example: scrolling to the bottom moved the page from 1 to 2, the decrement
		// above sets it back to 1, and deal raises it to 2 again. A rejected reply therefore
		// leaves page 1, and the next scroll to the bottom asks for page 2 again.
		new FrmTaskDealFlow(this, jo, new FrmTaskDealFlow.BusinessOperation() {
			@Override
			public void deal() {
				switch (taskId) {
				case WebInfoGetViewTask_ID:// 初始化页面数据任务
					mDatas.clear();
					mDatas.addAll(NJJHLeaveMessageAction.getWebInfoList(obj));

					// On page 1, 13 rows is below 1*20, so the footer is removed; exactly 20 rows
					// keep the footer or restore it, because another page may exist.
					if (mDatas.size() < currentPageIndex * pageSize) {
						// 已加载全部记录
						if (listView.getFooterViewsCount() > 0) {
							// 如果已添加了下拉加载更多视图
							listView.removeFooterView(footLoadView);
						}
					} else {
						if (listView.getFooterViewsCount() < 1) {
							// 添加下拉加载更多视图
							listView.addFooterView(footLoadView);
						}
					}

					mAdapter.notifyDataSetChanged();
					// The list was replaced, so the view scrolls back to the first row.
					listView.setSelection(0);// 将ListView定位到第一行
					if (mDatas.size() == 0 && !"".equals(keyWord)) {
						EpointToast.showShort(getContext(), "搜索为空!");
					}
					break;
				case WebInfoGetMoreViewTask_ID:// 加载更多任务
					// Restores the page index that was undone before dealFlow, now that the reply
					// is accepted.
					currentPageIndex++;
					mDatas.addAll(NJJHLeaveMessageAction.getWebInfoList(obj));

					// On page 2, 35 rows in total is below 40, meaning the last page has arrived,
					// so the footer is removed; this path never adds it back.
					if (mDatas.size() < currentPageIndex * pageSize) {
						// 已加载全部记录
						if (listView.getFooterViewsCount() > 0) {
							// 如果已添加了下拉加载更多视图
							listView.removeFooterView(footLoadView);
						}
					}
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}, null, null, null).dealFlow();
	}

	@Override
	public void search(String keyword) {
		// A search always restarts from page 1 and replaces the list; surrounding spaces are
		// trimmed, so a blank search behaves like having no keyword.
		keyWord = keyword.trim();
		currentPageIndex = 1;
		showLoading();
		getWebInfoListTask(WebInfoGetViewTask_ID);// 获取列表
	}

	/**
	 * 滚动状态改变时调用
	 * 
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// A load is considered only when scrolling stops with the last position, which is the
			// footer when it is attached, in view.
			int lastVisibleItem = view.getLastVisiblePosition();
			// 判断是否滚动到底部
			if (lastVisibleItem == view.getCount() - 1) {
				// getCount includes the footer while it is attached, so 20 rows plus the footer
				// give 21, which is at least 1*20, and page 2 is requested. Once the footer is
				// removed, a short list stays below the threshold and no request is sent.
				if (view.getCount() >= currentPageIndex * pageSize) {
					// 加载下一页
					currentPageIndex++;
					getWebInfoListTask(WebInfoGetMoreViewTask_ID);// 加载更多
				}
			}
		}

	}

	/**
	 * 正在滚动时调用
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

}
