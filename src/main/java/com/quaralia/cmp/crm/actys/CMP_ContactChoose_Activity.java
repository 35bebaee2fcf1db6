/*
 * Shows a paged, searchable list of contacts for the customer whose GUID arrives in the CusGuid
 * intent extra, and lets the user pick several of them. getData sends one page request built from
 * searchKeyWord, index and pagesize. Its handler either replaces the rows (isGetMore false, set by
 * search and pull-to-refresh) or appends them (isGetMore true, set when scrolling to the bottom).
 * Row taps and row checkboxes both toggle entries in selectedList, which the right bar button
 * returns to the caller as the datalist extra. The footer loading view stays attached only while
 * the last response filled its page.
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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.crm.action.CMP_CRM_Action;
import com.quaralia.cmp.crm.model.CrmInfoModel;
import com.quaralia.cmp.crm.task.Select_Contact_Task;
import com.quaralia.cmp.tripplan.task.Task_GetRegionCodeItem;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMP_ContactChoose_Activity extends MOABaseActivity implements FrmSearchBar.SearchActionListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	// 所属客户GUID
	String CusGuid;

	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout;
	@InjectView(R.id.lv)
	ListView lv;
	/**
	 * Footer shown while more pages may exist; getData removes or re-adds it after each successful
	 * load.
	 */
	private ListFootLoadView footLoadView;
	// 数据源
	List<Map<String, String>> list;
	// 点击后的数据集
	List<Map<String, String>> selectedList = new ArrayList<Map<String, String>>();
	ListAdapter adapter;

	/**
	 * One-based number of the last page requested. Search and refresh reset it to 1, scrolling to
	 * the bottom increments it, and stopLoadingAfterFailure rolls it back.
	 */
	int index = 1;
	int pagesize = 20;
	private String searchKeyWord = "";
	/**
	 * True when the next response should be appended to list, false when it should replace it.
	 */
	private boolean isGetMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_crm_choosecus_activity);
		initView();
		initEvent();
		initData();
	}

	private void initView() {

		getNbBar().setNBTitle("选择联系人");

		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		getNbBar().nbRightText.setText("确定");

		new FrmSearchBar(getRootView(), this);

		footLoadView = new ListFootLoadView(getActivity());
		lv.addFooterView(footLoadView);
	}

	private void initEvent() {
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);

		// 关于swipelayout的监听
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isGetMore = false;
				index = 1;
				getData();
			}
		});
	}

	private void initData() {
		list = new ArrayList<Map<String, String>>();
		adapter = new ListAdapter();
		lv.setAdapter(adapter);
		CusGuid = getIntent().getStringExtra("CusGuid");

		showProgress();
		getData();
	}

	public void getData() {

		Select_Contact_Task task = new Select_Contact_Task();
		task.ContactName = searchKeyWord;
		// Page index and page size are sent to the task as strings.
		task.CurrentPageIndex= ""+index;
		task.CusGuid = CusGuid;
		task.PageSize = ""+pagesize;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object obj) {
				// A null result is treated as a network failure and shown with the theme's network
				// status.
				if (obj == null) {
					stopLoadingAfterFailure();
					showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
				} else {
					String xmldatas = obj.toString();
					if (CMP_CRM_Action.validateXML(xmldatas)) {
						String xml = StringHelp.getXMLAttOut(xmldatas, "DtContact");
						List<CrmInfoModel> contactlist = XMLUtil.DomAnalysisCommon(xml, CrmInfoModel.class);

						// finishTask ends all loading indicators and rejects a null parse result
						// with a toast; the rows only change when it returns true.
						if (finishTask(contactlist)) {

							if(!isGetMore){
								list.clear();
							}
							for (CrmInfoModel model : contactlist) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("ItemText", model.UserName);
								map.put("ItemValue", model.RowGuid);
								list.add(map);
							}

							// Fewer rows than pagesize*index means the last page came back short,
							// so no further page exists. For example, with pagesize 20 and index
							// 2, 35 rows drop the footer while 40 rows keep it.
							if(list.size() < pagesize*index){
								if(lv.getFooterViewsCount()>0){
									lv.removeFooterView(footLoadView);
								}
							}else{
								if(lv.getFooterViewsCount()<1){
									lv.addFooterView(footLoadView);
								}
							}
							
							adapter.notifyDataSetChanged();
							
						}
					} else {
						stopLoadingAfterFailure();
					}
				}
			}
		};
		task.start();
	}

	/**
	 * Ends every loading indicator and, for a failed append, steps index back so the next bottom
	 * scroll asks for the same page again; a failed replace leaves index as search or refresh set
	 * it.
	 */
	private void stopLoadingAfterFailure() {
		mSwipeLayout.setRefreshing(false);
		hideProgress();
		hideLoading();
		if (isGetMore && index > 1) {
			index--;
		}
	}

	private boolean finishTask(Object obj) {
		mSwipeLayout.setRefreshing(false);
		hideProgress();
		hideLoading();
		if (obj == null) {
			EpointToast.showShort(getContext(), "没有数据!");
			return false;
		}
		return true;
	}

	/**
	 * Returns the current selection to the caller; the list is an ArrayList of HashMaps, so the
	 * cast to Serializable holds.
	 */
	public void onNBRight() {
		super.onNBRight();
		Intent mintent = new Intent();
		mintent.putExtra("datalist", (Serializable) selectedList);
		setResult(RESULT_OK, mintent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the footer view has no data item behind it
		if (position >= list.size()) {
			return;
		}
		final Map<String, String> map = list.get((int) position);
		// An ItemValue shorter than six characters replaces list with the code items from
		// Task_GetRegionCodeItem, passing the value's length plus two and the value itself, and
		// the selection is left alone; longer values toggle the row in selectedList.
		if (map.get("ItemValue").length() < 6) {
			list = Task_GetRegionCodeItem.getCodeItemsList(map.get("ItemValue").length() + 2, map.get("ItemValue"), "");
			adapter.notifyDataSetChanged();
		} else {
			// contains and remove use Map equality, so a selected row still matches after the list
			// is reloaded with the same text and value.
			if (!selectedList.contains(map)) {
				selectedList.add(map);
			} else {
				selectedList.remove(map);
			}
			adapter.notifyDataSetChanged();
			refreshRightBarTitle();
		}
	}

	/**
	 * 刷新右边栏标题
	 */
	public void refreshRightBarTitle() {
		getNbBar().nbRightText.setText("确定(" + selectedList.size() + ")");
	}

	@Override
	public void search(String searchValue) {
		index =1;
		this.searchKeyWord = searchValue;
		isGetMore = false;
		showLoading();
		getData();
	}

	// 适配器
	class ListAdapter extends BaseAdapter {
		/**
		 * getCount reads the activity's list field on every call, so reassigning list in
		 * onItemClick shows up after notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * getItem and getItemId carry no data; rows are read straight from list by position.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.cmp_regisonchoose_adapter, null);
				vh.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
				vh.cb = (CheckBox) convertView.findViewById(R.id.cb);
				// 为view设置标签
				convertView.setTag(vh);
			} else {
				// 取出holder
				vh = (ViewHolder) convertView.getTag();
			}

			final Map<String, String> item = list.get(position);
			vh.tvInfo.setText(item.get("ItemText"));

			// The listener is attached before setChecked, so restoring the state on a recycled row
			// fires it for this row's own item, and the contains checks keep that from adding
			// duplicates or removing another entry.
			vh.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!selectedList.contains(item)) {
							selectedList.add(item);
						}
					} else {
						if (selectedList.contains(item)) {
							selectedList.remove(item);
						}
					}
					adapter.notifyDataSetChanged();
					refreshRightBarTitle();
				}
			});
			vh.cb.setChecked(selectedList.contains(item));
			return convertView;
		}

		class ViewHolder {
			public TextView tvInfo;
			public CheckBox cb;

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts once scrolling stops with the last adapter position visible; getCount includes the
		// footer view while it is attached.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			
			// A new page is requested only when the rows so far fill every requested page. With
			// pagesize 20 and index 1, 20 rows plus the footer give a count of 21, so page 2 is
			// requested; 15 rows, with the footer already removed, give 15, and nothing is loaded.
			if(view.getCount() >= pagesize*index){
				isGetMore = true;
				index++;
				getData();
			}
		}
	}

	/**
	 * No per-scroll work; paging is driven from onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
