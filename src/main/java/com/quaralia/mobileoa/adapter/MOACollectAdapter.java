/*
 * Binds favorites folders to list rows that show the folder name and, when there is one, its
 * description. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOACollectCategoryInfoModel;

import java.util.List;

/**
 * 收藏夹列表。Shows the caller's list itself, so the caller refills it and calls
 * notifyDataSetChanged.
 */
public class MOACollectAdapter extends BaseAdapter {

	/**
	 * The same object the caller holds, not a copy.
	 */
	public List<MOACollectCategoryInfoModel> list;
	public Context context;

	public MOACollectAdapter(List<MOACollectCategoryInfoModel> list, Context context) {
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
		// The position serves as the id, so ids do not stay stable when the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views looked up only once; recycled rows take the holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_collect_adapter, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvCategoryName);
			holder.tvDes = (TextView) convertView.findViewById(R.id.tvCategoryDes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MOACollectCategoryInfoModel model = list.get(position);
		holder.tvName.setText(model.CateGoryName);
		// The description line is hidden when the folder has none.
		if (TextUtils.isEmpty(model.CategoryDes)) {
			holder.tvDes.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches, because a recycled row may have been hidden for
			// an earlier folder.
			holder.tvDes.setVisibility(View.VISIBLE);
			holder.tvDes.setText(model.CategoryDes);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvDes;
	}
}
