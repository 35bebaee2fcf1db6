/*
 * Binds a list of group records to list rows, each showing an icon picked by the record's type and
 * the record's group name. getCount reads the list size live, and getView reuses recycled rows
 * through a ViewHolder kept in the row's tag.
 */
package com.quaralia.mobileim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileim.model.IMGroupInfoModel;

import java.util.List;

public class IMGroupsAdapter extends BaseAdapter {

	private List<IMGroupInfoModel> list;
	private LayoutInflater mInflater;

	public IMGroupsAdapter(Context context, List<IMGroupInfoModel> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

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
		final ViewHolder holder;
		// Only a freshly inflated row looks up its views; a recycled row gets them back from the
		// tag set here, so both paths end with a filled holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.im_groups_item_view, null);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Type "1" picks the groups icon; any other value, including null, falls to the rooms
		// icon.
		if ("1".equals(list.get(position).type)) {
			holder.img.setImageResource(R.drawable.img_im_groups);
		} else {
			holder.img.setImageResource(R.drawable.img_im_rooms);
		}
		holder.title.setText(list.get(position).groupname);
		return convertView;
	}

	static class ViewHolder {
		public ImageView img;
		public TextView title;
	}
}
