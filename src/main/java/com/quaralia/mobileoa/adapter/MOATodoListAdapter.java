/*
 * Lists to-do or done items from the caller's list, one row per item showing only its Title. A row
 * is inflated only when no recycled view arrives, and its single TextView is stored as the view
 * tag so recycled rows reuse it. The constructor takes the list before the context, unlike the
 * other adapters here.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOATodoHandleModel;

import java.util.List;

/**
 * 待办/已办列表。Shows the caller's list itself, so the caller refills it and calls
 * notifyDataSetChanged.
 */
public class MOATodoListAdapter extends BaseAdapter {

	public List<MOATodoHandleModel> list;
	public Context context;

	public MOATodoListAdapter(List<MOATodoHandleModel> list, Context context) {
		this.list = list;
		this.context = context;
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
		TextView tvTitle;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_todo_list_adapter, null);
			tvTitle = (TextView) convertView.findViewById(R.id.tvTodoTitle);
			convertView.setTag(tvTitle);
		} else {
			tvTitle = (TextView) convertView.getTag();
		}
		tvTitle.setText(list.get(position).Title);
		return convertView;
	}
}
