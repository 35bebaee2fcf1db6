/*
 * Binds MOALoginActivity's login id and password fields, head image, platform-settings icon and
 * owner checkbox from the layout, and wires two click handlers. The settings icon calls
 * go2platformSet and the login button calls login. reset nulls the five fields, and the button is
 * used only for its listener, so it is never stored. Every lookup uses findRequiredView, so each
 * id must exist in the layout.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;
import com.makeramen.RoundedImageView;

public class MOALoginActivity$$ViewInjector<T extends MOALoginActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.etLoginId = finder.castView((View) finder.findRequiredView(source, R.id.etLoginId, "field 'etLoginId'"), R.id.etLoginId, "field 'etLoginId'");
    // The layout id etPsw is bound to the field named etPassword.
    target.etPassword = finder.castView((View) finder.findRequiredView(source, R.id.etPsw, "field 'etPassword'"), R.id.etPsw, "field 'etPassword'");
    target.headImageView = finder.castView((View) finder.findRequiredView(source, R.id.headImageView, "field 'headImageView'"), R.id.headImageView, "field 'headImageView'");
    // One lookup serves both the field assignment and the listener, and the description names both
    // uses for error messages.
    View view = (View) finder.findRequiredView(source, R.id.ivSetPlatform, "field 'ivSetPlatform' and method 'go2platformSet'");
    target.ivSetPlatform = finder.castView(view, R.id.ivSetPlatform, "field 'ivSetPlatform'");
    // ButterKnife's DebouncingOnClickListener ignores clicks that follow too soon after a handled
    // one, so quick taps do not open the settings screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.go2platformSet();
      }
    });
    target.cbOwner = finder.castView((View) finder.findRequiredView(source, R.id.cb_owner, "field 'cbOwner'"), R.id.cb_owner, "field 'cbOwner'");
    ((View) finder.findRequiredView(source, R.id.btLogin, "method 'login'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    }

    @Override
    public void reset(T target) {
    target.etLoginId = null;
    target.etPassword = null;
    target.headImageView = null;
    target.ivSetPlatform = null;
    target.cbOwner = null;
    }
}
