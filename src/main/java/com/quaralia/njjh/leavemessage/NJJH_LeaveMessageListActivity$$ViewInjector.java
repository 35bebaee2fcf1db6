/*
 * Binds NJJH_LeaveMessageListActivity's SwipeRefreshLayout and SwipeMenuListView fields to
 * R.id.swipeRefreshLayout and R.id.lv. The field names label a failed lookup, and reset nulls both
 * fields.
 */
package com.quaralia.njjh.leavemessage;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.swipemenulistview.SwipeMenuListView;

public class NJJH_LeaveMessageListActivity$$ViewInjector<T extends com.quaralia.njjh.leavemessage.NJJH_LeaveMessageListActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.mSwipeLayout = finder.castView((View) finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'"), R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
        // The id here is lv, which does not match the field name, so renaming that layout id must
        // be mirrored in this line.
        target.listView = finder.castView((View) finder.findRequiredView(source, R.id.lv, "field 'listView'"), R.id.lv, "field 'listView'");
    }

    @Override public void reset(T target) {
        target.mSwipeLayout = null;
        target.listView = null;
    }
}
