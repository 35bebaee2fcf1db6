/*
 * Shows a string list inside a SwipeRefreshLayout and appends three fixed entries one second after
 * the user pulls to refresh or scrolling stops with the last row visible. Both triggers post the
 * same REFRESH_COMPLETE message to mHandler. Its handler extends mDatas, notifies the adapter and
 * clears the spinner. The adapter wraps mDatas directly, so adding to that list is what makes new
 * rows appear.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.ListFootLoadView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SMPListLoadRefreshFragment extends SMPBaseFragment implements
        AbsListView.OnScrollListener {
    /**
     * Copied into an ArrayList because the list Arrays.asList returns is fixed-size, and the
     * addAll in the handler would throw on it.
     */
    private List<String> mDatas = new ArrayList<String>(Arrays.asList("Java",
            "Objective-C", "Swift", "Javascript", "C++", "Ruby", "Json",
            "HTML", "Java", "Objective-C", "Swift", "Javascript", "C++", "Ruby",
            "Json", "HTML"));

    private ArrayAdapter<String> mAdapter;
    SwipeRefreshLayout mSwipeLayout;
    ListView listView;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLayout(R.layout.smp_listrefresh);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.blue)); // 设置指示器的颜色

        listView = (ListView) findViewById(R.id.lv);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
            }
        });

        ListFootLoadView footView = new ListFootLoadView(getActivity());
        // The footer counts toward getCount, which the bottom check in onScrollStateChanged relies
        // on.
        listView.addFooterView(footView);

        mAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, mDatas);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);
    }

    private static final int REFRESH_COMPLETE = 0X110;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    mDatas.addAll(Arrays.asList("Lucene", "Canvas", "Bitmap"));
                    // The adapter holds mDatas itself, so notifying is enough to show the added
                    // rows.
                    mAdapter.notifyDataSetChanged();
                    // Also runs when the load came from scrolling, where no spinner is showing, so
                    // this call then has no visible effect.
                    mSwipeLayout.setRefreshing(false);
                    break;
            }

        }
    };


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so with 16 items the count is 17 and this fires only when
        // position 16, the footer, is the last one visible.
        if (scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // Each idle stop at the bottom posts another message, so three more entries are
            // appended every time.
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
}
