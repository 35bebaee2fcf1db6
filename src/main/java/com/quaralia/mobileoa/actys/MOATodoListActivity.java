/*
 * Shows a paged list of to-do or done tasks, switched by a two-segment bar and filtered by keyword
 * search and by a handle-type popup. Every load goes through
 * moaTodoAction.GetTodoListTask(keyword, IsTodo, PageIndex, PageSize), and results return in
 * refresh with Action_Type 1. Page 1 replaces the shared handleList and later pages are appended
 * to it. The footer view marks that more pages exist: while it is attached, scrolling to the
 * bottom requests the next page. Tapping a row opens a detail screen, and any result other than
 * canceled reloads page 1.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.cmp.busapply.CMP_BusApply_Activity;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.SegActionCallBack;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.adapter.MOATodoListAdapter;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 待办管理
 */
public class MOATodoListActivity extends MOABaseActivity implements AbsListView.OnScrollListener,
        BaseTask.BaseTaskCallBack, FrmSearchBar.SearchActionListener, AdapterView.OnItemClickListener,
        SegActionCallBack {

    @InjectView(R.id.lv)
    ListView mlistview;
    ListFootLoadView footLoadView;
    MOATodoAction moaTodoAction;
    public MOATodoListAdapter handleAdapter;
    SwipeRefreshLayout mSwipeLayout;
    EpointGridPopView popupWindow;

    /**
     * 当前状态：True：待办;False:已办
     */
    public Boolean IsTodo = true;

    /**
     * Index 0 is to-do and 1 is done, matching segAction and the initial selection passed to
     * ActionBarSeg.
     */
    private final String[] todoTitles = new String[] { "待办", "已办" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MOATodoAction.setTodoCustomURL(this);
        setLayout(R.layout.moa_todolist);

        moaTodoAction = new MOATodoAction(this);

        getNbBar().addNBCustomView(
                new ActionBarSeg(getActivity(), this, todoTitles, R.drawable.frm_nav_tab_bg,
                        IsTodo ? 0 : 1).create());

        // The progress indicator is hidden in refresh when a list result arrives.
        showProgress();

        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.VISIBLE);

        new FrmSearchBar(this.getRootView(), this);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeColors(Color.BLUE);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 and keeps the current keyword and handle type.
                PageIndex = 1;
                moaTodoAction.GetTodoListTask(currentKeyword, IsTodo, PageIndex, PageSize);
            }
        });

        footLoadView = new ListFootLoadView(getActivity());
        // The footer is attached from the start; refresh removes it after a short page and adds it
        // back after a full one.
        mlistview.addFooterView(footLoadView);
        mlistview.setOnScrollListener(this);
        mlistview.setOnItemClickListener(this);

        // The adapter is given handleList itself, so refresh only edits that list and calls
        // notifyDataSetChanged.
        handleAdapter = new MOATodoListAdapter(moaTodoAction.handleList, this);
        mlistview.setAdapter(handleAdapter);
    }

    @Override
    public void onNBRight() {
        // The popup is built once on the first tap; later taps only toggle it.
        if (popupWindow == null) {
            final String[] iconTitles = new String[] { "发文", "收文", "审批", "全部" };
            final int[] iconDrawables = new int[] { R.drawable.moa_todo_fw, R.drawable.moa_todo_sw,
                    R.drawable.moa_todo_sp, R.drawable.moa_todo_other };
            popupWindow = new EpointGridPopView(getActivity(), getNbBar().nbRight, iconTitles, iconDrawables,
                    new IconClickListener() {

                        // Positions 0-2 set a handle type; 3 and anything else clear the filter.
                        // The reload starts at page 1 with an empty keyword, which later refreshes
                        // and pages keep.
                        @Override
                        public void iconClick(int position) {
                            switch (position) {
                            case 0:
                                moaTodoAction.CurrentHandleType = "fw";
                                break;
                            case 1:
                                moaTodoAction.CurrentHandleType = "sw";
                                break;
                            case 2:
                                moaTodoAction.CurrentHandleType = "sp";
                                break;
                            case 3:
                                moaTodoAction.CurrentHandleType = "";
                                break;
                            default:
                                moaTodoAction.CurrentHandleType = "";
                                break;
                            }
                            PageIndex = 1;
                            currentKeyword = "";
                            moaTodoAction.GetTodoListTask("", IsTodo, PageIndex, PageSize);
                        }
                    });
            popupWindow.setNumColumns(4);
        }
        popupWindow.showOrDismiss();
    }

    /**
     * PageSize is also the test for the last page: any result shorter than 20 ends paging.
     */
    public final int PageSize = 20;
    public int PageIndex = 1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the footer, so this fires when the footer row is visible. For
            // example, 20 items plus the footer give a count of 21; when the last visible position
            // is 20, PageIndex becomes 2.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)
                    && mlistview.getFooterViewsCount() == 1) {
                PageIndex++;
                moaTodoAction.GetTodoListTask(currentKeyword, IsTodo, PageIndex, PageSize);
            }
        }
    }

    @Override
    public void refresh(final int Action_Type, final Object result) {
        // Only results with Action_Type 1 are handled here.
        if (Action_Type == 1) {

            mSwipeLayout.setRefreshing(false);
            hideProgress();
            hideLoading();
            // The list is parsed and merged inside the deal callback passed to FrmTaskDealFlow.
            new FrmTaskDealFlow(this, (JsonObject) result, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    List<MOATodoHandleModel> list = MOATodoAction.getListByJson((JsonObject) result);
                    // 翻页时没有获取到更多数据
                    if (list.size() < PageSize && PageIndex > 1) {
                        EpointToast.showShort(getActivity(), "没有更多数据!");
                    }
                    if (PageIndex == 1) {
                        moaTodoAction.handleList.clear();
                    }
                    for (MOATodoHandleModel item : list) {
                        moaTodoAction.handleList.add(item);
                    }
                    // A page of exactly 20 keeps the footer, so the next scroll asks for another
                    // page; if that page is empty, only the toast and the footer removal follow.
                    if (list.size() < PageSize) {
                        if (mlistview.getFooterViewsCount() == 1) {
                            mlistview.removeFooterView(footLoadView);
                        }
                    } else {
                        if (mlistview.getFooterViewsCount() == 0) {
                            mlistview.addFooterView(footLoadView);
                        }
                    }
                    handleAdapter.notifyDataSetChanged();
                }
            }, null, null, null).dealFlow();
        }
    }

    /**
     * Reused by pull-to-refresh, paging and the reload after the detail screen; segment switches
     * and popup picks clear it.
     */
    public String currentKeyword = "";

    @Override
    public void search(String searchKey) {
        PageIndex = 1;
        // The loading indicator is hidden again in refresh.
        showLoading();
        currentKeyword = searchKey;
        moaTodoAction.GetTodoListTask(searchKey, IsTodo, PageIndex, PageSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
        // The footer row's index equals handleList.size(), so taps on it are ignored here.
        if (index >= moaTodoAction.handleList.size()) {
            return;
        }
        MOATodoHandleModel item = moaTodoAction.handleList.get(index);
        // 判断是否为出差申请
        if (item.ClientIdentifier.equals("223b3af7-3ff4-4b53-8fa7-85f89779c1c5")) {
            Intent detail = new Intent(this, CMP_BusApply_Activity.class);
            detail.putExtra("MessageItemGuid", item.MessageItemGuid);
            detail.putExtra("bzmc", item.Title);
            detail.putExtra("CanHanle", item.CanHanle);
            startActivity(detail);
            return;
        }
        // A null or empty CanHanle is treated as "0".
        if (item.CanHanle == null || item.CanHanle.equals("")) {
            item.CanHanle = "0";
        }
        // 判断
        if (item.CanHanle.equals("-1")) {
            // 单独处理 返回值为-1不能处理，但是在待办与已办界面都能查看
            if (IsTodo) {
                EpointToast.showShort(getActivity(), "该待办请在PC端处理!");// 待办界面不处理
                                                                             // 查看提示
            }
        } else if (item.CanHanle.equals("0")) {
            // 不能处理单独处理
            if (IsTodo) {
                EpointToast.showShort(getActivity(), "该待办请在PC端处理!");
                return;
            }
        }
        Intent detail = new Intent(this, MOATodoDetailActivity.class);
        detail.putExtra("messageitemguid", item.MessageItemGuid);
        detail.putExtra("istodo", IsTodo ? "1" : "0");
        detail.putExtra("CanHanle", item.CanHanle);
        // onActivityResult does not check this request code; it reacts to the result code alone.
        startActivityForResult(detail, 23);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than canceled reloads page 1 with the current keyword.
        if (resultCode != RESULT_CANCELED) {
            PageIndex = 1;
            moaTodoAction.GetTodoListTask(currentKeyword, IsTodo, PageIndex, PageSize);
        }
    }

    @Override
    public void segAction(int index) {
        // Switching segment reloads page 1 with an empty keyword, which later refreshes and pages
        // keep.
        if (index == 0) {
            IsTodo = true;
        } else {
            IsTodo = false;
        }
        PageIndex = 1;
        currentKeyword = "";
        moaTodoAction.GetTodoListTask("", IsTodo, PageIndex, PageSize);
    }
}
