/* Stand-in for the Baidu map SDK's MapView: a plain view with no map tiles; it shows the user's position as text. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A map area without a map: it shows the position its BaiduMap's location layer holds, or
 * "正在定位…" until there is one.
 */
public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final TextView text;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.parseColor("#E8E4DA"));
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.DKGRAY);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		map = new BaiduMap(this);
		showLocation(null);
	}

	public BaiduMap getMap() {
		return map;
	}

	void showLocation(MyLocationData data) {
		if (data == null)
			text.setText("正在定位…");
		else
			text.setText(String.format(Locale.US, "我的位置\n纬度 %.6f，经度 %.6f\n精度 %.0f 米", data.latitude,
					data.longitude, data.accuracy));
	}

	/** Nothing runs in the background, so the lifecycle calls have nothing to pause or free. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
