/*
 * Logs each fragment's lifecycle points through MOABaseAction.writeLogThread: its class name when
 * the activity is created, and the navigation bar title when it becomes visible or hidden. It also
 * applies the theme's default navigation bar style, wraps the inherited status and loading
 * displays, and drops its popup and side menu references on destroy.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;

import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.app.BaseFragment;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.EpointSideMenu;
import com.quaralia.mobileoa.action.MOABaseAction;

public class MOABaseFragment extends BaseFragment {

	public EpointGridPopView popupWindow;
	public EpointSideMenu sideMenu;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MOABaseAction.writeLogThread("Fragment_进入模类名－>", this.getClass().getName());
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// The module name logged is whatever text the navigation bar title holds at this moment,
		// so it reflects the title set by the subclass.
		MOABaseAction.writeLogThread("Fragment_恢复进入模块－>", getNbBar().nbTitle.getText().toString());
	}

	@Override
	public void onInVisible() {
		super.onInVisible();
		MOABaseAction.writeLogThread("Fragment_离开模块－>", getNbBar().nbTitle.getText().toString());
	}

	// 初始化导航默认样式
	@Override
	public void initNB() {
		ThemeConfig.setDefaultViewConfig(getNbBar(), getActivity());
	}

	public void showNetStatus() {
		showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
	}

	public void showProgress() {
		showLoading();
	}

	public void hideProgress() {
		hideLoading();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleared after the base teardown so the destroyed fragment keeps no references to these
		// views.
		popupWindow = null;
		sideMenu = null;
	}
}
