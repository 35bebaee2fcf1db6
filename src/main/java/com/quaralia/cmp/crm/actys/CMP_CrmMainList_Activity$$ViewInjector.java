/*
 * Binds this list screen's two view fields from its layout. inject finds the refresh container and
 * the list by id and casts each into the activity's field; a missing view fails with that field's
 * name in the message. reset sets both fields back to null.
 */
package com.quaralia.cmp.crm.actys;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class CMP_CrmMainList_Activity$$ViewInjector<T extends com.quaralia.cmp.crm.actys.CMP_CrmMainList_Activity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.lv, "field 'listView'");
    target.listView = finder.castView(view, R.id.lv, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.mSwipeLayout = null;
    target.listView = null;
  }
}
