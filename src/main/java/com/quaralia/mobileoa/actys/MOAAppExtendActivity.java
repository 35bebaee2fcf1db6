/*
 * Shows the list of extended apps: it sets up the default configuration, sets the layout, and then
 * gives the list view an adapter over the extended app list.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOAAppExtendAction;
import com.quaralia.mobileoa.adapter.MOAAppListAdapter;

public class MOAAppExtendActivity extends MOABaseActivity
{
	@InjectView(R.id.appList)
	ListView appList;
	private MOAAppListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The default configuration is set up before getAppExtendList is read for the adapter.
		MOAAppExtendAction.initDefaultConfig();
		setLayout(R.layout.moa_appextend);
		adapter = new MOAAppListAdapter(this, MOAAppExtendAction.getAppExtendList());
		appList.setAdapter(adapter);
	}
}
