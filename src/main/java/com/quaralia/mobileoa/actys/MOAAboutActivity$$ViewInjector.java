/*
 * Binds the about screen's four text views to the target's fields, looking each one up in the
 * source by id and casting it to the field's type. Three of them also get click listeners that
 * forward the tapped view to the matching handler on the target. The description strings name the
 * field and method, so an error about a missing view says which binding needed it. reset clears
 * the same four fields so the target stops referring to the views.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class MOAAboutActivity$$ViewInjector<T extends MOAAboutActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_initpage, "field 'tvInitpage' and method 'onClickInitpage'");
    target.tvInitpage = finder.castView(view, R.id.tv_initpage, "field 'tvInitpage'");
    // The debouncing listener lets only one click through per burst of quick repeated taps, so the
    // handler is not started twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickInitpage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_function, "field 'tvFunction' and method 'onClickFunction'");
    target.tvFunction = finder.castView(view, R.id.tv_function, "field 'tvFunction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickFunction(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_www, "field 'tvWww' and method 'onClickWww'");
    target.tvWww = finder.castView(view, R.id.tv_www, "field 'tvWww'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickWww(p0);
      }
    });
    // The app name label is bound as a field only and gets no click listener.
    view = finder.findRequiredView(source, R.id.tv_appname, "field 'tvAppname'");
    target.tvAppname = finder.castView(view, R.id.tv_appname, "field 'tvAppname'");
  }

  @Override public void reset(T target) {
    target.tvInitpage = null;
    target.tvFunction = null;
    target.tvWww = null;
    target.tvAppname = null;
  }
}
