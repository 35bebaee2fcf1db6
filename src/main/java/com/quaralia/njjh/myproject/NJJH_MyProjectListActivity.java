/*
 * Everything happens in onCreate: the layout is set, the title and the address are read from the
 * starting intent, and the WebView is configured before loadUrl so that the first page already
 * loads with these settings.
 */
package com.quaralia.njjh.myproject;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * 业主的“我的项目”：在 WebView 中打开 extra PAGE_URL 的页面，标题为 extra PAGE_TITLE。
 */
public class NJJH_MyProjectListActivity extends MOABaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.njjh_myproject_list);
		getNbBar().setNBTitle(getIntent().getStringExtra("PAGE_TITLE"));

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Together with the next setting, the page is laid out at its own viewport width and then
		// zoomed out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("PAGE_URL"));
	}

}
