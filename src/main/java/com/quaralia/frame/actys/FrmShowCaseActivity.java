/*
 * Shows a numbered list of demo cases and opens the chosen one. initItemList fills itemList with
 * 18 CaseItem entries, each holding a title and a fully qualified fragment class name. ListAdapter
 * draws one TextView per entry. onItemClick passes the entry's fragment name and title as extras
 * to FrmCaseContentActivity. itemList must be built before the adapter is attached, because every
 * adapter method reads it.
 */
package com.quaralia.frame.actys;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.utils.DensityUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FrmShowCaseActivity extends MOABaseActivity implements
		AdapterView.OnItemClickListener {
	ListView listCase;
	List<CaseItem> itemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout(R.layout.frm_showcase);
		listCase = (ListView) findViewById(R.id.listCase);
		listCase.setOnItemClickListener(this);
		// Must run before setAdapter, since getCount and getView read itemList.
		initItemList();

		listCase.setAdapter(new ListAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), FrmCaseContentActivity.class);
		// The position indexes itemList directly because the list has no header rows. The
		// "fragment" extra is a class name string, not a fragment instance.
		intent.putExtra("fragment", itemList.get(position).fragment);
		intent.putExtra("viewtitle", itemList.get(position).title);
		startActivity(intent);
	}

	/**
	 * The order of the add calls sets each row's position and shown number; for example, item0 is
	 * drawn as "1、下拉刷新与加载更多". Every entry is given a null description.
	 */
	public void initItemList() {
		itemList = new ArrayList<CaseItem>();
		CaseItem item0 = new CaseItem("下拉刷新与加载更多", null,
				"com.quaralia.frame.smp.SMPListLoadRefreshFragment");
		itemList.add(item0);

		CaseItem item1 = new CaseItem("下拉菜单（一）", null,
				"com.quaralia.frame.smp.SMPPullMenuFragment");
		itemList.add(item1);

		CaseItem item2 = new CaseItem("下拉菜单（二）", null,
				"com.quaralia.frame.smp.SMPPullMenu2Fragment");
		itemList.add(item2);

        CaseItem item3 = new CaseItem("导航栏切换按钮", null,
                "com.quaralia.frame.smp.SMPNavBarTabButtonFragment");
        itemList.add(item3);

        CaseItem item4 = new CaseItem("iOS风格ToggleButton", null,
                "com.quaralia.frame.smp.SMPIOSToggleButton");
        itemList.add(item4);

		CaseItem item5 = new CaseItem("自定义手势密码", null,
				"com.quaralia.frame.smp.SMPGestureViewFragment");
		itemList.add(item5);
        
        CaseItem item6 = new CaseItem("LockPattern", null,
                "com.quaralia.frame.smp.SMPLockPatternTestsFragment");
        itemList.add(item6);

		CaseItem item7 = new CaseItem("自定义Dialog", null,
				"com.quaralia.frame.smp.SMPCustomDialogFragment");
		itemList.add(item7);

		CaseItem item8 = new CaseItem("自定义Toast", null,
				"com.quaralia.frame.smp.SMPCustomToastFragment");
		itemList.add(item8);

		CaseItem item9 = new CaseItem("iOS风格ActionSheet", null,
				"com.quaralia.frame.smp.SMPActionSheetFragment");
		itemList.add(item9);

		CaseItem item10 = new CaseItem("侧滑菜单ListView", null,
				"com.quaralia.frame.smp.SMPSwipeMenuListViewFragment");
		itemList.add(item10);

		CaseItem item11 = new CaseItem("加载进度条", null,
				"com.quaralia.frame.smp.SMPCircleProgressbarFragment");
		itemList.add(item11);

		CaseItem item12 = new CaseItem("仿58同城loading控件", null,
				"com.quaralia.frame.smp.SMPShapeLoadingViewFragment");
		itemList.add(item12);

		CaseItem item13 = new CaseItem("圆角图片控件与异步加载", null,
				"com.quaralia.frame.smp.SMPRoundImageCaseFragment");
		itemList.add(item13);

		CaseItem item14 = new CaseItem("弹出加载对话框",
				null, "com.quaralia.frame.smp.SMPEpointProgressFragment");
		itemList.add(item14);

		CaseItem item15 = new CaseItem("显示状态提示页面", null,
				"com.quaralia.frame.smp.SMPShowStatusFragment");
		itemList.add(item15);
		
		CaseItem item16 = new CaseItem("通用搜索", null,
                "com.quaralia.frame.smp.SMPCommonSearchFragment");
        itemList.add(item16);
		
		CaseItem item17 = new CaseItem("多图片选择以及预览", null,
		        "com.quaralia.frame.smp.SMPSelectPhotosFragment");
        itemList.add(item17);
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0 for item and id. onItemClick reads itemList by position instead
			// of using these.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 不要设置单元格的数据结构和对应的控件
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so every row gets a new TextView.
			TextView tv = new TextView(getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// The padding is 10dp left and right and 15dp top and bottom, converted to pixels for
			// the screen density by DensityUtil.dip2px.
			tv.setPadding(
					DensityUtil.dip2px(
							getContext(), 10), DensityUtil
							.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 10),
					DensityUtil.dip2px(
							getContext(), 15));
			// Numbering is one-based: position 0 is shown as "1、" followed by the title.
			tv.setText((position + 1) + "、" + itemList.get(position).title);
			return tv;
		}

	}

	/**
	 * Plain holder for one demo entry. fragment carries the class name that is passed on to
	 * FrmCaseContentActivity.
	 */
	class CaseItem {
		public CaseItem(String title, String description, String fragment) {
			this.title = title;
			this.description = description;
			this.fragment = fragment;
		}

		public String title;
		public String description;
		public String fragment;
	}

	interface ClickListener {
		void click();
	}
}
