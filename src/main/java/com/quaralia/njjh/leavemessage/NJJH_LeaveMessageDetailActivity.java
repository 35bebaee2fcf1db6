/*
 * Displays a leave message's detail page. The WebView is configured first, then the URL from the
 * "DetailUrl" intent extra is loaded into it. A custom WebViewClient keeps navigation inside the
 * view and logs when each page starts and finishes.
 */
package com.quaralia.njjh.leavemessage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * 留言详情
 * 
 * 
 */
public class NJJH_LeaveMessageDetailActivity extends MOABaseActivity {
	@InjectView(R.id.webView)
	public WebView webView;
	
	String DetailUrl="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.njjh_leavemessage_detail);

		// The settings are applied before initData so that the first load already uses them.
		setWebViewSetting();
		
		initData();
	}
	
	public void setWebViewSetting() {
		WebSettings websettings = webView.getSettings();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only 120, 160 and 240 dpi pick a default zoom; any other density keeps the WebView
		// default.
		int DensityDpi = dm.densityDpi;
		if (DensityDpi == 120) {
			websettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		} else if (DensityDpi == 160) {
			websettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		} else if (DensityDpi == 240) {
			websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		}
		websettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。适应屏幕
		// Together with the wide viewport, this zooms the page out to fit the screen width.
		websettings.setLoadWithOverviewMode(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptEnabled(true); // 可用JS
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i("detail_log","onPageStarted");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("detail_log","onPageFinished");
			}
		});
	}
	
	void initData(){
		
		// The list screen sets this extra from the clicked item's DetailUrl.
		DetailUrl = getIntent().getStringExtra("DetailUrl");
		Log.i("detail_log", "DetailUrl="+DetailUrl);
		
		webView.loadUrl(DetailUrl);
	}

}
