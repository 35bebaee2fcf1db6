/*
 * Base activity for these screens. It locks the screen to portrait, applies an optional title from
 * the intent, and logs entering, resuming and leaving each module. onCreate stores the base
 * content frame, which setLayout later uses to build the top alert view once. Because of this,
 * subclasses call super.onCreate before setLayout.
 */
package com.quaralia.mobileoa.actys;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.app.BaseLayoutUtil;
import com.quaralia.mobileoa.action.MOABaseAction;
import com.velvadex.toast.MozTopAlertView;

public class MOABaseActivity extends BaseActivity{

    FrameLayout baseContent;

    private MozTopAlertView alertToastView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	setDefaultTitle();
        // Looked up before any subclass sets a layout, so the frame is ready when setLayout needs
        // it.
        baseContent = (FrameLayout)findViewById(BaseLayoutUtil.getBaseContentId());
        MOABaseAction.writeLogThread("进入模块类名－>", getLocalClassName());
    }

    @Override
	protected void onStart() {
		super.onStart();
		MOABaseAction.writeLogThread("恢复进入模块－>", getNbBar().nbTitle.getText().toString());
	}

	@Override
	protected void onStop() {
		super.onStop();
		MOABaseAction.writeLogThread("离开模块－>", getNbBar().nbTitle.getText().toString());
	}

	@Override
    public void setLayout(View paramView) {
       super.setLayout(paramView);
       // The alert view is created only at the first setLayout, and later layouts reuse it.
       if (alertToastView==null){
    	   alertToastView = new MozTopAlertView(this,baseContent);
       }
    }

  public void setDefaultTitle(){
    // A "viewtitle" extra sets the title. A subclass that sets its own title after super.onCreate
    // replaces it.
    String viewTitle = getIntent().getStringExtra("viewtitle");
    if(viewTitle!=null){
      getNbBar().setNBTitle(viewTitle);
    }
  }

  public void showNetStatus(){
      showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
  }


  @Override
  public void initNB(){
      // Applies the default navigation bar configuration from ThemeConfig to this activity.
      ThemeConfig.setDefaultViewConfig(getNbBar(), getActivity());
  }

  public BaseActivity getBaseActivity(){
    return this;
  }
}
