/*
 * Shows info categories from the caller's list, one text row per entry showing CategoryName.
 * getView inflates a row only when the list view passes no recycled view and keeps the row's
 * TextView as the view tag. It sets the text on every call, so a recycled row never shows a stale
 * name. getItemId returns the position, so ids shift when the list changes.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;

import java.util.List;

/**
 * 信息栏目列表。Shows the caller's list itself, so the caller refills it and calls
 * notifyDataSetChanged.
 */
public class MOAWebInfoCategoryAdapter extends BaseAdapter {

	public Context context;
	public List<MOAWebInfoCateGoryModel> list;

	public MOAWebInfoCategoryAdapter(Context context, List<MOAWebInfoCateGoryModel> list) {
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
		TextView tvCategoryName;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_webinfo_category_adapter, null);
			tvCategoryName = (TextView) convertView.findViewById(R.id.tvWebInfoCategoryName);
			// The tag holds the TextView itself rather than a holder.
			convertView.setTag(tvCategoryName);
		} else {
			tvCategoryName = (TextView) convertView.getTag();
		}
		tvCategoryName.setText(list.get(position).CategoryName);
		return convertView;
	}
}
