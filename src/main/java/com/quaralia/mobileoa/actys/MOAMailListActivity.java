/*
 * Paged, searchable mail list over four boxes chosen by a segment control, with a multi-select
 * mode for signing or deleting mails. Every load goes through getMailList, which sends the current
 * boxType, keyword and PageIndex. Only the reply to the newest list request reaches refresh, where
 * page 1 replaces mailList and later pages append to it. The footer row also marks whether more
 * pages may exist: a short page removes it, a full page adds it back, and scroll loading runs only
 * while it is attached. Pull-to-refresh, box changes, signing, deleting and returning from another
 * screen all go back to page 1.
 */
package com.quaralia.mobileoa.actys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.SegActionCallBack;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.adapter.MOAEmailListAdapter;
import com.quaralia.mobileoa.model.MOAEmaiListlModel;
import com.quaralia.mobileoa.task.MOAEmailDeleteTask;
import com.quaralia.mobileoa.task.MOAEmailGetListTask;
import com.quaralia.mobileoa.task.MOAEmailSignTask;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子邮件：收件箱、未读、已发送、任务邮件。长按邮件进入选择，选中的邮件可签收、删除；已发送的邮件可查看签收情况。
 */
public class MOAMailListActivity extends MOABaseActivity implements AbsListView.OnScrollListener,
		BaseTask.BaseTaskCallBack, FrmSearchBar.SearchActionListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, SegActionCallBack {

	@InjectView(R.id.lv)
	ListView mlistview;
	@InjectView(R.id.llMailOperate)
	LinearLayout llOperate;
	@InjectView(R.id.btnMailSign)
	Button btnSign;
	ListFootLoadView footLoadView;
	SwipeRefreshLayout mSwipeLayout;
	public MOAEmailListAdapter mailAdapter;
	public List<MOAEmaiListlModel> mailList = new ArrayList<MOAEmaiListlModel>();

	/**
	 * Index-aligned with boxTypes; the segment index picks both, so the two arrays must keep the
	 * same order and length.
	 */
	private final String[] boxTitles = new String[] { "收件箱", "未读", "已发送", "任务" };
	/**
	 * 收件箱、未读（MOAEmailGetListTask 的特殊值）、已发送、任务邮件
	 */
	private final String[] boxTypes = new String[] { "100000", "Mail_GetUnreadList_V6", "100001", "1" };
	/**
	 * Starts as boxTypes[0], matching the segment's initial selection.
	 */
	public String boxType = "100000";

	/**
	 * refresh tells the replies apart by these ids.
	 */
	private static final int GetListTask_ID = 1, SignTask_ID = 2, DeleteTask_ID = 3;
	/**
	 * Both request codes end in the same reload in onActivityResult.
	 */
	private static final int DetailRequestCode = 1, EditRequestCode = 2;

	/**
	 * A page shorter than PageSize is taken as the last page.
	 */
	public final int PageSize = 20;
	/**
	 * One-based; 1 means the next reply replaces the list.
	 */
	public int PageIndex = 1;
	/**
	 * Set by every list request and cleared only when a list reply reaches refresh; while true,
	 * scrolling does not request another page.
	 */
	private boolean isLoadingList = false;
	/**
	 * Incremented per list request; a reply whose captured number no longer matches is dropped.
	 */
	private int listRequest = 0;
	/**
	 * Not cleared by segAction, so a search stays applied when switching boxes.
	 */
	public String currentKeyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_maillist);

		getNbBar().nbRight.setImageResource(R.drawable.moa_email_add_btn);
		getNbBar().nbRight.setVisibility(View.VISIBLE);

		new FrmSearchBar(this.getRootView(), this);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeLayout.setColorSchemeColors(Color.BLUE);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Leaves choice mode first, because checked positions would point at other mails
				// once the list is replaced.
				endChoose();
				PageIndex = 1;
				getMailList();
			}
		});

		footLoadView = new ListFootLoadView(getActivity());
		// Added before setAdapter, because older Android releases accept footers only before an
		// adapter is set.
		mlistview.addFooterView(footLoadView);
		mlistview.setOnScrollListener(this);
		mlistview.setOnItemClickListener(this);
		mlistview.setOnItemLongClickListener(this);

		mailAdapter = new MOAEmailListAdapter(this, mailList);
		mailAdapter.setBoxType(boxType);
		mlistview.setAdapter(mailAdapter);

		// Shown before the segment is built, because building it triggers the first load, whose
		// reply hides the progress.
		showProgress();
		// The segment calls segAction(0) once while it is built, which loads the inbox.
		getNbBar().addNBCustomView(
				new ActionBarSeg(getActivity(), this, boxTitles, R.drawable.frm_nav_tab_bg, 0).create());
	}

	private void getMailList() {
		isLoadingList = true;
		// Only the reply to the latest list request is applied, so a box or search left while its
		// request was out does not fill the list.
		final int request = ++listRequest;
		MOAEmailGetListTask task = new MOAEmailGetListTask(GetListTask_ID, new BaseTask.BaseTaskCallBack() {
			@Override
			public void refresh(int taskId, Object result) {
				if (request == listRequest) {
					MOAMailListActivity.this.refresh(taskId, result);
				}
			}
		});
		task.boxType = boxType;
		task.keyWord = currentKeyword;
		// The page number is sent as a string, e.g. "2".
		task.currentPageIndex = PageIndex + "";
		task.start();
	}

	/** 写邮件 **/
	@Override
	public void onNBRight() {
		Intent intent = new Intent(this, MOAMailEditActivity.class);
		intent.putExtra("viewtitle", "写邮件");
		startActivityForResult(intent, EditRequestCode);
	}

	@Override
	public void segAction(int index) {
		// Changing the box clears choice mode and reloads from page 1 with the current keyword.
		boxType = boxTypes[index];
		mailAdapter.setBoxType(boxType);
		// 已发送的邮件不能签收，改为查看签收情况
		btnSign.setText("100001".equals(boxType) ? "签收情况" : "签收");
		endChoose();
		PageIndex = 1;
		getMailList();
	}

	@Override
	public void search(String searchKey) {
		PageIndex = 1;
		showLoading();
		currentKeyword = searchKey;
		getMailList();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The footer is attached only while more pages may exist.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& mlistview.getFooterViewsCount() == 1 && !isLoadingList) {
				// The next page is derived from the rows held: 40 rows with PageSize 20 gives 40 /
				// 20 + 1 = 3. This holds because the footer, and so paging, stops after the first
				// short page.
				PageIndex = mailList.size() / PageSize + 1;
				getMailList();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
		// An index past the list is the footer row; while choosing, a tap only ticks the row.
		if (index >= mailList.size() || isChoosing()) {
			return;
		}
		Intent detail = new Intent(this, MOAMailDetailActivity.class);
		detail.putExtra("MAILGUID", mailList.get(index).MailGuid);
		// 未读邮件都是收到的邮件
		detail.putExtra("boxType", "Mail_GetUnreadList_V6".equals(boxType) ? "100000" : boxType);
		startActivityForResult(detail, DetailRequestCode);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
		if (index >= mailList.size() || isChoosing()) {
			return false;
		}
		// Switches the list to multiple choice and ticks the pressed row. Returning true consumes
		// the press, so onItemClick does not also run.
		mlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mlistview.setItemChecked(index, true);
		llOperate.setVisibility(View.VISIBLE);
		return true;
	}

	private boolean isChoosing() {
		// The list's choice mode is the only record of whether choosing is active.
		return mlistview.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
	}

	private void endChoose() {
		// Choices are cleared before leaving multiple mode, and the adapter is notified so the
		// rows redraw without ticks.
		mlistview.clearChoices();
		mlistview.setChoiceMode(ListView.CHOICE_MODE_NONE);
		llOperate.setVisibility(View.GONE);
		mailAdapter.notifyDataSetChanged();
	}

	/**
	 * 选中邮件的 Guid，形如 "g1;g2;"
	 */
	private String getCheckedGuids() {
		String guids = "";
		SparseBooleanArray checked = mlistview.getCheckedItemPositions();
		// Walks only mail positions, so the footer is never included: two checked mails give
		// "g1;g2;".
		for (int i = 0; i < mailList.size(); i++) {
			if (checked != null && checked.get(i)) {
				guids += mailList.get(i).MailGuid + ";";
			}
		}
		return guids;
	}

	@OnClick(R.id.btnMailSign)
	public void onClickSign() {
		String guids = getCheckedGuids();
		if (guids.length() == 0) {
			EpointToast.showShort(getContext(), "请选择邮件!");
			return;
		}
		if ("100001".equals(boxType)) {
			// 签收情况：一次查看一封邮件
			if (guids.split(";").length != 1) {
				EpointToast.showShort(getContext(), "请选择一封邮件!");
				return;
			}
			Intent intent = new Intent(this, MOAMailSignListActivity.class);
			// Removes the single trailing ";" to leave a bare guid.
			intent.putExtra("MAILGUID", guids.replace(";", ""));
			intent.putExtra("viewtitle", "签收情况");
			startActivity(intent);
			return;
		}
		showLoading();
		// The sign task and the delete task report straight to refresh, without the request-number
		// check that list replies go through.
		MOAEmailSignTask task = new MOAEmailSignTask(SignTask_ID, this);
		task.mailGuids = guids;
		task.start();
	}

	@OnClick(R.id.btnMailDelete)
	public void onClickDelete() {
		final String guids = getCheckedGuids();
		if (guids.length() == 0) {
			EpointToast.showShort(getContext(), "请选择邮件!");
			return;
		}
		// The delete task starts only when the dialog is confirmed, using the guids taken at tap
		// time.
		DialogUtil.showDialog(getContext(), "删除邮件", "确定删除选中的邮件?", true, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoading();
				MOAEmailDeleteTask task = new MOAEmailDeleteTask(DeleteTask_ID, MOAMailListActivity.this);
				task.mailGuidList = guids;
				task.start();
			}
		}, null);
	}

	@OnClick(R.id.btnMailCancel)
	public void onClickCancel() {
		endChoose();
	}

	@Override
	public void refresh(final int taskId, final Object result) {
		// Every reply, from any task, stops all three loading indicators.
		mSwipeLayout.setRefreshing(false);
		hideProgress();
		hideLoading();
		if (taskId == GetListTask_ID) {
			// Cleared before the reply is judged, so a failed list reply does not block paging
			// afterwards.
			isLoadingList = false;
		}
		new FrmTaskDealFlow(this, (JsonObject) result, new FrmTaskDealFlow.BusinessOperation() {
			@Override
			public void deal() {
				if (taskId == GetListTask_ID) {
					// Starts empty, so an unreadable MailList counts as an empty page and removes
					// the footer.
					List<MOAEmaiListlModel> list = new ArrayList<MOAEmaiListlModel>();
					try {
						list = JsonUtil.DocumentJson(((JsonObject) result).getAsJsonObject("UserArea")
								.getAsJsonArray("MailList"), MOAEmaiListlModel.class, "MailInfo");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (list.size() < PageSize && PageIndex > 1) {
						EpointToast.showShort(getActivity(), "没有更多数据!");
					}
					// Page 1 replaces the list; later pages append to it.
					if (PageIndex == 1) {
						mailList.clear();
					}
					mailList.addAll(list);
					// A page shorter than PageSize removes the footer and ends paging; a full page
					// re-attaches it if a refresh had removed it.
					if (list.size() < PageSize) {
						if (mlistview.getFooterViewsCount() == 1) {
							mlistview.removeFooterView(footLoadView);
						}
					} else {
						if (mlistview.getFooterViewsCount() == 0) {
							mlistview.addFooterView(footLoadView);
						}
					}
					mailAdapter.notifyDataSetChanged();
				} else {
					// After a successful sign or delete, choice mode ends and page 1 reloads to
					// show the change.
					EpointToast.showShort(getContext(), taskId == SignTask_ID ? "签收成功!" : "删除成功!");
					endChoose();
					PageIndex = 1;
					getMailList();
				}
			}
		}, null, null, null).dealFlow();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 阅读、反馈或发送之后，重新读取第一页
		PageIndex = 1;
		getMailList();
	}
}
