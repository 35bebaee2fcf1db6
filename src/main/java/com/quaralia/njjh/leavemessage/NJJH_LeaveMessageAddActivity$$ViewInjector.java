/*
 * Binds NJJH_LeaveMessageAddActivity's two time TextViews and content EditText to their layout ids
 * for ButterKnife. inject must run after the layout is set, and reset clears the references.
 */
package com.quaralia.njjh.leavemessage;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class NJJH_LeaveMessageAddActivity$$ViewInjector<T extends com.quaralia.njjh.leavemessage.NJJH_LeaveMessageAddActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // If the id is absent, each required lookup fails and the quoted field name labels the
        // error; otherwise the view is cast to the field's type.
        target.tvStartTime = finder.castView((View) finder.findRequiredView(source, R.id.tvStartTime, "field 'tvStartTime'"), R.id.tvStartTime, "field 'tvStartTime'");
        target.tvEndTime = finder.castView((View) finder.findRequiredView(source, R.id.tvEndTime, "field 'tvEndTime'"), R.id.tvEndTime, "field 'tvEndTime'");
        target.contentEt = finder.castView((View) finder.findRequiredView(source, R.id.contentEt, "field 'contentEt'"), R.id.contentEt, "field 'contentEt'");
    }

    @Override public void reset(T target) {
        target.tvStartTime = null;
        target.tvEndTime = null;
        target.contentEt = null;
    }
}
