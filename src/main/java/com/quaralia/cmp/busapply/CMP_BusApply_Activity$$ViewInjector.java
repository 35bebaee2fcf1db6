/*
 * Butter Knife injector for CMP_BusApply_Activity: inject finds the required view etBeiZhu in the
 * source and assigns it to etNotes as an EditText, and reset sets that field back to null.
 */
package com.quaralia.cmp.busapply;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class CMP_BusApply_Activity$$ViewInjector<T extends CMP_BusApply_Activity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etBeiZhu, "field 'etNotes'");
    target.etNotes = (EditText) finder.castView(view, R.id.etBeiZhu, "field 'etNotes'");
  }

  @Override public void reset(T target) {
    target.etNotes = null;
  }
}
