/*
 * Lets the user view, test and save the platform address kept under the config key
 * "MOAConfigKeys_SAVED_PLATFORM_ADDRESS". The field starts from the stored value. If nothing is
 * stored, it starts from MOABaseInfo's default, which is stored as well. The two button handlers
 * are bound in MOASetPlatform$$ViewInjector.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.task.FrmPlatfornConnectTestRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class MOASetPlatform extends MOABaseActivity {
	@InjectView(R.id.etPlatformUrl)
	EditText etPlatformUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_platformset);
		getNbBar().setNBTitle("中间平台配置");
		initEditText();
	}

	/**
	 * 初始化地址
	 */
	private void initEditText() {
		String savedPlatformAddress = FrmDBService
				.getConfigValue("MOAConfigKeys_SAVED_PLATFORM_ADDRESS");
		// An empty stored value is replaced by the default here, so later visits find the key set.
		if (TextUtils.isEmpty(savedPlatformAddress)) {
			FrmDBService.setConfigValue(
					"MOAConfigKeys_SAVED_PLATFORM_ADDRESS",
					MOABaseInfo.getPlatformURL());
			etPlatformUrl.setText(MOABaseInfo.getPlatformURL());
		} else {
			etPlatformUrl.setText(savedPlatformAddress);
		}
	}

	@OnClick(R.id.btSave)
	public void save() {
		if (TextUtils.isEmpty(etPlatformUrl.getText())) {
			EpointToast.showShort(getContext(), "请输入配置地址");
			return;
		}

		// The address is stored exactly as typed, without trimming. The screen closes before the
		// toast is shown.
		FrmDBService
				.setConfigValue(
						"MOAConfigKeys_SAVED_PLATFORM_ADDRESS",
						etPlatformUrl.getText().toString());
		finish();
		EpointToast.showShort(getContext(), "保存成功");
	}

	@OnClick(R.id.btTestConnect)
	public void connectTest() {
		if (TextUtils.isEmpty(etPlatformUrl.getText())) {
			EpointToast.showShort(this, "请输入配置地址");
			return;
		}

		// Testing does not save anything. The address under test goes to the requestor, and only
		// the exact string "Success" as the result counts as connected; anything else shows the
		// failure message.
		FrmPlatfornConnectTestRequestor connectTestTask = new FrmPlatfornConnectTestRequestor();
		connectTestTask.testUrl = etPlatformUrl.getText().toString();
		connectTestTask.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object result) {
				if ("Success".equals((String) result)) {
					EpointToast.showShort(getActivity(), "连接成功");
				} else {
					EpointToast.showShort(getContext(), "连接失败");
				}

			}
		};

		connectTestTask.start();
	}
}
