/*
 * A settings screen with one switch that turns a lock pattern on or off through
 * FrmLockPatternAction. Turning it on opens LockPatternActivity to create a pattern (request
 * 1001). Turning it off first makes the user confirm the current pattern (request 1002).
 * onActivityResult then stores the pattern, clears it, or resets the switch.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmLockPatternAction;
import com.quaralia.frame.core.utils.ToastUtil;

import bratania.android.lockpattern.LockPatternActivity;

public class MOASecuritySettingActivity extends MOABaseActivity implements CompoundButton.OnCheckedChangeListener{
	@InjectView(R.id.swLockPattern)
	Switch swLockPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_securitysetting);
		getNbBar().setNBTitle("安全设置");
		
		// The listener is attached before the first setChecked. If a pattern exists, the callback
		// that call triggers finds it already set and starts nothing.
		swLockPattern.setOnCheckedChangeListener(this);
		swLockPattern.setChecked(FrmLockPatternAction.hasSetLockPattern());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			if(!FrmLockPatternAction.hasSetLockPattern()){
				startActivityForResult(LockPatternActivity.newIntentToCreatePattern(
						getActivity()), 1001);
			}
		}else{
			if(FrmLockPatternAction.hasSetLockPattern()){
				startActivityForResult(LockPatternActivity.newIntentToComparePattern(
						getContext(), FrmLockPatternAction.getLockPattern().toCharArray())
						,1002);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode == 1001){
				FrmLockPatternAction.setLockPattern(data.getCharArrayExtra(
						LockPatternActivity.EXTRA_PATTERN));
			}else if(requestCode == 1002){
				ToastUtil.toastShort(getContext(), "验证成功");
				swLockPattern.setChecked(false);
				FrmLockPatternAction.cleanLockPattern();
			}
		} else if (resultCode == 2) {
			// 验证失败
			swLockPattern.setChecked(FrmLockPatternAction.hasSetLockPattern());
			ToastUtil.toastShort(getContext(), "手势密码验证失败");
		} else {
			// On cancel or failure the switch is reset to the stored state. This may fire
			// onCheckedChanged again, but the switch then matches the stored pattern, so no
			// activity is launched.
			swLockPattern.setChecked(FrmLockPatternAction.hasSetLockPattern());
		}
	}
}
