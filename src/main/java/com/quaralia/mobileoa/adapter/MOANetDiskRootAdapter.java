/*
 * Binds the caller's list of net-disk root folders to a list view, one text row per entry showing
 * FolderName. getView inflates a row only when no recycled view is passed in and stores the row's
 * TextView as the view tag, so recycled rows skip the lookup. The adapter keeps a reference to the
 * caller's list rather than a copy, so changes appear after notifyDataSetChanged.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;

import java.util.List;

/**
 * 网盘根目录列表（个人网盘、我的共享……），每行显示目录名。
 */
public class MOANetDiskRootAdapter extends BaseAdapter {

	public Context context;
	public List<MOANetDiskFolderInfoModel> list;

	public MOANetDiskRootAdapter(Context context, List<MOANetDiskFolderInfoModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvFolderName;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_netdisk_root_adapter, null);
			tvFolderName = (TextView) convertView.findViewById(R.id.tvFolderName);
			// The tag is the TextView itself, not a holder object, and the else branch casts it
			// straight back.
			convertView.setTag(tvFolderName);
		} else {
			tvFolderName = (TextView) convertView.getTag();
		}
		tvFolderName.setText(list.get(position).FolderName);
		return convertView;
	}
}
