/*
 * Binds the views of MOASetPlatform. It finds etPlatformUrl and assigns it to the target, and
 * wires btTestConnect to connectTest and btSave to save through DebouncingOnClickListener, which
 * drops repeated clicks in quick succession. findRequiredView fails, naming the given field or
 * method, if a view is missing from the layout.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

/**
 * <p>说明:中间平台设置
 */
public class MOASetPlatform$$ViewInjector<T extends MOASetPlatform> implements ButterKnife.Injector<T> {
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		target.etPlatformUrl = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.etPlatformUrl, "field 'etPlatformUrl'"), R.id.etPlatformUrl, "field 'etPlatformUrl'");
		View view;
		view = finder.findRequiredView(source, R.id.btTestConnect, "method 'connectTest'");
		((View) view).setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
					View clicked) {
				target.connectTest();
			}
		});
		view = finder.findRequiredView(source, R.id.btSave, "method 'save'");
		((View) view).setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
					View clicked) {
				target.save();
			}
		});
	}

	/**
	 * Clears only the field; the click listeners stay on their views.
	 */
	@Override public void reset(T target) {
		target.etPlatformUrl = null;
	}
}
