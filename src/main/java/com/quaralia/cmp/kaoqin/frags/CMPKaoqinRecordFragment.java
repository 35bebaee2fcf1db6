/*
 * Shows today's attendance records as a simple list. On creation it shows a progress indicator and
 * starts Task_Kaoqin_Record with the current date. When the callback runs, it hides the progress
 * indicator. A null result shows the network-status view; otherwise the result replaces list and a
 * new adapter renders each record as its time above its location.
 */
package com.quaralia.cmp.kaoqin.frags;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.core.utils.DensityUtil;
import com.quaralia.cmp.kaoqin.model.Model_KaoQinRecord;
import com.quaralia.cmp.kaoqin.task.Task_Kaoqin_Record;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.task.BaseRequestor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CMPKaoqinRecordFragment extends SMPBaseFragment {
    /**
     * Empty until the callback replaces it; the adapter reads this field directly.
     */
    List<Model_KaoQinRecord> list = new ArrayList<Model_KaoQinRecord>();
    ListView listView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.cmp_kaoqinrecord_fragment);
        listView = (ListView) findViewById(R.id.listView);
        showProgress();
        Task_Kaoqin_Record task_kaoqin_record = new Task_Kaoqin_Record();
        // The date is sent as year-month-day text with dashes, so only records for today are
        // requested.
        task_kaoqin_record.date = DateUtil.convertDate(new Date(), "yyyy-MM-dd");
        task_kaoqin_record.refreshHandler = new BaseRequestor.RefreshHandler() {
            @Override
            public void refresh(Object object) {
                hideProgress();
                // A null result is treated as a failed request, and the list stays empty.
                if (object == null) {
                    showNetStatus();
                    return;
                }
                // The list is replaced before a new adapter is attached, so the adapter never
                // reads the old list.
                list = (List<Model_KaoQinRecord>) object;
                listView.setAdapter(new ListAdapter());
            }
        };
        task_kaoqin_record.start();
    }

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
            // A new TextView is built for each row, with no view reuse. It uses 15sp text and
            // padding of 10dp left and right and 15dp top and bottom, converted to pixels.
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setPadding(DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 15));
            // Each row shows the attendance time on the first line and the location on the second.
            textView.setText(list.get(position).AttendTime + "\n" + list.get(position).AttendLocation);
            return textView;
        }
    }
}
