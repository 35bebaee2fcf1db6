/*
 * Shows a paged CRM list that switches between three record kinds through a segment bar, with
 * keyword search, pull-to-refresh and loading more on scroll. Each trigger (segment change,
 * search, refresh, scroll to the bottom) sets index and isGetMore and then calls getData. getData
 * starts the query task for the current segment and numbers the request. The response reaches
 * refresh only if no newer request has started since. refresh pulls that segment's table out of
 * the XML, replaces or extends mData and updates the footer, and CRMAdapter draws mData with
 * labels chosen by the same segment value.
 */
package com.quaralia.cmp.crm.actys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.crm.model.CrmInfoModel;
import com.quaralia.cmp.crm.task.Select_Action_Task;
import com.quaralia.cmp.crm.task.Select_Contact_Task;
import com.quaralia.cmp.crm.task.Select_Customer_Task;
import com.quaralia.cmp.tripplan.db.CompanyDbHelper;
import com.quaralia.cmp.tripplan.db.CompanyDbManager;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.SegActionCallBack;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for search, segment taps, scrolling, item clicks and task responses;
 * the search bar and segment bar are both given this instance.
 */
public class CMP_CrmMainList_Activity extends MOABaseActivity implements FrmSearchBar.SearchActionListener, SegActionCallBack,
        AbsListView.OnScrollListener, BaseRequestor.RefreshHandler, AdapterView.OnItemClickListener {

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;

    @InjectView(R.id.lv)
    ListView listView;
    /**
     * Load-more footer; it stays attached only while the last response filled every requested page
     * (see updateFootView).
     */
    private ListFootLoadView footLoadView;

    private FrmSearchBar searchBar;
    /**
     * Rows shown for whichever segment whichSegAction names; CRMAdapter reads this list directly.
     */
    private List<CrmInfoModel> mData = new ArrayList<CrmInfoModel>();
    private CRMAdapter adapter = new CRMAdapter();

    /**
     * 1-based page number of the latest request; a scroll to the bottom asks for index + 1.
     */
    private int index = 1;
    /**
     * Rows per page; pagesize * index is the row count expected when every page so far came back
     * full.
     */
    private int pagesize = 20;

    // 0:相关行动(默认) 1:客户 2：联系人
    private int whichSegAction = 0;
    // 条件查询，客户的guid
    private String cusGuid = "";
    private String searchKeyWord = "";
    /**
     * False makes the next response replace mData, true makes it append; callers set it before
     * each getData.
     */
    private boolean isGetMore = true;
    /**
     * Incremented by every getData call; a callback passes its result on only while its captured
     * number still equals this, so answers to superseded requests are ignored.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.cmp_crm_mainlist_activity);
        // initView adds the footer before initData sets the adapter, an order that ListView on
        // older Android releases requires.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        // The nav-bar right text serves as the add button handled in onNBRight.
        getNbBar().nbRightText.setText("新增");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);

        searchBar = new FrmSearchBar(getRootView(), this);
        // The segment bar reports the tapped position to segAction, so the title order must match
        // the 0/1/2 codes used in getData, refresh and the adapter.
        getNbBar().addNBCustomView(
                new ActionBarSeg(getActivity(), this, new String[]{"相关行动", "客户", "联系人"},
                        R.drawable.frm_nav_tab_bg, 0).create());
        footLoadView = new ListFootLoadView(getActivity());
        listView.addFooterView(footLoadView);
    }

    private void initEvent() {
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        mSwipeLayout.setColorSchemeColors(Color.BLUE);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 and replaces the rows rather than appending.
                isGetMore = false;
                index = 1;
                getData();
            }
        });
    }

    private void initData() {
        CompanyDbHelper helper = new CompanyDbHelper(getApplicationContext());
        CompanyDbManager.initializeInstance(helper);
        listView.setAdapter(adapter);
        // The first load replaces the empty list; the progress shown here is hidden again in
        // finishTask.
        isGetMore = false;
        showProgress();
        getData();
    }

    @Override
    public void segAction(int seg) {

        // Tapping the current segment again does nothing. A change restarts at page 1 with the
        // keyword cleared, and the rows are replaced when the new response arrives.
        if (seg != whichSegAction) {
            whichSegAction = seg;
            index = 1;
            searchBar.clearKeyWord();
            searchKeyWord = "";
            isGetMore = false;
            getData();
        }

    }

    /**
     * Common first step of response handling: stops every loading indicator, then shows the
     * network-status view when the result is null. Returns whether there is a result to parse.
     */
    private boolean finishTask(Object result) {
        mSwipeLayout.setRefreshing(false);
        hideProgress();
        hideLoading();

        if (result == null) {
            showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
            return false;
        } else {
            return true;
        }
    }

    // 最下方的“正在获取更多”视图控制
    private void updateFootView() {
        // Fewer rows than index full pages means the last page came back short, so there is
        // nothing more and the footer goes. For example, index 2 with 33 rows is below 40 and
        // removes it, while 40 rows keeps it.
        if (mData.size() < pagesize * index) {
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footLoadView);
            }
        } else {
            if (listView.getFooterViewsCount() < 1) {
                listView.addFooterView(footLoadView);
            }
        }
        // Runs on every parsed response, so it also redraws the list for the new mData.
        adapter.notifyDataSetChanged();
    }

    public void getData() {
        // Example: a page-2 request gets seq 3, and switching segment before it answers starts
        // request 4. When 3 arrives, seq differs from requestSeq, so its rows never mix into the
        // new segment's list.
        final int seq = ++requestSeq;
        BaseRequestor.RefreshHandler handler = new BaseRequestor.RefreshHandler() {
            @Override
            public void refresh(Object obj) {
                if (seq == requestSeq) {
                    CMP_CrmMainList_Activity.this.refresh(obj);
                }
            }
        };
        // Each segment uses its own task. All get the same guid filter and paging as strings (e.g.
        // "20" and "1"), while the keyword goes into the name field that task searches.
        switch (whichSegAction) {
            case 2:
                Select_Contact_Task contact_task = new Select_Contact_Task();
                contact_task.ContactName = searchKeyWord;
                contact_task.CusGuid = cusGuid;
                contact_task.PageSize = "" + pagesize;
                contact_task.CurrentPageIndex = "" + index;
                contact_task.refreshHandler = handler;
                contact_task.start();
                break;
            case 1:
                Select_Customer_Task customer_task = new Select_Customer_Task();
                customer_task.CusName = searchKeyWord;
                customer_task.CusGuid = cusGuid;
                customer_task.PageSize = "" + pagesize;
                customer_task.CurrentPageIndex = "" + index;
                customer_task.refreshHandler = handler;
                customer_task.start();
                break;
            case 0:
                Select_Action_Task action_task = new Select_Action_Task();
                action_task.ActionName = searchKeyWord;
                action_task.CusGuid = cusGuid;
                action_task.PageSize = "" + pagesize;
                action_task.CurrentPageIndex = "" + index;
                action_task.refreshHandler = handler;
                action_task.start();
                break;
        }
    }

    @Override
    public void onNBRight() {
        super.onNBRight();

        // Opens the add screen that matches the visible segment.
        if (whichSegAction == 0) {
            Intent intent = new Intent(this, CMP_CrmActionAdd_Activity.class);
            startActivity(intent);
        } else if (whichSegAction == 1) {
            Intent intent = new Intent(this, CMP_CrmCustomerAdd_Activity.class);
            startActivity(intent);
        } else if (whichSegAction == 2) {
            Intent intent = new Intent(this, CMP_CrmContactAdd_Activity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // the footer view has no data item behind it
        if (arg2 >= mData.size()) {
            return;
        }
        // The detail screen gets the segment code so it knows what kind of record RowGuid refers
        // to; ActionType is passed for every kind, though only action rows display it.
        Intent intent = new Intent(this, CMP_CrmDetail_Activity.class);
        intent.putExtra("whichSegAction", whichSegAction);
        intent.putExtra("RowGuid", mData.get(arg2).RowGuid);
        intent.putExtra("ActionType", mData.get(arg2).ActionType);
        startActivity(intent);
    }

    @Override
    public void search(String keyWord) {
        // mData is emptied here, before asking, so page 1 lands in an empty list whether isGetMore
        // is true or false.
        index = 1;
        this.searchKeyWord = keyWord;
        showLoading();
        mData.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1 && view.getCount() >= pagesize * index) {// 下拉到底端
            isGetMore = true;
            index++;
            getData();
        }
    }

    @Override
    public void refresh(Object obj) {

        if (finishTask(obj)) {
            String xml = obj.toString();
            if (CMP_CRM_Action.validateXML(xml)) {

                String resultXml = "";
                // The rows sit under a different element name for each segment, so this must match
                // the task started in getData. The requestSeq check guarantees that whichSegAction
                // has not changed since, because segAction always starts a new request.
                switch (whichSegAction) {
                    case 2:// 联系人
                        resultXml = StringHelp.getXMLAttOut(xml, "DtContact");
                        break;
                    case 1:// 客户
                        resultXml = StringHelp.getXMLAttOut(xml, "dtCustomer");
                        break;
                    case 0:// 相关行动
                        resultXml = StringHelp.getXMLAttOut(xml, "DtAction");
                        break;
                }

                ArrayList<CrmInfoModel> list = (ArrayList<CrmInfoModel>) XMLUtil.DomAnalysisCommon(
                        resultXml, CrmInfoModel.class);
                // A missing table counts as zero rows, so a replace still empties the list and the
                // footer is removed.
                if (list == null) {
                    list = new ArrayList<CrmInfoModel>();
                }
                if (!isGetMore) {
                    mData.clear();
                }
                mData.addAll(list);
                updateFootView();
            } else if (isGetMore && index > 1) {
                index--;
            }
        } else if (isGetMore && index > 1) {
            // The same rollback applies when no response came at all.
            index--;
        }
    }

    /**
     * Left empty; only scroll-state changes trigger loading.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * Adapter over mData alone; ListView adds the footer outside these positions.
     */
    class CRMAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CrmInfoModel getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // The row id is just the position.
            return arg0;
        }

        @Override
        public View getView(int arg0, View view, ViewGroup arg2) {
            // A fresh holder is built on every call, but a recycled row replaces it with the one
            // stored in its tag.
            ViewHolder holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (view == null) {
                view = inflater.inflate(R.layout.cmp_crm_collectionview_layoutmian, null);
                holder.tv1 = (TextView) view.findViewById(R.id.crm_tv1);
                holder.tv2 = (TextView) view.findViewById(R.id.crm_tv2);
                holder.tv3 = (TextView) view.findViewById(R.id.crm_tv3);
                holder.tv4 = (TextView) view.findViewById(R.id.crm_tv4);
                holder.tv5 = (TextView) view.findViewById(R.id.crm_tv5);
                holder.iv = (ImageView) view.findViewById(R.id.ivUnfinished);
                holder.label1 = (TextView) view.findViewById(R.id.crm_label1);
                holder.label2 = (TextView) view.findViewById(R.id.crm_label2);
                holder.label3 = (TextView) view.findViewById(R.id.crm_label3);
                holder.label4 = (TextView) view.findViewById(R.id.crm_label4);
                holder.label5 = (TextView) view.findViewById(R.id.crm_label5);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A recycled row may have been drawn for another segment, so every label text and
            // visibility is set again here. The image is hidden first and shown only for action
            // rows whose ActionSate matches the literal below.
            holder.iv.setVisibility(View.GONE);

            CrmInfoModel model = getItem(arg0);
            switch (whichSegAction) {
                case 2:// 联系人
                    holder.label1.setText("联系人姓名 :");
                    holder.label2.setText("电话             :");
                    holder.label3.setText("手机1　　   :");
                    holder.label4.setText("手机2　　   :");

                    // Contact rows use four label/value pairs and hide the fifth.
                    holder.label4.setVisibility(View.VISIBLE);
                    holder.label5.setVisibility(View.GONE);

                    holder.tv1.setText(model.UserName);
                    holder.tv2.setText(model.Tel);
                    holder.tv3.setText(model.Mobilephone1);
                    holder.tv4.setText(model.Mobilephone2);

                    holder.tv4.setVisibility(View.VISIBLE);
                    holder.tv5.setVisibility(View.GONE);
                    break;
                case 1:// 客户
                    holder.label1.setText("客户名称　 :");
                    holder.label2.setText("联系人姓名 :");
                    holder.label3.setText("联系人电话 :");

                    // Customer rows use three pairs and hide the fourth and fifth.
                    holder.label4.setVisibility(View.GONE);
                    holder.label5.setVisibility(View.GONE);

                    holder.tv1.setText(model.CusName);
                    holder.tv2.setText(model.ContactName);
                    holder.tv3.setText(model.MobilePhone);

                    holder.tv4.setVisibility(View.GONE);
                    holder.tv5.setVisibility(View.GONE);
                    break;
                case 0:// 相关行动
                    holder.label1.setText("主题　　　　 :");
                    holder.label2.setText("计划开始时间 :");
                    holder.label3.setText("计划结束时间 :");
                    holder.label4.setText("客户名称　　 :");
                    holder.label4.setVisibility(View.VISIBLE);
                    holder.label5.setText("行动类型　　 :");
                    holder.label5.setVisibility(View.VISIBLE);

                    holder.tv1.setText(model.ActionName);
                    holder.tv2.setText(model.PlanStartTime);
                    holder.tv3.setText(model.PlanFinishTime);
                    holder.tv4.setText(model.CusName);
                    holder.tv4.setVisibility(View.VISIBLE);
                    holder.tv5.setText(model.ActionType);
                    holder.tv5.setVisibility(View.VISIBLE);
                    // Putting the constant first means a null ActionSate simply leaves the image
                    // hidden.
                    if ("预计划".equals(model.ActionSate)) {
                        holder.iv.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return view;
        }

    }

    /**
     * Caches a row's five value views, five labels and status image, and is stored as that row
     * view's tag.
     */
    class ViewHolder {
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
        public ImageView iv;

        public TextView label1;
        public TextView label2;
        public TextView label3;
        public TextView label4;
        public TextView label5;
    }

}
