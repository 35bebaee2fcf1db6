/*
 * Gives fragments a shared frame: onCreateView inflates the base layout and wires a navigation
 * bar, a status item and a content frame. Subclasses then put their own view into that frame with
 * setLayout, which also runs ButterKnife injection that onDestroyView resets. showStatus and
 * hideStatus swap the content frame with the status item. Hidden-state changes are routed to
 * onVisible or onInVisible, and showLoading and hideLoading manage one progress dialog at a time.
 */
package com.quaralia.frame.core.app;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.quaralia.frame.core.controls.EpointProgressDialog;

/**
 * 所有Fragment的基类
 *
 */
public class BaseFragment extends Fragment implements BaseNavigationBar.NBBarAction {

	// 进度对话框
	private EpointProgressDialog progressDialog;

	// 状态和错误页面
	private EpointStatusItem statusItem;

	// Root View
	private View rootView;

	// 虚拟NB
	private BaseNavigationBar nbBar;

	// 基础内容部分
	private FrameLayout baseContent;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the fragment manager adds it to container. The
		// fields set here are null until this runs, so setLayout, showStatus and hideStatus need
		// onCreateView to have run first.
		rootView = inflater.inflate(BaseLayoutUtil.getBaseLayoutId(), container, false);

		baseContent = (FrameLayout) rootView.findViewById(BaseLayoutUtil.getBaseContentId());

		nbBar = new BaseNavigationBar(rootView, this);
		statusItem = new EpointStatusItem(rootView);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so an initNB override runs again each time the
		// fragment comes back.
		initNB();
	}

	public BaseNavigationBar getNbBar() {
		return nbBar;
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * findViewById
	 * 
	 * @param id
	 * @return
	 */
	public View findViewById(int id) {
		return getRootView().findViewById(id);
	}

	/**
	 * 显示错误信息
	 * 
	 * @param resId
	 * @param errMsg
	 */
	public void showStatus(int resId, String errMsg) {
		baseContent.setVisibility(View.GONE);
		getStatusItem().setStatusIcon(resId);
		getStatusItem().setStatusInfo(errMsg);
		getStatusItem().show();
	}

	public void hideStatus() {
		baseContent.setVisibility(View.VISIBLE);
		getStatusItem().hide();
	}

	public EpointStatusItem getStatusItem() {
		return statusItem;
	}

	/**
	 * fragment 继承时可以直接设置内部的布局
	 * 
	 * @param layoutId
	 */
	public void setLayout(int layoutId) {
		// With a null parent the layout root's own layout attributes are not applied, so the view
		// gets the content frame's default parameters.
		setLayout(LayoutInflater.from(getActivity()).inflate(layoutId, null));
	}

	/**
	 * 向其中添加一个layout，之后fragment中的@InjectView可以正常使用
	 * 
	 * @param v
	 */
	public void setLayout(View v) {
		baseContent.addView(v);
		// Each call adds one more child to the frame and injects again over the whole frame.
		ButterKnife.inject(this, baseContent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	@Override
	public void onNBBack() {

	}

	@Override
	public void onNBRight() {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			onInVisible();
		} else {
			onVisible();
		}
	}

	/**
	 * fragment在显示的时候会执行这个方法
	 */
	public void onVisible() {

	}

	/**
	 * fragment在隐藏的时候会执行这个方法
	 */
	public void onInVisible() {

	}

	/**
	 * 全局性的初始化 navigationbar等，子类重写之
	 */
	public void initNB() {

	}

	@SuppressLint("Override")
	public Context getContext() {
		return getActivity();
	}

	public FrameLayout getBaseContent() {
		return baseContent;
	}

	// --------------------------------------
	// 进度条
	// --------------------------------------

	/** 显示加载进度条 */
	public void showLoading() {
		// Each call dismisses any dialog still showing before creating a new one, so hideLoading
		// reaches the only shown dialog.
		hideLoading();
		progressDialog = new EpointProgressDialog(getContext());
		progressDialog.show();
	}

	/** 关闭加载进度条 */
	public void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
