/*
 * Binds the swipe-refresh layout and list view of the contact-choosing activity to its fields by
 * resource id through ButterKnife's finder, and sets both fields back to null on reset so the
 * views can be released.
 */
package com.quaralia.cmp.crm.actys;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class CMP_ContactChoose_Activity$$ViewInjector<T extends CMP_ContactChoose_Activity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field name when the inflated layout lacks this id.
    target.mSwipeLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'"), R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.lv = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lv, "field 'lv'"), R.id.lv, "field 'lv'");
  }

  @Override public void reset(T target) {
    target.mSwipeLayout = null;
    target.lv = null;
  }
}
