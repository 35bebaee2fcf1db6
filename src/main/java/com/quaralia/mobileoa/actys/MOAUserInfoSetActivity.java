/*
 * Edit screen for one profile field or for the password, chosen by the intent's "type" extra.
 * onCreate sets the title and hint for that type and fills in any current value. The save button
 * runs onNBRight, which checks the input and passes it to MOAUserSetAction. The action's task
 * reports back through refresh, which stores the new password hash when needed, returns RESULT_OK
 * and closes the screen.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAUserSetAction;
import com.google.gson.JsonObject;

/**
 * 设置用户信息
 */
public class MOAUserInfoSetActivity extends MOABaseActivity implements
		BaseTask.BaseTaskCallBack {
	@InjectView(R.id.et_setuserinfo)
	EditText etSetValue;
	@InjectView(R.id.lin_setpwd)
	LinearLayout linSetPwd;
	@InjectView(R.id.et_oldpwd)
	EditText oldpwd;
	@InjectView(R.id.et_newpwd1)
	EditText newpwd1;
	@InjectView(R.id.et_newpwd2)
	EditText newpwd2;
	/**
	 * Read from the intent's "type" extra in onCreate and compared again on save, so the intent
	 * must carry that extra; any value other than the five handled types keeps the default title
	 * and hint but still saves through CommitUserInfo.
	 */
	String Type = "";
	MOAUserSetAction moaUserSetAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_setuserinfo_layout);
		moaUserSetAction = new MOAUserSetAction(this);
		Type = getIntent().getStringExtra("type");
		String value = "";
		if (getIntent().hasExtra("value")) {
			value = getIntent().getStringExtra("value");
		}
		// An empty or absent value leaves the field blank, so the hint shows instead.
		if (!value.equals("")) {
			etSetValue.setText(value);
		}
		if (Type.equals("mobile")) {
			getNbBar().setNBTitle("修改手机号码");
			etSetValue.setHint("请输入手机号码");
		} else if (Type.equals("office")) {
			getNbBar().setNBTitle("办公室号码修改");
			etSetValue.setHint("请输入办公室号码");
		} else if (Type.equals("home")) {
			getNbBar().setNBTitle("家庭号码修改");
			etSetValue.setHint("请输入家庭号码");
		} else if (Type.equals("email")) {
			getNbBar().setNBTitle("邮箱修改");
			etSetValue.setHint("请输入邮箱");
			// 1 is InputType.TYPE_CLASS_TEXT, a plain text keyboard for the email address.
			etSetValue.setInputType(1);
		} else if (Type.equals("password")) {
			// Password mode hides the single field and shows the block with the old password, new
			// password and confirmation fields.
			linSetPwd.setVisibility(View.VISIBLE);
			etSetValue.setVisibility(View.GONE);
			getNbBar().setNBTitle("密码修改");
		}
		getNbBar().nbRightText.setText("保存");
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		if (Type.equals("password")) {
			this.CommitPassword();
		} else {
			// Only the mobile number is checked for emptiness; office, home and email can be saved
			// as empty text.
			if (Type.equals("mobile")) {
				if (etSetValue.getText().toString().equals("")) {
					EpointToast.showShort(getActivity(), "手机号码不能为空!");
					return;
				}
			}
			this.CommitUserInfo();
		}
	}

	public void CommitUserInfo() {
		moaUserSetAction.changeUserInfo(Type, etSetValue.getText().toString());

	}

	public void CommitPassword() {
		// The checks run in order and the first one that fails shows its toast and stops; for
		// example, old "a", new "b", confirm "c" passes the three empty checks and then stops with
		// the mismatch message.
		if (oldpwd.getText().toString().equals("")) {
			EpointToast.showShort(getActivity(), "旧密码不能为空!");
			return;
		}
		if (newpwd1.getText().toString().equals("")) {
			EpointToast.showShort(getActivity(), "新密码不能为空!");
			return;
		}
		if (newpwd2.getText().toString().equals("")) {
			EpointToast.showShort(getActivity(), "确认新密码不能为空!");
			return;
		}
		if (!newpwd1.getText().toString()
				.equals(newpwd2.getText().toString())) {
			EpointToast.showShort(getActivity(), "两次密码不同!请重新输入!");
			return;
		}
		// Checked only after the two new entries match, so this compares the agreed new password
		// with the old one.
		if (newpwd1.getText().toString().equals(oldpwd.getText().toString())) {
			EpointToast.showShort(getActivity(), "新密码不能与旧密码相同");
			return;
		}
		// The new password is passed first and the old one second.
		moaUserSetAction.changPwd(newpwd1.getText().toString(), oldpwd
				.getText().toString());
	}

	@Override
	public void refresh(int taskID, Object obj) {
		// Only tasks 2 and 3 are handled. RESULT_OK makes MOAUserInfoShowActivity, through request
		// code 5, reload the user info. A changed password is stored hashed, as the login does.
		if (taskID == 2 || taskID == 3) {
			// The deal callback holds the success steps, and FrmTaskDealFlow receives the task's
			// JSON result to decide how to handle it.
			new FrmTaskDealFlow(this, (JsonObject) obj,
					new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							if (Type.equals("password")) {
								// Reads newpwd1 when the callback runs; the screen is still open
								// at that point, so the field still holds the password that was
								// sent.
								FrmDBService.setConfigValue("MOAConfigKeys_Psw",
										MDUtil.authPassword(newpwd1.getText().toString()));
							}
							EpointToast.showShort(getActivity(), "修改完成");
							setResult(RESULT_OK);
							finish();
						}
					}, null, null, null).dealFlow();
		}
	}

}
