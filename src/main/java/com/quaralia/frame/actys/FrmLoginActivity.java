/*
 * Login screen. It pre-fills the saved login id and password, and a tap on the login button checks
 * that both fields are filled. It then shows a progress dialog and hands the credentials to
 * FrmLoginAction.checkLogin, with this activity as the callback. The result comes back through
 * refresh, which dismisses the dialog. On success it stores the credentials and opens the main
 * content screen; otherwise it toasts the server's description or the task code's description.
 */
package com.quaralia.frame.actys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAppTaskResponse;
import com.quaralia.frame.action.FrmLoginAction;
import com.quaralia.frame.action.FrmTaskCode;
import com.quaralia.frame.core.app.EpointBaseActivity;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.EpointTaskResponse;
import com.quaralia.frame.core.task.IEpointTaskCallback;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.frame.task.model.FrmLoginModel;

/**
 * 登录画面
 */
public class FrmLoginActivity extends EpointBaseActivity implements
        View.OnClickListener, IEpointTaskCallback {

    private Button btLogin;
    private EditText etLoginId;
    private EditText etPsw;

    /**
     * Shown in onClick and dismissed only in refresh, for the matching task id.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);

        // 设置布局文件
        setLayout(R.layout.frm_loginlayout);
        getEpointNavigationbar().getTitleItem().setText("登录");
        // The back item is hidden, so the user cannot navigate back from this screen.
        getEpointNavigationbar().getBackItem().setVisibility(View.GONE);

        btLogin = (Button) findViewById(R.id.btLogin);
        btLogin.setOnClickListener(this);
        etLoginId = (EditText) findViewById(R.id.etLoginId);
        etPsw = (EditText) findViewById(R.id.etPsw);
        setLoginInfo();
    }

    /**
     * 在登录画面显示登录人员信息
     */
    private void setLoginInfo() {
        // Pre-fills both fields from the config values stored under the keys "LoginId" and "Psw"
        // by the last good login here.
        etLoginId.setText(FrmDBService.getConfigValue("LoginId"));
        etPsw.setText(FrmDBService.getConfigValue("Psw"));
    }

    @Override
    public void onClick(View view) {
        // Compares view references rather than ids, since only the login button is registered with
        // this listener.
        if (view == btLogin) {
            if (TextUtils.isEmpty(etLoginId.getText())
                    || TextUtils.isEmpty(etPsw.getText())) {
                ToastUtil.toastLong(this, "请输入用户名或密码");
                return;
            }
            progressDialog.show();

            // 用户点击登录,联网登录,触发登录事件
            FrmLoginAction loginAction = new FrmLoginAction();
            loginAction.checkLogin(
                    FrmLoginActivity.this,
                    etLoginId.getText().toString(),
                    etPsw.getText().toString());
        }

    }

    @Override
    public void refresh(EpointTaskResponse response) {
        // Responses carrying any other taskId are ignored entirely, and the progress dialog is
        // left as it is.
        if (response.taskId == 524289) {
            progressDialog.dismiss();
            // Assumes every response for this task id is a FrmAppTaskResponse, because taskcode is
            // read from it.
            FrmAppTaskResponse res = (FrmAppTaskResponse) response;
            switch (res.taskcode) {
            case 1:
                FrmLoginModel model = (FrmLoginModel) response.responseObject;
                // UserLogin is lower-cased before the comparison, so "True" and "TRUE" also count
                // as a successful login.
                if ("true".equals(model.UserLogin.toLowerCase())) {
                    // Credentials are written only after a successful login, so setLoginInfo
                    // pre-fills the last pair that worked.
                    FrmDBService.setConfigValue("LoginId", etLoginId.getText().toString());
                    FrmDBService.setConfigValue("Psw", etPsw.getText().toString());
                    Intent intent = new Intent(this, FrmMainContentActivity.class);
                    // finish() is not called, so this login screen stays on the back stack beneath
                    // the main content.
                    startActivity(intent);

                } else {
                    ToastUtil.toastShort(this, model.Description);
                }
                break;
            default:
                // Any task code other than 1 is turned into readable text by
                // FrmTaskCode.getDescription.
                ToastUtil.toastShort(this,
                        FrmTaskCode.getDescription(res.taskcode));
                break;
            }
        }
    }

}
