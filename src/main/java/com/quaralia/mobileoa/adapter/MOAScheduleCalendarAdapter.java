/*
 * Fills the schedule page's month grid from the caller's list of day cells, one grid cell per list
 * entry. Each cell shows the day number and the lunar text from the model. getView chooses the
 * text colors, the background and the dot visibility from the model's "0"/"1" string flags. A cell
 * is inflated only when no recycled view is given, and a ViewHolder in the view tag caches the two
 * text views and the dot.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;

import java.util.List;

/**
 * 日程页的月历格子（7列，周日起）：公历日、农历日或节气，有日程的日子下方显示圆点。
 * 非本月的日子文字变淡，今天为蓝色，选中的日子加浅蓝底。Shows the caller's list itself.
 */
public class MOAScheduleCalendarAdapter extends BaseAdapter {

	/**
	 * Shared by the today text and the schedule dot.
	 */
	private static final int COLOR_BLUE = 0xFF1E88E5;

	public Context context;
	public List<MOAScheduleCalendarModel> list;

	public MOAScheduleCalendarAdapter(Context context, List<MOAScheduleCalendarModel> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_schedule_calendar_adapter, null);
			holder.tvDay = (TextView) convertView.findViewById(R.id.tvCalendarDay);
			holder.tvChineseDay = (TextView) convertView.findViewById(R.id.tvCalendarChineseDay);
			holder.vDot = convertView.findViewById(R.id.vCalendarScheduleDot);
			// The round dot drawable is built once per inflated cell and kept when the cell is
			// recycled, because only its visibility changes per position.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(COLOR_BLUE);
			holder.vDot.setBackground(dot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MOAScheduleCalendarModel model = list.get(position);
		holder.tvDay.setText(model.dayofmonth);
		holder.tvChineseDay.setText(model.chineseDay);
		// isShowMonth 只在非本月时为"0"，其余标志为"1"时成立
		if ("0".equals(model.isShowMonth)) {
			holder.tvDay.setTextColor(0xFFBBBBBB);
			holder.tvChineseDay.setTextColor(0xFFCCCCCC);
		} else if ("1".equals(model.isToday)) {
			// This branch is reached only for in-month cells, so a today cell marked out-of-month
			// still shows grey.
			holder.tvDay.setTextColor(COLOR_BLUE);
			holder.tvChineseDay.setTextColor(COLOR_BLUE);
		} else {
			holder.tvDay.setTextColor(0xFF333333);
			holder.tvChineseDay.setTextColor(0xFF999999);
		}
		// Unselected cells are reset to transparent, so a recycled view that was selected does not
		// keep the blue background.
		convertView.setBackgroundColor("1".equals(model.isSelected) ? 0xFFD6EAFB : Color.TRANSPARENT);
		// INVISIBLE rather than GONE keeps the dot's space in the layout whether or not the day
		// has schedules.
		holder.vDot.setVisibility("1".equals(model.hasSchedule) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView tvDay;
		TextView tvChineseDay;
		View vDot;
	}
}
