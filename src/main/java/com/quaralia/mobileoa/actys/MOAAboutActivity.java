/*
 * Shows the about screen: it sets the title and layout, fills the app name label with the name and
 * version, and opens the intro page when the intro row is tapped. The click handlers are reached
 * through the ButterKnife bindings for the same ids.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.mobileoa.action.MOAIntroAction;

public class MOAAboutActivity extends MOABaseActivity 
{
	@InjectView(R.id.tv_initpage)          TextView tvInitpage;
	@InjectView(R.id.tv_function)          TextView tvFunction;
	@InjectView(R.id.tv_www)               TextView tvWww;
	@InjectView(R.id.tv_appname)           TextView tvAppname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle("关于我们");
		setLayout(R.layout.moa_about_layout);
		// The label is the app name, then " V", then the version name; for example version 3.2
		// gives "<name> V3.2".
		tvAppname.setText(getString(R.string.app_name)+" V"+PhoneUtil.getVersionName(this));
	}

	@OnClick(R.id.tv_initpage)
	public void onClickInitpage(View v)
	{
		MOAIntroAction.openIntroPage(getActivity());
	}
	
	@OnClick(R.id.tv_function)
	public void onClickFunction(View v)
	{
	}
	
	@OnClick(R.id.tv_www)
	public void onClickWww(View v)
	{
		
	}
}
