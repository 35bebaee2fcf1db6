/*
 * Entry screen that decides where the app goes at launch. On API levels below 14 it only shows an
 * exit dialog. If a lock pattern is stored and a user is logged in, it opens the pattern
 * comparison screen with request code 1002, and onActivityResult continues from there. Otherwise
 * it posts routeTask to run intentPage after two seconds, and onStop and onRestart cancel and
 * repost that task while it is still pending. intentPage requests the permission set until every
 * entry is granted, then creates folders and opens either the main or the login screen before
 * finishing.
 */
package com.quaralia.mobileoa.actys;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FileConfig;
import com.quaralia.frame.action.FrmLockPatternAction;
import com.quaralia.frame.core.utils.PermissionUtil;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOACommonAction;

import bratania.android.lockpattern.LockPatternActivity;

public class MOAInitActivity extends MOABaseActivity {

    /**
     * Request code that lets onRequestPermissionsResult recognise the request made in intentPage
     * and resume routing.
     */
    private static final int REQUEST_PERMISSION_CODE = 1011;
    private final Handler handler = new Handler();
    /**
     * Set only on the delayed-routing branch of onCreate, so it stays null after the API-level
     * dialog or the lock-pattern branch.
     */
    private Runnable routeTask;
    /**
     * True from posting until routeTask starts running, which tells onRestart whether the route
     * still has to happen.
     */
    private boolean routePending;
    /**
     * Every entry must be granted before intentPage leaves this screen, and the storage entries
     * come before FileConfig.initFolders.
     */
    private static final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest
            .permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission
            .CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission
            .WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNbBar().hide();
        setLayout(R.layout.moa_init);
        // The return after showing the dialog keeps the pattern check and the routing from
        // starting, so the only way out is the exit button.
        if (Build.VERSION.SDK_INT < 14) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("当前系统不支持移动办公要求最低版本");
            builder.setTitle("兼容性提示");
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
            return;
        }
        // The pattern check applies only when both conditions hold, and its result comes back
        // through onActivityResult with request code 1002.
        if (FrmLockPatternAction.hasSetLockPattern() && MOACommonAction.isLogin()) {
            // 操作手势密码
            Intent in = LockPatternActivity.newIntentToComparePattern(getContext(), FrmLockPatternAction.getLockPattern().toCharArray());
            startActivityForResult(in, 1002);
        } else {
            routeTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared before routing so that a later onRestart does not post the task a
                    // second time.
                    routePending = false;
                    intentPage();
                }
            };
            routePending = true;
            // Delay of 2000 ms before routing.
            handler.postDelayed(routeTask, 2000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the callback keeps routing from happening while the screen is stopped, and
        // routePending stays true so the route is not lost.
        if (routeTask != null) {
            handler.removeCallbacks(routeTask);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For example, if the user leaves one second after launch, onStop removes the task, and on
        // return the full 2000 ms delay starts again.
        if (routePending && routeTask != null) {
            handler.postDelayed(routeTask, 2000);
        }
    }

    void intentPage() {
        // When any permission is missing it only requests them, and onRequestPermissionsResult
        // calls back into this method to re-check.
        if (!PermissionUtil.checkPermissionAllGranted(this, permissions)) {
            PermissionUtil.startRequestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
        } else {
            // Runs only after every permission is granted, so folder creation happens with storage
            // access in place.
            FileConfig.initFolders();
            if (MOACommonAction.isLogin()) {
                startActivity(new Intent(getActivity(), MOAMainActivity.class));
            } else {
                startActivity(new Intent(getActivity(), MOALoginActivity.class));
            }
            // Finishing keeps the back key from returning to this screen.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not read here because intentPage re-checks every permission
        // itself.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            intentPage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result acts only for the pattern request 1002, and routing then goes
        // through the permission check as on the other branch.
        if (resultCode == RESULT_OK) {
            // 验证成功
            if (requestCode == 1002) {
                intentPage();
            }
        } else if (resultCode == 2) {
            // 验证失败
            ToastUtil.toastShort(this.getContext(), "手势密码验证失败");
            // Closes the app at this screen without routing anywhere.
            finish();
        } else if (resultCode == RESULT_CANCELED) {
            // 点击返回
            MOACommonAction.quitUserPage(getActivity());
        }
    }

    /**
     * Filled by MOAInitActivity$$ViewInjector. Nothing else in this class reads it.
     */
    @InjectView(R.id.ivBg)
    ImageView ivBg;
}
