/*
 * Login screen with two paths chosen by the owner checkbox. onCreate may open the intro on first
 * launch, binds the layout, shows the settings icon according to configuration, and loads the last
 * user's photo. It also refreshes the photo when the password field gains focus, and lets the
 * keyboard's Go action log in. login checks that both fields are filled, resets the MQTT and IM
 * helpers and shows loading. It then starts either OwnerLoginTask or MOACheckLoginTask. Each
 * task's refresh handler hides loading, stores the isowner flag and passes the response to
 * FrmTaskDealFlow. Its success operation then opens the next screen and finishes this one.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmLockPatternAction;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileim.db.IMDBOpenHelper;
import com.quaralia.mobileim.task.GetServerTimeTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.action.MOAIntroAction;
import com.quaralia.mobileoa.action.MOALoginAction;
import com.quaralia.mobileoa.task.MOACheckLoginTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mobileoa.widget.SecretDialog;
import com.quaralia.mqtt.EpointMqttController;
import com.quaralia.njjh.login.OwnerLoginTask;
import com.quaralia.njjh.myproject.NJJH_MyProjectListActivity;
import com.google.gson.JsonObject;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MOALoginActivity extends MOABaseActivity {

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, and the intro activity opens on top while this screen
        // keeps building underneath.
        loadIntroPage();

        imageLoader = ImageLoader.getInstance();

        getNbBar().hide();
        setLayout(R.layout.moa_login);

        displaySetIcon();

        // A user GUID stored under this key. When it is empty, displayPhoto returns without
        // loading anything and the head image keeps its layout default.
        String userGuid = FrmDBService.getConfigValue("MOAConfigKeys_LoginPageUserGuid");

        displayPhoto(userGuid);

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Looks up the GUID for the trimmed login id each time the password field gains
                // focus, so typing a different id changes the photo. An empty lookup result leaves
                // the current photo in place.
                if (hasFocus) {
                    MOAContactAction action = new MOAContactAction(MOALoginActivity.this);
                    String userGuid = action.getUserGuidByLoginId(etLoginId.getText().toString().trim());
                    displayPhoto(userGuid);
                }
            }
        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action triggers login. Returning false leaves the editor's default
                // handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                }
                return false;
            }
        });

        String agree = FrmDBService.getConfigValue("secretagree");
        // The secrecy dialog appears whenever the stored value is anything other than "1".
        if (!agree.equals("1")) {

            showSecret();
        }
    }

    public void showSecret() {
        SecretDialog dialog = new SecretDialog(this);
        dialog.show();
    }

    public void displaySetIcon() {
        if (MOABaseInfo.isDisplaySetConfigIcon()) {
            ivSetPlatform.setVisibility(View.VISIBLE);
        } else {
            ivSetPlatform.setVisibility(View.GONE);
        }
    }

    public void loadIntroPage() {
        // setOpend runs right after opening the intro, so later launches skip it.
        if (MOAIntroAction.isFirstOpenApp()) {
            MOAIntroAction.openIntroPage(getActivity());
            MOAIntroAction.setOpend();
        }
    }

    public void displayPhoto(String userGuid) {
        if (TextUtils.isEmpty(userGuid)) {
            return;
        }

        String photoPath = MOACommonAction.getRealPhotoUrl(userGuid);
        imageLoader.displayImage(photoPath, headImageView, MOACommonAction.getImageLoaderOptions());
    }

    @OnClick(R.id.btLogin)
    public void login() {
        // Both fields must be non-empty, and only then does the loading indicator appear.
        if (TextUtils.isEmpty(etLoginId.getText()) || TextUtils.isEmpty(etPassword.getText())) {
            EpointToast.showShort(getContext(), "请输入用户名和密码");
            return;
        }
        // Both login paths share these resets, which run before loading is shown and before either
        // task starts.
        EpointMqttController.setNull();
        IMDBOpenHelper.cleanInstance();
        showLoading();
        // The checkbox selects owner login, which goes to the project list instead of the main
        // screen.
        if (cbOwner.isChecked()) {
            OwnerCheckLogin();
        } else {
            checkLogin();
        }

    }

    /**
     * 平台设置
     */
    @OnClick(R.id.ivSetPlatform)
    public void go2platformSet() {
        Intent intent = new Intent(this, MOASetPlatform.class);
        startActivity(intent);
    }

    void checkLogin() {
        MOACheckLoginTask loginTask = new MOACheckLoginTask();
        // The login id is trimmed and the password is sent as typed. LoginRefresh passes the same
        // pair to setUserInfo.
        loginTask.loginId = etLoginId.getText().toString().trim();
        loginTask.psw = etPassword.getText().toString();
        loginTask.refreshHandler = new LoginRefresh();
        loginTask.start();
    }

    /**
     * 业主登录
     */
    void OwnerCheckLogin() {
        OwnerLoginTask loginTask = new OwnerLoginTask();
        // The owner path sends the password field's text as Mobile and the untrimmed login id as
        // UserName.
        loginTask.Mobile = etPassword.getText().toString();
        loginTask.UserName = etLoginId.getText().toString();
        loginTask.refreshHandler = new BaseRequestor.RefreshHandler() {
            @Override
            public void refresh(final Object o) {
                hideLoading();
                // Only the success operation is passed, so this path gives FrmTaskDealFlow no
                // network or server error handlers, unlike LoginRefresh.
                new FrmTaskDealFlow(MOALoginActivity.this, (JsonObject) o, new FrmTaskDealFlow.BusinessOperation() {
                    @Override
                    public void deal() {
                        // Marks the session as an owner session, and LoginRefresh writes "0" for
                        // the standard path.
                        FrmDBService.setConfigValue("isowner", "1");
                        // The project page URL comes from the URL member of the response's
                        // UserArea object and is passed to the list screen as PAGE_URL.
                        String pageurl = ((JsonObject) o).get("UserArea").getAsJsonObject().get("URL").getAsString();
                        Intent intent = new Intent(getContext(), NJJH_MyProjectListActivity.class);
                        intent.putExtra("PAGE_TITLE", "我的项目");
                        intent.putExtra("PAGE_URL", pageurl);
                        startActivity(intent);
                        finish();
                    }
                }, null, null, null).dealFlow();
            }
        };
        loginTask.start();
    }

    /**
     * This field and the four below are filled by MOALoginActivity$$ViewInjector when the layout
     * is set.
     */
    @InjectView(R.id.etLoginId)
    EditText etLoginId;

    @InjectView(R.id.etPsw)
    EditText etPassword;

    @InjectView(R.id.headImageView)
    RoundedImageView headImageView;

    @InjectView(R.id.ivSetPlatform)
    ImageView ivSetPlatform;

    @InjectView(R.id.cb_owner)
    CheckBox cbOwner;

    /**
     * Refresh handler for MOACheckLoginTask. The success operation stores the user and opens the
     * main screen, and the error operations show a toast.
     */
    class LoginRefresh implements BaseRequestor.RefreshHandler {
        @Override
        public void refresh(final Object obj) {
            hideLoading();
            // The flag is written before dealFlow decides the outcome, so it is "0" after any
            // standard attempt that reaches this handler.
            FrmDBService.setConfigValue("isowner", "0");
            new FrmTaskDealFlow(getBaseActivity(), (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    // Stores the returned user info together with the same trimmed id and raw
                    // password that checkLogin sent.
                    MOALoginAction.setUserInfo(obj, etLoginId.getText().toString().trim(), etPassword.getText().toString());
                    Intent intent = new Intent(getContext(), MOAMainActivity.class);
                    startActivity(intent);
                    finish();
                    // Clears the stored lock pattern, which MOAInitActivity checks at launch
                    // before showing the pattern screen.
                    FrmLockPatternAction.cleanLockPattern();
                    // The server time request runs only when needWXX returns zero or more.
                    if (MOABaseInfo.needWXX() >= 0) {
                        GetServerTimeTask.getServerTime();
                    }
                    IMChatAction.cancelNotify(null, null, getContext());
                }
            }, null, new FrmTaskDealFlow.NetErrorOperation() {
                @Override
                public void deal() {
                    EpointToast.showShort(getContext(), "网络请求超时");
                }
            }, new FrmTaskDealFlow.ServerErrorOperation() {
                @Override
                public void deal() {
                    EpointToast.showShort(getContext(), "服务器请求失败");
                }
            }).dealFlow();
        }
    }
}
