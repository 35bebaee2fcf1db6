/*
 * Generated ButterKnife injector for CMPKaoqinActivty: inject finds the required view with id
 * poiList in the source and casts it into the target's poiList field, and reset sets that field
 * back to null.
 */
package com.quaralia.cmp.kaoqin.actys;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class CMPKaoqinActivty$$ViewInjector<T extends CMPKaoqinActivty> implements ButterKnife.Injector<T> {

    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.poiList, "field 'poiList'");
        target.poiList = finder.castView(view, R.id.poiList, "field 'poiList'");
    }

    public void reset(T target) {
        target.poiList = null;
    }
}
