/*
 * Entry screen for trip plans. It lists six consecutive days, from yesterday to four days ahead,
 * with today marked. Tapping a day opens CMP_TripPlanList_Activity for that date, and the right
 * navigation button opens CMP_AddTripPlan_Activity. The list is built once in onCreate and the
 * inner adapter reads it directly.
 */
package com.quaralia.cmp.tripplan.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CMP_BusinessTripPlan_Activity extends MOABaseActivity implements AdapterView.OnItemClickListener {

	ListView lv;
	List<Date> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_businesstripplan_activity);

		lv = (ListView) this.findViewById(R.id.lv);
		lv.setOnItemClickListener(this);

		getNbBar().nbRightText.setText("新增");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);

		// The calendar first steps back one day, then forward one day before each later add. This
		// gives yesterday, today and the next four days, in order.
		list = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		list.add(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		list.add(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		list.add(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		list.add(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		list.add(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		list.add(calendar.getTime());
		lv.setAdapter(new ListAdapter());

	}

	@Override
	public void onNBRight() {
		super.onNBRight();

		startActivity(new Intent(this, CMP_AddTripPlan_Activity.class));
	}

	/**
	 * Draws rows straight from the outer list field. getItem and getItemId are not relied on,
	 * because onItemClick reads list by position.
	 */
	class ListAdapter extends BaseAdapter {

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

			LayoutInflater ls = LayoutInflater.from(getContext());
			ViewHoler holer = null;
			// Recycled rows reuse the holder stored in the view tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holer = new ViewHoler();
				convertView = ls.inflate(R.layout.cmp_businesstripplan_adapter, null);
				holer.tvWeek = (TextView) convertView.findViewById(R.id.tvWeek);
				holer.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				convertView.setTag(holer);
			} else {
				holer = (ViewHoler) convertView.getTag();
			}

			Date date = list.get(position);
			holer.tvDate.setText(DateUtil.convertDate(date, "MM月dd日"));
			String weekstr = DateUtil.getWeekNameByDate(date);
			// Today is found by comparing yyyyMMdd strings, so the time of day is ignored. Today's
			// row gets the red background and "今" instead of the weekday name.
			if (DateUtil.convertDate(date, "yyyyMMdd").equals(DateUtil.convertDate(new Date(), "yyyyMMdd"))) {
				holer.tvWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_round_week_red));
				weekstr = "今";
			} else {
				holer.tvWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_round_week));
			}
			holer.tvWeek.setText(weekstr);
			return convertView;
		}

		class ViewHoler {
			TextView tvDate, tvWeek;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Sends the tapped day as a yyyy-MM-dd string under "dateStr".
		Date dateb = list.get(position);
		Intent intent = new Intent(this, CMP_TripPlanList_Activity.class);
		intent.putExtra("dateStr", DateUtil.convertDate(dateb, "yyyy-MM-dd"));
		startActivity(intent);
	}
}
