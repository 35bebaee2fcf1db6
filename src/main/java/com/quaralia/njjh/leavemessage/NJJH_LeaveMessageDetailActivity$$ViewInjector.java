/*
 * Binds NJJH_LeaveMessageDetailActivity's WebView field to R.id.webView, failing with the field
 * name if the layout lacks that id, and clears the field in reset.
 */
package com.quaralia.njjh.leavemessage;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class NJJH_LeaveMessageDetailActivity$$ViewInjector<T extends com.quaralia.njjh.leavemessage.NJJH_LeaveMessageDetailActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.webView = finder.castView((View) finder.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'");
    }

    @Override public void reset(T target) {
        target.webView = null;
    }
}
