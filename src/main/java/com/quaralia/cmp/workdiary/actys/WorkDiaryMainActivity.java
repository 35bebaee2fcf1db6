/*
 * Entry menu for the work diary with two fixed rows: position 0 (write) opens
 * WorkDiaryWriteMainActivity and any other position (audit) opens WorkAuditMainActivity.
 * CateAdapter draws each label from the list array with a matching icon.
 */
package com.quaralia.cmp.workdiary.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

public class WorkDiaryMainActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {

	ListView lv;

	CateAdapter adapter = new CateAdapter();

	/**
	 * Row labels in the order onItemClick and getView rely on: index 0 is write, index 1 is audit.
	 */
	String[] list = { "填写", "审核" };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_workdiary_mainview);
		// 设置标题
		this.getNbBar().setNBTitle("工作日志");
		lv = (ListView) this.findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
	}

	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Only two rows exist, so anything but 0 is the audit entry.
		if (position == 0)
		{
			Intent intent = new Intent(this, WorkDiaryWriteMainActivity.class);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, WorkAuditMainActivity.class);
			startActivity(intent);
		}
	}

	class CateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.length;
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

			LayoutInflater factory = LayoutInflater.from(getContext());
			ViewHolder mHolder;

			if (convertView == null)
			{
				mHolder = new ViewHolder();
				convertView = factory.inflate(R.layout.catelayout, null);
				mHolder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
				mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivFileType);
				convertView.setTag(mHolder);

			}
			else
			{
				mHolder = (ViewHolder) convertView.getTag();
			}

			// Set visible on every bind, so a recycled row always shows its icon.
			mHolder.ivIcon.setVisibility(View.VISIBLE);

			mHolder.tvInfo.setText(list[position]);
			// Position 0 gets the write icon and every other position gets the audit icon,
			// matching the click mapping.
			if (position == 0)
			{
				mHolder.ivIcon.setImageResource(R.drawable.icon_workdiary_rztx);
			}
			else
				mHolder.ivIcon.setImageResource(R.drawable.icon_workdiary_rzsh);

			return convertView;
		}

	}

	class ViewHolder {
		public ImageView ivIcon;

		public TextView tvInfo;
	}
}
