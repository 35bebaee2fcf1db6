/*
 * Lets the user pick one customer from a paged, searchable list and hands the choice back to the
 * screen that opened it. getData starts a customer query for the current page and keyword. Its
 * callback stops the loading indicators, steps the page back on failure and turns each customer
 * into a map of display name and row guid. It then replaces or extends cuslist and adjusts the
 * load-more footer. Search, pull-to-refresh and scrolling to the bottom each set index and
 * isGetMore before calling getData, and tapping a row returns its name and guid as a RESULT_OK
 * result and closes the screen.
 */
package com.quaralia.cmp.crm.actys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.crm.model.CrmInfoModel;
import com.quaralia.cmp.crm.task.Select_Customer_Task;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMP_CustomerChoose_Activity extends MOABaseActivity implements FrmSearchBar.SearchActionListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;

    @InjectView(R.id.lv)
    ListView listView;
    ListAdapter adapter;

    /**
     * Each entry holds ItemText (customer name) and ItemValue (its RowGuid). Rows are drawn from
     * these entries and returned from them.
     */
    List<Map<String, String>> cuslist = null;// 客户
    /**
     * 1-based page number of the latest request; a scroll to the bottom asks for index + 1.
     */
    int index = 1;
    int pagesize = 20;
    // 条件查询，客户的guid
    private String CusGuid = "";
    private String searchKeyWord = "";
    /**
     * False makes the next response replace cuslist, true makes it append.
     */
    private boolean isGetMore = true;
    /**
     * Created in initView but attached only by the response handler once a full page arrives.
     */
    private ListFootLoadView footLoadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.cmp_crm_choosecus_activity);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        getNbBar().setNBTitle("选择客户");
        // The search bar is given this activity as its listener and is not kept in a field.
        new FrmSearchBar(getRootView(), this);
        footLoadView = new ListFootLoadView(getActivity());
    }

    private void initEvent() {
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 and replaces the rows.
                isGetMore = false;
                index = 1;
                getData();
            }
        });
    }

    private void initData() {
        // The list must exist before the adapter is set, because getCount reads it.
        cuslist = new ArrayList<Map<String, String>>();

        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        // The first load replaces the empty list.
        isGetMore = false;
        showProgress();
        getData();
    }

    public void getData() {
        Select_Customer_Task task = new Select_Customer_Task();
        task.CusName = searchKeyWord;
        task.CurrentPageIndex = "" + index;
        task.CusGuid = CusGuid;
        task.PageSize = "" + pagesize;
        task.refreshHandler = new BaseRequestor.RefreshHandler() {

            @Override
            public void refresh(Object obj) {
                mSwipeLayout.setRefreshing(false);
                hideProgress();
                hideLoading();

                if (obj == null) {
                    // A failed load-more steps the page back so the next scroll retries it. For
                    // example, if page 2 fails, index returns to 1.
                    if (isGetMore && index > 1) {
                        index--;
                    }
                    showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
                    return;
                }

                String xml = obj.toString();
                if (CMP_CRM_Action.validateXML(xml)) {
                    String resultXml = StringHelp.getXMLAttOut(xml, "dtCustomer");
                    List<CrmInfoModel> list = (List<CrmInfoModel>) XMLUtil.DomAnalysisCommon(
                            resultXml, CrmInfoModel.class);
                    // A first load, refresh or search replaces the rows; a load-more appends.
                    if (!isGetMore) {
                        cuslist.clear();
                    }
                    for (CrmInfoModel crmInfoModel : list) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("ItemText", crmInfoModel.CusName);
                        map.put("ItemValue", crmInfoModel.RowGuid);
                        cuslist.add(map);
                    }

                    // For example, index 1 with 20 customers keeps the footer so scrolling can
                    // fetch page 2, while 12 customers means no more pages and removes it.
                    if (cuslist.size() < pagesize * index) {
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footLoadView);
                        }
                    } else {
                        if (listView.getFooterViewsCount() < 1) {
                            listView.addFooterView(footLoadView);
                        }
                    }

                    adapter.notifyDataSetChanged();
                } else if (isGetMore && index > 1) {
                    index--;
                }

            }
        };
        task.start();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // the footer view has no data item behind it
        if (arg2 >= cuslist.size()) {
            return;
        }
        // Reads straight from cuslist, since the adapter's getItem returns null.
        Map<String, String> map = cuslist.get(arg2);
        Intent data = new Intent();
        data.putExtra("ItemText", map.get("ItemText"));
        data.putExtra("ItemValue", map.get("ItemValue"));
        // The opening screen receives the customer name and guid under ItemText and ItemValue.
        setResult(RESULT_OK, data);
        finish();
    }

    // /////////// 事件 ///////////////////////////////////////////////////

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling stops with the last item in view and the list
        // holds at least index full pages.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1 && view.getCount() >= pagesize * index) {// 下拉到底端
            isGetMore = true;
            index++;
            getData();
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void search(String keyWord) {
        // Emptying cuslist before asking means page 1 lands in an empty list whatever isGetMore
        // holds.
        index = 1;
        this.searchKeyWord = keyWord;
        cuslist.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        getData();
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cuslist.size();
        }

        /**
         * Unused here: row data is taken directly from cuslist.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = null;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.cmp_regisonchoose_adapter, null);

                holder.tvInfo = (TextView) view.findViewById(R.id.tvInfo);
                holder.cb = (CheckBox) view.findViewById(R.id.cb);
                // The row layout carries a checkbox, hidden because a tap selects and returns at
                // once.
                holder.cb.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            Map<String, String> map = cuslist.get(position);
            holder.tvInfo.setText(map.get("ItemText"));

            return view;
        }

        /**
         * Caches a row's text view and checkbox and is stored as the row view's tag.
         */
        class ViewHolder {
            public TextView tvInfo;
            public CheckBox cb;
        }

    }

}
