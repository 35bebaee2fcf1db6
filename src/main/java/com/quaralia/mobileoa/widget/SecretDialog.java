/*
 * Shows a modal dialog holding a WebView with a privacy text and two buttons, and records the
 * user's choice in the config store under "secretagree". The page comes from the "secret_url"
 * config value when that is non-empty, otherwise from a bundled asset. Accepting only dismisses
 * the dialog; declining also finishes the host Activity, so the context passed in must be an
 * Activity.
 */
package com.quaralia.mobileoa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;

public class SecretDialog extends Dialog {

	private Context context;

	public SecretDialog(@NonNull Context context) {
		super(context, R.style.SecretDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 居中显示
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		setContentView(R.layout.secretdialog);

		// The cast requires the constructor's context to be an Activity. The dialog is sized to
		// 4/5 of the display in each direction, so a 1080x1920 display gives 864x1536.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes(); // 获取对话框当前的参数值
		params.width = display.getWidth() * 4 / 5;
		params.height = display.getHeight() * 4 / 5;
		getWindow().setAttributes(params);

		// 点击外边不可取消
		setCanceledOnTouchOutside(false);
		// With both flags off, back presses and outside taps do nothing, so the two buttons are
		// the only way to close the dialog.
		setCancelable(false);

		WebView wv = (WebView) findViewById(R.id.wv_secret);
		if (!FrmDBService.getConfigValue("secret_url").equals(""))
			wv.loadUrl(FrmDBService.getConfigValue("secret_url"));
		else
			wv.loadUrl("file:///android_asset/secret.html");
		Button bt_commit = (Button) findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				FrmDBService.setConfigValue("secretagree", "1");
				
			}
		});
		Button bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				FrmDBService.setConfigValue("secretagree", "0");
				((Activity)context).finish();
			}
		});
	}

}
