/*
 * Lets the user search cars by keyword and open the owner's contact detail from a result row. The
 * FrmSearchBar is given this activity as its SearchActionListener, so its searches arrive in
 * search, which starts a Task_CarQuery. The task's refresh callback stores the returned list in
 * the list field and binds a new LstAdapter that reads that same field. A row tap indexes the same
 * list to pass the row's UserGuid to MOAContactsDetailActivity, so taps only work once a search
 * has delivered a list.
 */
package com.quaralia.cmp.carquery.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.cmp.carquery.model.Model_CarInfo;
import com.quaralia.cmp.carquery.task.Task_CarQuery;
import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;

import java.util.List;

public class CMP_CarQuery_Activity extends MOABaseActivity implements
		AdapterView.OnItemClickListener, FrmSearchBar.SearchActionListener {
	ListView lv;
	List<Model_CarInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_carquery_activity);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);

		// The bar is built on the root view; no reference is kept, since its searches come back
		// through search.
		FrmSearchBar bar = new FrmSearchBar(getRootView(), this);
	}

	@Override
	public void search(String keyword) {
		// The loading indicator is hidden in refresh whatever the result, so a null result clears
		// it but keeps the previous list and adapter.
		showLoading();
		Task_CarQuery task = new Task_CarQuery();
		task.KeyWord = keyword;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object obj) {
				hideLoading();
				if (obj != null) {
					// Raw cast: the result is expected to be a list of Model_CarInfo, which
					// getView and onItemClick index into.
					list = (List) obj;
					LstAdapter adapter = new LstAdapter();
					lv.setAdapter(adapter);

				}
			}
		};
		task.start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(this, MOAContactsDetailActivity.class);
		// position indexes list directly, so it matches the row order the adapter draws.
		intent.putExtra("userguid", list.get(position).UserGuid);
		startActivity(intent);

	}

	/**
	 * Holds no data of its own and reads the outer list field, so rows show whatever list points
	 * to when the view redraws.
	 */
	class LstAdapter extends BaseAdapter {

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
			ViewHolder vh;
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// New rows are inflated and given a ViewHolder in their tag; recycled rows reuse that
			// holder instead of calling findViewById again.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.cmp_carquery_adapter, null);
				vh.tvDispName = (TextView) convertView
						.findViewById(R.id.tvDispName);
				vh.tvCarNumber = (TextView) convertView
						.findViewById(R.id.tvCarNumber);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Model_CarInfo info = list.get(position);
			vh.tvDispName.setText(info.DisplayName);
			vh.tvCarNumber.setText(info.CarNumber);
			return convertView;
		}

		class ViewHolder {
			public TextView tvDispName;
			public TextView tvCarNumber;
		}

	}

}
