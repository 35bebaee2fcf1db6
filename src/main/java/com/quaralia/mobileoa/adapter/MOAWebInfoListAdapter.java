/*
 * Shows the caller's info items as rows with a title and a publish date, coloring the title by
 * read state. A ViewHolder in each row's tag caches the two text views so recycled rows skip
 * findViewById. Every call rewrites both texts and the color, so no state from an earlier position
 * remains in a recycled row.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAWebInfoModel;

import java.util.List;

/**
 * 信息列表：标题和发布日期，未读的标题为红色（同邮件列表）。Shows the caller's list itself, so the
 * caller refills it and calls notifyDataSetChanged.
 */
public class MOAWebInfoListAdapter extends BaseAdapter {

	public Context context;
	public List<MOAWebInfoModel> list;

	public MOAWebInfoListAdapter(Context context, List<MOAWebInfoModel> list) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_webinfo_list_adapter, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvWebInfoTitle);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvWebInfoDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MOAWebInfoModel model = list.get(position);
		holder.tvTitle.setText(model.Title);
		// InfoDate is shown as received, without formatting.
		holder.tvDate.setText(model.InfoDate);
		// IsRead "1" 为已读；列表页点开一条后会在本地置为"1"
		holder.tvTitle.setTextColor("1".equals(model.IsRead) ? Color.BLACK : Color.RED);
		return convertView;
	}

	/**
	 * Created once per inflated row and kept in that row's tag.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvDate;
	}
}
