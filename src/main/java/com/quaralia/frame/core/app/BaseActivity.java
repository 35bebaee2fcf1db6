package com.quaralia.frame.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointProgressDialog;

/**
 * 所有Activity的基类，BaseFragment的Activity版本：导航栏 + 内容区 + 状态页。
 */
public class BaseActivity extends Activity implements BaseNavigationBar.NBBarAction {

	// 加载对话框
	private EpointProgressDialog progressDialog;

	// 状态和错误页面
	private EpointStatusItem statusItem;

	// Root View
	private View rootView;

	// 虚拟NB
	private BaseNavigationBar nbBar;

	// 基础内容部分
	private FrameLayout baseContent;

	// 内容区中间的进度圈，与加载对话框互相独立
	private View progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(BaseLayoutUtil.getBaseLayoutId(), null);
		setContentView(rootView);

		baseContent = (FrameLayout) rootView.findViewById(BaseLayoutUtil.getBaseContentId());
		progressView = rootView.findViewById(R.id.baseProgress);

		nbBar = new BaseNavigationBar(rootView, this);
		statusItem = new EpointStatusItem(rootView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the navigation bar is reapplied each time the screen comes back.
		initNB();
	}

	public BaseNavigationBar getNbBar() {
		return nbBar;
	}

	public View getRootView() {
		return rootView;
	}

	public Activity getActivity() {
		return this;
	}

	public Context getContext() {
		return this;
	}

	/**
	 * 设置内部布局
	 * 
	 * @param layoutId
	 */
	public void setLayout(int layoutId) {
		// Inflated against baseContent so the layout_* attributes of the layout's root apply.
		setLayout(LayoutInflater.from(this).inflate(layoutId, baseContent, false));
	}

	/**
	 * 向内容区添加一个layout，之后@InjectView、@OnClick可以正常使用
	 * 
	 * @param v
	 */
	public void setLayout(View v) {
		baseContent.addView(v);
		ButterKnife.inject(this, baseContent);
	}

	/**
	 * 显示状态信息（隐藏内容区）
	 * 
	 * @param resId
	 * @param info
	 */
	public void showStatus(int resId, String info) {
		baseContent.setVisibility(View.GONE);
		statusItem.setStatusIcon(resId);
		statusItem.setStatusInfo(info);
		statusItem.show();
	}

	@Override
	public void onNBBack() {
		finish();
	}

	@Override
	public void onNBRight() {

	}

	/**
	 * 全局性的初始化 navigationbar等，子类重写之
	 */
	public void initNB() {

	}

	// --------------------------------------
	// 进度条
	// --------------------------------------

	/** 显示加载对话框 */
	public void showLoading() {
		// One dialog per screen, so hideLoading always reaches the one that is showing.
		if (progressDialog == null) {
			progressDialog = new EpointProgressDialog(this);
		}
		progressDialog.show();
	}

	/** 关闭加载对话框 */
	public void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 显示内容区中间的进度圈 */
	public void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}

	/** 隐藏内容区中间的进度圈 */
	public void hideProgress() {
		progressView.setVisibility(View.GONE);
	}
}
