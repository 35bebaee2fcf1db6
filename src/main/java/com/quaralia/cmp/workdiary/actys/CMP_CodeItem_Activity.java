/*
 * A multi-level picker over the code items of one CodeName, read level by level from a local store
 * through Task_GetCodeItem.getCodeItemsList(length, parentValue, CodeName). If the first level is
 * empty, a network task fetches the items and the level is read again. Tapping a row with children
 * moves down a level and pushes that row onto backflaglist. Tapping a leaf, or using a row's
 * checkbox, toggles it in selectedList. Back pops one level, or closes the screen at the top. The
 * confirm button returns selectedList as SelectedData with RESULT_OK.
 */
package com.quaralia.cmp.workdiary.actys;

import android.app.Activity;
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

import com.quaralia.cmp.crm.task.Task_GetCodeItem;
import com.quaralia.cmp.tripplan.db.CompanyDbHelper;
import com.quaralia.cmp.tripplan.db.CompanyDbManager;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CMP_CodeItem_Activity extends MOABaseActivity implements AdapterView.OnItemClickListener {
	public static final String SelectedData = "SelectedData";
	List<Map<String, String>> list;
	List<Map<String, String>> tempList;
	/**
	 * Selections live here across levels, so moving between levels never loses them.
	 */
	List<Map<String, String>> selectedList = new ArrayList<Map<String, String>>();
	/**
	 * A stack of the parent rows entered so far; its top is the level being shown.
	 */
	List<Map<String, String>> backflaglist = new ArrayList<Map<String, String>>();
	ListAdapter adapter;
	ListView lv;
	String Title = "";
	String CodeName = "";
	String ItemValue = "";
	/**
	 * "1" means single choice: adding an item first clears earlier ones.
	 */
	String OneORMore = "1";
	/**
	 * "false" hides the checkbox on rows that have children, so only leaves can be checked.
	 */
	String ChooseParentNode = "true";
	int ItemValueLength = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Title=getIntent().getStringExtra("Title");
		setLayout(R.layout.cmp_regionchoose_activity);
		getNbBar().setNBTitle(Title);

		// The caller must pass ItemValueLength as a numeric string; Integer.parseInt throws on a
		// missing or non-numeric value.
		ItemValueLength = Integer.parseInt(getIntent().getStringExtra("ItemValueLength"));
		CodeName = getIntent().getStringExtra("CodeName");
		ItemValue = getIntent().getStringExtra("ItemValue");

		// These replace the field defaults even when the extra is absent, and the later equals
		// calls expect them to be non-null.
		OneORMore = getIntent().getStringExtra("OneORMore");
		ChooseParentNode = getIntent().getStringExtra("ChooseParentNode");

		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		getNbBar().nbRightText.setText("确定");
		// The local store is set up before the first getCodeItemsList query below.
		CompanyDbManager.initializeInstance(new CompanyDbHelper(getApplicationContext()));
		list = Task_GetCodeItem.getCodeItemsList(ItemValueLength, ItemValue, CodeName);
		adapter = new ListAdapter();
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// nothing cached locally yet: fetch the code items, then reload from the local store
		if (list.size() == 0) {
			showProgress();
			Task_GetCodeItem getCodeItem = new Task_GetCodeItem();
			getCodeItem.CodeName = CodeName;
			getCodeItem.refreshHandler = new BaseRequestor.RefreshHandler() {
				@Override
				public void refresh(Object param) {
					hideProgress();
					if (param == null) {
						showStatus(ThemeConfig.getNetStatusIcon(),
								ThemeConfig.getNetStatusInfo());
						return;
					}else{
						list = Task_GetCodeItem.getCodeItemsList(ItemValueLength, ItemValue, CodeName);
						adapter.notifyDataSetChanged();
					}
				}
			};
			getCodeItem.start();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backLogic();
		}
		return false;
	}

	public void backLogic() {
		// With an empty stack, back leaves the screen. With one entry, it reloads the top level
		// from the intent values. With more, it reloads the children of the second-to-last parent.
		// For example, after entering A then B, back shows A's children, and B is popped.
		if (backflaglist.size() == 0) {
			finish();
		} else if (backflaglist.size() == 1) {

			list = Task_GetCodeItem.getCodeItemsList(ItemValueLength, ItemValue, CodeName);
			adapter.notifyDataSetChanged();

		} else {
			Map<String, String> map = backflaglist.get(backflaglist.size() - 2);
			// A child level is queried with the parent's value length plus 2. For example, a
			// parent value "0102" asks for length 6 under "0102".
			list = Task_GetCodeItem.getCodeItemsList(map.get("ItemValue").length() + 2, map.get("ItemValue"), CodeName);
			adapter.notifyDataSetChanged();
		}
		if (backflaglist.size() > 0) {
			backflaglist.remove(backflaglist.size() - 1);
		}
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from list by position, so getItem and getItemId are not used
			// for lookups.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, String> itemMap = list.get(position);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.cmp_regisonchoose_adapter, null);
				holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvInfo.setText(itemMap.get("ItemText"));
			// In leaf-only mode every bound row runs its own child query, using the shared
			// tempList field that onItemClick also overwrites.
			if(ChooseParentNode.equals("false")){//选择叶子节点
				tempList = Task_GetCodeItem.getCodeItemsList(itemMap.get("ItemValue").length() + 2, itemMap.get("ItemValue"), CodeName);
				if(tempList.size() > 0){//有子节点
					holder.cb.setVisibility(View.GONE);
				}else{//无子节点
					holder.cb.setVisibility(View.VISIBLE);
				}
			}else{
				holder.cb.setVisibility(View.VISIBLE);
			}
			
			// The listener is replaced before setChecked below, so a recycled row never fires the
			// previous item's listener. The setChecked call then matches selectedList and leaves
			// it unchanged.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// contains and remove compare map contents, so two items with equal
						// entries count as one selection.
						if (!selectedList.contains(itemMap)) {
							if (OneORMore.equals("1")) {
								selectedList.clear();
							}
							selectedList.add(itemMap);
						}
					} else {
						if (selectedList.contains(itemMap)) {
							selectedList.remove(itemMap);
						}
					}
					adapter.notifyDataSetChanged();

				}
			});
			holder.cb.setChecked(selectedList.contains(itemMap));
			return convertView;
		}

		class ViewHolder {
			public TextView tvInfo;
			public CheckBox cb;

		}
	}

	@Override
	public void onNBBack() {
		backLogic();
	}
	@Override
	public void onNBRight() {
		super.onNBRight();
		Intent intent = new Intent();
		// The selections from every visited level are returned, including none at all if nothing
		// was chosen.
		intent.putExtra(SelectedData,(Serializable) selectedList);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Map<String, String> map = list.get(position);
		// The same length-plus-2 query decides whether a tap drills down or toggles the row.
		tempList = Task_GetCodeItem.getCodeItemsList(map.get("ItemValue").length() + 2, map.get("ItemValue"), CodeName);
		if (tempList.size() > 0) {// 有子节点
			list = tempList;
			adapter.notifyDataSetChanged();
			backflaglist.add(map);
		} else {// 无子节点
			if (!selectedList.contains(map)) {
				if (OneORMore.equals("1")) {
					selectedList.clear();
				}
				selectedList.add(map);
			} else {
				selectedList.remove(map);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
