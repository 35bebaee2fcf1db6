/*
 * Binds the ivBg image view of MOAInitActivity from its layout on inject and drops the reference
 * again on reset, following ButterKnife's injector contract.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOAInitActivity$$ViewInjector<T extends MOAInitActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails when the layout lacks R.id.ivBg, so the activity's layout must
    // contain that view.
    target.ivBg = finder.castView((View) finder.findRequiredView(source, R.id.ivBg, "field 'ivBg'"), R.id.ivBg, "field 'ivBg'");
    }

    @Override
    public void reset(T target) {
    target.ivBg = null;
    }
}
