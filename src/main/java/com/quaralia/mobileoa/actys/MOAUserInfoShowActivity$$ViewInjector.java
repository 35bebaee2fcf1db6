/*
 * Binds twelve views from the user-info layout onto the matching fields of MOAUserInfoShowActivity
 * and clears them again, following ButterKnife's Injector contract. inject looks up each view by
 * resource id in the given source, casts it to the field's type and assigns it. reset sets every
 * one of those fields back to null. Each id and field pair must match the @InjectView declarations
 * in the activity.
 */
package com.quaralia.mobileoa.actys;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.makeramen.RoundedImageView;

public class MOAUserInfoShowActivity$$ViewInjector<T extends MOAUserInfoShowActivity>
  implements ButterKnife.Injector<T>
{
  /**
   * For each view, the quoted field description becomes part of the error that ButterKnife raises
   * when the id is missing from the source or the view is not the expected type.
   */
  public void inject(ButterKnife.Finder finder, T activity, Object source)
  {
    activity.headimg = ((RoundedImageView)finder.castView((View)finder.findRequiredView(source, R.id.userset_headImageView, "field 'headimg'"), R.id.userset_headImageView, "field 'headimg'"));
    activity.linheadimg = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.lin_userset_headimg, "field 'linheadimg'"), R.id.lin_userset_headimg, "field 'linheadimg'"));
    activity.linMobile = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.lin_userset_mobile, "field 'linMobile'"), R.id.lin_userset_mobile, "field 'linMobile'"));
    activity.linOffice = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.lin_userset_office, "field 'linOffice'"), R.id.lin_userset_office, "field 'linOffice'"));
    activity.linHome = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.lin_userset_home, "field 'linHome'"), R.id.lin_userset_home, "field 'linHome'"));
    activity.linEmail = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.lin_userset_email, "field 'linEmail'"), R.id.lin_userset_email, "field 'linEmail'"));
    activity.linPassword = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.lin_userset_password, "field 'linPassword'"), R.id.lin_userset_password, "field 'linPassword'"));
    activity.tvMobile = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_userset_mobile, "field 'tvMobile'"), R.id.tv_userset_mobile, "field 'tvMobile'"));
    activity.tvOffice = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_userset_office, "field 'tvOffice'"), R.id.tv_userset_office, "field 'tvOffice'"));
    activity.tvEmail = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_userset_email, "field 'tvEmail'"), R.id.tv_userset_email, "field 'tvEmail'"));
    activity.tvHome = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_userset_home, "field 'tvHome'"), R.id.tv_userset_home, "field 'tvHome'"));
    // The swipe container is bound here as well, so the activity can attach its refresh listener
    // right after its layout is set.
    activity.mswiprefreshLayout = ((SwipeRefreshLayout)finder.castView((View)finder.findRequiredView(source, R.id.mswipe, "field 'mswiprefreshLayout'"), R.id.mswipe, "field 'mswiprefreshLayout'"));
  }

  /**
   * Drops every reference that inject set, so the activity no longer holds views after an unbind.
   */
  public void reset(T activity)
  {
    activity.headimg = null;
    activity.linheadimg = null;
    activity.linMobile = null;
    activity.linOffice = null;
    activity.linHome = null;
    activity.linEmail = null;
    activity.linPassword = null;
    activity.tvMobile = null;
    activity.tvOffice = null;
    activity.tvEmail = null;
    activity.tvHome = null;
    activity.mswiprefreshLayout = null;
  }
}
