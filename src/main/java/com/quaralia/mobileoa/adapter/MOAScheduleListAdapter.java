/*
 * Renders the caller's schedules for one day as rows with an importance color bar, a subject, a
 * time range and an optional location. getView reuses recycled rows through a ViewHolder tag. It
 * picks a drawable from the Importance code, then chooses a short or a full time text by comparing
 * the date parts of FromDateTime and ToDateTime through DateUtil.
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
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.mobileoa.model.MOAScheduleModel;

import java.util.List;

/**
 * 选中日期的日程列表：重要程度色条、主题、起止时间和地点。Shows the caller's list itself, so the
 * caller refills it and calls notifyDataSetChanged.
 */
public class MOAScheduleListAdapter extends BaseAdapter {

	public Context context;
	public List<MOAScheduleModel> list;

	public MOAScheduleListAdapter(Context context, List<MOAScheduleModel> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_schedule_list_adapter, null);
			// A plain View; only its background drawable changes per row.
			holder.vImportance = convertView.findViewById(R.id.vScheduleImportance);
			holder.tvSubject = (TextView) convertView.findViewById(R.id.tvScheduleSubject);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvScheduleTime);
			holder.tvLocation = (TextView) convertView.findViewById(R.id.tvScheduleLocation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MOAScheduleModel model = list.get(position);
		// Importance "1" 低、"0" 一般、"2" 高，颜色与编辑页的选中色相同
		if ("2".equals(model.Importance)) {
			holder.vImportance.setBackgroundResource(R.drawable.moa_schedule_red);
		} else if ("0".equals(model.Importance)) {
			holder.vImportance.setBackgroundResource(R.drawable.moa_schedule_blue);
		} else {
			// Any other value, including "1" and null, lands here and shows green.
			holder.vImportance.setBackgroundResource(R.drawable.moa_schedule_green);
		}
		holder.tvSubject.setText(model.Subject);
		// 当天开始当天结束只显示时分，跨天的显示完整的起止时间
		if (DateUtil.getDateStr(model.FromDateTime).equals(DateUtil.getDateStr(model.ToDateTime))) {
			holder.tvTime.setText(DateUtil.getTimeByDateTimeStr(model.FromDateTime) + " - "
					+ DateUtil.getTimeByDateTimeStr(model.ToDateTime));
		} else {
			// The raw FromDateTime and ToDateTime strings are shown as received, without
			// formatting.
			holder.tvTime.setText(model.FromDateTime + " - " + model.ToDateTime);
		}
		// Both branches set visibility, because a recycled row may have had its location hidden by
		// an earlier position.
		if (TextUtils.isEmpty(model.Location)) {
			holder.tvLocation.setVisibility(View.GONE);
		} else {
			holder.tvLocation.setVisibility(View.VISIBLE);
			holder.tvLocation.setText(model.Location);
		}
		return convertView;
	}

	class ViewHolder {
		View vImportance;
		TextView tvSubject;
		TextView tvTime;
		TextView tvLocation;
	}
}
