/*
 * Shows the trip-plan entries for one date, which arrives in the launching intent's "dateStr"
 * extra. onCreate starts a background Task_GetTripPlanList and shows progress; the task's refresh
 * callback hides the progress and, when it gets a non-null result, stores it in list and attaches
 * a new LstAdapter. The adapter reads the shared list field directly, so it is only created after
 * list has been assigned. Rows hide the department label when the row above has the same
 * department, so each run of adjacent same-department rows shows the name once.
 */
package com.quaralia.cmp.tripplan.actys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.cmp.tripplan.model.Model_Trip;
import com.quaralia.cmp.tripplan.task.Task_GetTripPlanList;
import com.quaralia.frame.R;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.List;

/**
 * 出差计划查询
 */
public class CMP_TripPlanList_Activity extends MOABaseActivity
{

    ListView lv;
    /**
     * Stays null until the task callback assigns it, and the adapter is created only after that.
     */
    List<Model_Trip> list;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getNbBar().setNBTitle("出差人员");
        setLayout(R.layout.cmp_businesstripplanlist_activity);
        lv = (ListView)findViewById(R.id.lv);
        // Passed as-is to the task, which sends it as the web service's "dt" parameter; a missing
        // extra gives null.
        String dateStr = this.getIntent().getStringExtra("dateStr");
        showProgress();
        Task_GetTripPlanList task = new Task_GetTripPlanList();
        task.dateStr = dateStr;
        task.refreshHandler = new BaseRequestor.RefreshHandler()
        {

            @Override
            public void refresh(Object obj)
            {
                hideProgress();
                // A null result means the request failed or the reply had no <Items> block; the
                // progress is still hidden, but no adapter is set and the list stays blank.
                if (obj != null)
                {
                    list = (List<Model_Trip>)obj;
                    lv.setAdapter(new LstAdapter());
                }
            }
        };
        task.start();
    }

    /**
     * 出差人员列表适配器，同一部门只在首行显示部门名称
     */
    class LstAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            ViewHoler vh;
            View view = null;
            // Recycled rows reuse the holder kept in the view's tag, so the five lookups happen
            // only when a row is first inflated.
            if (convertView == null)
            {
                vh = new ViewHoler();
                view = layoutInflater.inflate(R.layout.cmp_businesstripplan_list_adapter, null);
                vh.tvOuName = (TextView)view.findViewById(R.id.tvDept);
                vh.tvPersionName = (TextView)view.findViewById(R.id.tvPersonName);
                vh.tvArea = (TextView)view.findViewById(R.id.tvArea);
                vh.tvDate = (TextView)view.findViewById(R.id.tvDate);
                vh.tvContent = (TextView)view.findViewById(R.id.tvContent);
                view.setTag(vh);
            }
            else
            {
                vh = (ViewHoler)convertView.getTag();
                view = convertView;
            }

            Model_Trip data = list.get(position);

            vh.tvOuName.setText(data.OUName);
            vh.tvPersionName.setText(data.UserName);
            vh.tvArea.setText(data.Area);
            vh.tvDate.setText(data.DateTime);
            vh.tvContent.setText(data.WorkContent);

            // Both branches set visibility explicitly because a recycled row may still carry GONE
            // from earlier use; e.g. departments A, A, B give visible, hidden, visible.
            if (position > 0)
            {
                Model_Trip giftbox = list.get(position - 1);
                String ouName = data.OUName;
                String giftboxName = giftbox.OUName;
                if (ouName.equals(giftboxName))
                {
                    vh.tvOuName.setVisibility(View.GONE);
                }
                else
                {
                    vh.tvOuName.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                vh.tvOuName.setVisibility(View.VISIBLE);
            }

            // trim() makes whitespace-only content count as empty, so such rows hide the content
            // line as well.
            if (data.WorkContent.trim().length() == 0)
            {
                vh.tvContent.setVisibility(View.GONE);
            }
            else
            {
                vh.tvContent.setVisibility(View.VISIBLE);
            }

            return view;
        }

        class ViewHoler
        {

            TextView tvOuName;
            TextView tvPersionName;
            TextView tvArea;
            TextView tvDate;
            TextView tvContent;
        }
    }
}
