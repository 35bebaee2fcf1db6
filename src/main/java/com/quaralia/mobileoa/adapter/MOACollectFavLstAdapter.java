/*
 * Binds favorites to list rows that show the item name and a type label derived from FavType. Row
 * views are reused through a ViewHolder kept in each view's tag.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAFavMoedl;

import java.util.List;

/**
 * 收藏夹里的收藏列表：名称和类型（邮件/信息）。Shows the caller's list itself, so the caller
 * refills it and calls notifyDataSetChanged.
 */
public class MOACollectFavLstAdapter extends BaseAdapter {

	public Context context;
	/**
	 * The same object the caller holds, not a copy.
	 */
	public List<MOAFavMoedl> list;

	public MOACollectFavLstAdapter(Context context, List<MOAFavMoedl> list) {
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
		// The position serves as the id, so ids change when the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views looked up only once; recycled rows take the holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_collect_favlst_adapter, null);
			holder.tvFavName = (TextView) convertView.findViewById(R.id.tvFavName);
			holder.tvFavType = (TextView) convertView.findViewById(R.id.tvFavType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MOAFavMoedl model = list.get(position);
		holder.tvFavName.setText(model.FavName);
		// FavType "1" 邮件，"2" 信息（与打开详情时的判断相同）
		if ("1".equals(model.FavType)) {
			holder.tvFavType.setText("邮件");
		} else if ("2".equals(model.FavType)) {
			holder.tvFavType.setText("信息");
		} else {
			// Any other FavType, or null, shows no label. The text is cleared so a recycled row
			// does not keep the previous item's label.
			holder.tvFavType.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvFavName;
		TextView tvFavType;
	}
}
