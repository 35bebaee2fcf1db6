/*
 * Builds a one-line page that shows the stored login name, centred, under the title "主页".
 */
package com.quaralia.frame.actys;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * 登录（FrmLoginActivity）成功后的主内容页：显示当前登录的用户。
 */
public class FrmMainContentActivity extends MOABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle("主页");

		TextView tvUser = new TextView(this);
		tvUser.setGravity(Gravity.CENTER);
		// Text size is 18 in scaled pixels, so it follows the user's font-size setting.
		tvUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// 登录名与登录画面预填的是同一个配置项
		tvUser.setText("当前登录用户：" + FrmDBService.getConfigValue("LoginId"));
		// The TextView is built in code and passed as the page content instead of a layout
		// resource.
		setLayout(tvUser);
	}
}
