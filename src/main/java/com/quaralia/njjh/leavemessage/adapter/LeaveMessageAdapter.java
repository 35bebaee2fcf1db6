/*
 * Binds leave messages to rows of content plus a time range. The adapter reads the caller's list
 * directly on every call, so edits to that list appear on the next refresh.
 */
package com.quaralia.njjh.leavemessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.njjh.leavemessage.model.LeaveMessageModel;

import java.util.List;

/**
 * 留言列表。Shows the caller's list itself, so the caller changes it in place and calls
 * notifyDataSetChanged.
 */
public class LeaveMessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the same reference the caller passed in; the adapter never copies the list.
	 */
	private List<LeaveMessageModel> list;

	public LeaveMessageAdapter(Context context, List<LeaveMessageModel> list) {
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
		ViewHolder holder;
		// A recycled row reuses the holder stored in its tag, so findViewById runs only for newly
		// inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.njjh_leavemessage_adapter, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LeaveMessageModel model = list.get(position);
		holder.tvContent.setText(model.Content);
		// The two times are joined with " 至 ". Java string concatenation renders a null time as
		// "null".
		holder.tvTime.setText(model.StartTime + " 至 " + model.EndTime);
		return convertView;
	}

	/**
	 * Caches the two text views of a row.
	 */
	class ViewHolder {
		TextView tvContent;
		TextView tvTime;
	}
}
