/*
 * Lets the user browse region codes level by level and tick the leaf regions, then returns them to
 * the caller. Levels follow the length of ItemValue: the top level holds 2-character codes, and
 * tapping an entry shorter than 6 characters loads its children, whose codes are 2 characters
 * longer. A back stack of tapped entries lets the back key climb one level at a time. The region
 * list is read from a local database that is filled by a download when it is empty. Confirming
 * puts the selected maps into the result Intent under RegionSelectedData.
 */
package com.quaralia.cmp.tripplan.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.cmp.tripplan.db.CompanyDbHelper;
import com.quaralia.cmp.tripplan.db.CompanyDbManager;
import com.quaralia.cmp.tripplan.task.Task_GetRegionCodeItem;
import com.quaralia.frame.R;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CMP_RegionChoose_Activity extends MOABaseActivity implements AdapterView.OnItemClickListener {
	public static final String RegionSelectedData = "RegionSelectedData";
	List<Map<String, String>> list, selectedList;
	/**
	 * Stack of the entries drilled into, from the top level downward. Its size is the current
	 * depth below the top level.
	 */
	List<Map<String, String>> backflaglist;
	ListView lv;
	ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_regionchoose_activity);
		selectedList = new ArrayList<Map<String, String>>();
		backflaglist = new ArrayList<Map<String, String>>();
		getNbBar().setNBTitle("地区选择");
		getNbBar().nbRightText.setText("确定");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		// The database manager must be initialised before getCodeItemsList reads from it, here and
		// in every later reload.
		CompanyDbManager.initializeInstance(new CompanyDbHelper(getApplicationContext()));
		list = Task_GetRegionCodeItem.getCodeItemsList(2, "", "");
		adapter = new ListAdapter();
		lv = (ListView) this.findViewById(R.id.lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// An empty local table triggers a download. The list is only reloaded if the task reports
		// true; otherwise it stays empty.
		if (list.size() == 0) {
			Task_GetRegionCodeItem task = new Task_GetRegionCodeItem();
			task.refreshHandler = new BaseRequestor.RefreshHandler() {

				@Override
				public void refresh(Object obj) {
					boolean result = (Boolean) obj;
					if (result) {
						list = Task_GetRegionCodeItem.getCodeItemsList(2, "", "");
						adapter.notifyDataSetChanged();
					}
				}
			};
			task.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backLogic();
		}
		return false;
	}

	/**
	 * With no levels entered, back leaves the screen. With one, it returns to the top level. With
	 * more, it reloads the children of the second-to-last stack entry. Example: stack [A, B] with
	 * B's children showing; back lists A's children and pops B. The selected regions are kept in
	 * every case.
	 */
	public void backLogic() {
		if (backflaglist.size() == 0) {
			finish();
		}
		else if (backflaglist.size() == 1) {
			list = Task_GetRegionCodeItem.getCodeItemsList(2, "", "");
			adapter.notifyDataSetChanged();
		}
		else {
			Map<String, String> map = backflaglist.get(backflaglist.size() - 2);
			// Children of an entry are the codes that are 2 characters longer and filtered by that
			// entry's value.
			list = Task_GetRegionCodeItem.getCodeItemsList(map.get("ItemValue").length() + 2, map.get("ItemValue"), "");
			adapter.notifyDataSetChanged();
		}
		if (backflaglist.size() > 0) {
			backflaglist.remove(backflaglist.size() - 1);
		}
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		for (Map<String, String> map : selectedList) {
			System.out.println(map.get("ItemText"));
		}
		Intent intent = new Intent();
		intent.putExtra(RegionSelectedData, (Serializable) selectedList);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> map = list.get(position);
		// Values under 6 characters are intermediate levels: tapping one opens its children and
		// pushes it on the back stack. Longer values are leaves that toggle in and out of the
		// selection.
		if (map.get("ItemValue").length() < 6) {
			list = Task_GetRegionCodeItem.getCodeItemsList(map.get("ItemValue").length() + 2, map.get("ItemValue"), "");
			adapter.notifyDataSetChanged();
			backflaglist.add(map);
		}
		else {
			// List.contains uses Map.equals, which compares contents, so a region still matches
			// its earlier selection after the list has been reloaded.
			if (!selectedList.contains(map)) {
				selectedList.add(map);
			}
			else {
				selectedList.remove(map);
			}
			adapter.notifyDataSetChanged();
			refreshRightBarTitle();
		}
	}

	public void refreshRightBarTitle() {
		getNbBar().nbRightText.setText("确定(" + selectedList.size() + ")");
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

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
			LayoutInflater ls = LayoutInflater.from(getContext());
			ViewHolder viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = ls.inflate(R.layout.cmp_regisonchoose_adapter, null);
				viewholder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
				viewholder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(viewholder);
			}
			else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> region = list.get(position);
			viewholder.tvInfo.setText(region.get("ItemText"));
			// The listener is attached before setChecked below, so syncing a recycled row fires it
			// with this row's own region. The contains checks then leave the selection unchanged.
			viewholder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!selectedList.contains(region)) {
							selectedList.add(region);
						}
					}
					else {
						if (selectedList.contains(region)) {
							selectedList.remove(region);
						}
					}
					adapter.notifyDataSetChanged();
					refreshRightBarTitle();
				}
			});
			// The check box always mirrors selectedList, so rows reused for another region or
			// level show the right state.
			if (selectedList.contains(region)) {
				viewholder.cb.setChecked(true);
			}
			else {
				viewholder.cb.setChecked(false);
			}
			return convertView;
		}

		class ViewHolder {
			public CheckBox cb;
			public TextView tvInfo;

		}
	}
}
