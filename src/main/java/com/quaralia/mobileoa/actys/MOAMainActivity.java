/*
 * Runs the main screen: a drawer layout whose left menu fragment is added at creation, with the
 * right drawer locked closed. On creation it starts a login check and uploads error logs. When
 * MOABaseInfo.needWXX() returns a non-negative tab index, it also registers for chat messages and
 * sets APP_STATE to 1. If contacts have not been synced, it starts a sync and animates a circular
 * progress bar through a self-rescheduling handler that reads the percent set by a broadcast
 * receiver; otherwise it starts the MQTT service at once. Incoming chat messages are forwarded to
 * the chat tab fragment, and the tab's unread badge is updated.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmExceptionAction;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointDialog;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.action.UIReceiveAction;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.frgs.IMChatFragment;
import com.quaralia.mobileoa.frgs.MOALeftMenuFragment;
import com.quaralia.mobileoa.task.MOACheckLoginTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mobileoa.widget.SecretDialog;
import com.google.gson.JsonObject;

public class MOAMainActivity extends MOABaseActivity implements UIReceiveAction {
    /**
     * Registered for chat messages only when needWXX() is non-negative; otherwise onCreate sets it
     * to null.
     */
    private UIDataReceiver dataReceiver = new UIDataReceiver();
    @InjectView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;
    @InjectView(R.id.circleProgressbarLayout)
    LinearLayout circleProgressbarLayout;
    @InjectView(R.id.circleProgressbar)
    CircleProgressbar circleProgressbar;
    BroadcastReceiver synPercentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The float extra is scaled to a whole percent by truncation, so 0.456 becomes 45. The
            // handler polls the stored value rather than being told of changes.
            float percent = (intent.getFloatExtra("Percent", 0));
            synPercent = (int) (percent * 100);

            Log.i("moa_debug", "synPercent=" + synPercent);
        }
    };
    private int synPercent;
    /**
     * Each tick carries the percent shown so far in msg.obj, starting at 0. The value advances by
     * one only while it trails synPercent, so the bar never runs ahead of the real sync.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int per = (int) msg.obj;
            if (per < 100) {

                // A new Message is built for each tick because the one being handled belongs to
                // the queue during dispatch.
                Message msg2 = new Message();
                msg2.what = 0;
                msg2.obj = per;
                // With synPercent at 40, per climbs from 0 to 40, one step every 30 ms, and then
                // holds until the next broadcast raises synPercent. The bar is set before the
                // increment, so the last value it shows is 99.
                if (synPercent > per) {
                    circleProgressbar.setPercent(per);
                    per++;
                    msg2.obj = per;
                }

                // Rescheduled on every tick, including when per did not advance. The loop
                // therefore keeps polling until per reaches 100.
                handler.sendMessageDelayed(msg2, 30);
            } else {
                // per reaches 100 only after synPercent exceeds 99. The bar is then hidden, a
                // success toast appears and the MQTT service starts.
                circleProgressbar.setVisibility(View.GONE);
                circleProgressbarLayout.setVisibility(View.GONE);
                EpointToast.showShort(getActivity(), "同步成功");
                FrmMqttService.startMqttService(getContext());
            }
        }
    };
    /**
     * Static reference to the live instance, assigned in onCreate.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setLayout(R.layout.frm_maincontentlayout);
        getNbBar().hide();
        // 设置为禁止响应右侧的滑动事件
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.id_left_menu, new MOALeftMenuFragment());
        fragmentTransaction.commit();
        circleProgressbar.setNormalBorderColor(Color.LTGRAY);
        circleProgressbar.setFinishedBorderColor(Color.WHITE);
        // The action string must match the one the sync sender broadcasts, or the bar never
        // advances.
        IntentFilter synFilter = new IntentFilter("BroadCast_SynPercent_Action");
        registerReceiver(synPercentReceiver, synFilter);
        // Hidden by default and shown only below when contact data still needs syncing.
        circleProgressbar.setVisibility(View.GONE);
        circleProgressbarLayout.setVisibility(View.GONE);
        MOAContactAction contactAction = new MOAContactAction(this);
        checkLogin();
        // 上传异常错误日志
        FrmExceptionAction.uploadErrorLog();
        // needWXX() doubles as a flag and as the chat tab index; a negative value disables all
        // chat wiring here, in onResume, in onDestroy and in receiveMessageAction.
        if(MOABaseInfo.needWXX()>=0){
            IMChatAction.registReceiveChatMsg(dataReceiver, getContext());
            FrmDBService.setConfigValue("APP_STATE","1");
        }
        else{
        	dataReceiver = null;
        }
        if (!contactAction.hasSynData()) {
            circleProgressbar.setVisibility(View.VISIBLE);
            circleProgressbarLayout.setVisibility(View.VISIBLE);
            contactAction.synData();

            // Starts the progress loop at 0. The handler ignores what and reads only obj.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = 0;
            handler.sendMessage(msg);

        } else {
            FrmMqttService.startMqttService(getContext());
        }
        // The dialog is shown on every creation until the config value secretagree equals "1".
        if(FrmDBService.getConfigValue("secretagree").equals("1")){
            
        }
        else{
            showSecret();
        }
    }
    public void showSecret(){
        SecretDialog dialog = new SecretDialog(this);
        dialog.show();
    }
    /**
     * The task's result goes through FrmTaskDealFlow. Only a business error has an effect: a
     * dialog whose confirm button quits to the user page. Success, network-error and server-error
     * callbacks do nothing.
     */
    private void checkLogin() {
        @SuppressWarnings("rawtypes")
        MOACheckLoginTask task = new MOACheckLoginTask();
        task.refreshHandler = new BaseRequestor.RefreshHandler() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void refresh(Object data) {
                new FrmTaskDealFlow(getBaseActivity(), (JsonObject) data, new FrmTaskDealFlow.BusinessOperation() {

                    @Override
                    public void deal() {

                    }
                }, new FrmTaskDealFlow.BusinessErrorOperation() {

                    @Override
                    public void deal(String errorMsg) {
                        EpointDialog dialog = new EpointDialog(getActivity());
                        dialog.setTitle("提示");
                        dialog.setConfirmButton("确定", new EpointDialog.ButtonClickListener() {

                            @Override
                            public void onClick(Button btn) {
                                MOACommonAction.quitUserPage(getActivity());
                            }
                        });
                        dialog.setMessage(errorMsg);
                        dialog.show();
                    }
                }, new FrmTaskDealFlow.NetErrorOperation() {

                    @Override
                    public void deal() {

                    }
                }, new FrmTaskDealFlow.ServerErrorOperation() {

                    @Override
                    public void deal() {

                    }
                }).dealFlow();
            }
        };

        task.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate. Clearing the handler's queue stops the 30 ms
        // progress loop.
        unregisterReceiver(synPercentReceiver);
        handler.removeCallbacksAndMessages(null);
        if(MOABaseInfo.needWXX()>=0){
            FrmDBService.setConfigValue("APP_STATE", "0");
            IMChatAction.unregistReceiveChatMsg(dataReceiver, getContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the chat tab's unread badge each time the activity returns to the foreground.
        int idx = MOABaseInfo.needWXX();
        if(idx>=0){
            FrmMainTabbarFragment.mainTabbarFragment.changeTips(idx, ""+ImDBFrameUtil.getUnReadCount());
        }
    }

    public void displayLeftMenu() {
        // changeLeftBg has an empty body, so only the drawer opening has an effect.
        changeLeftBg();
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }


    public void hideLeftMenu() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void changeLeftBg() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns false for every key, including back after ExitApp has run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitApp();
        }
        return false;
    }

    public void ExitApp() {
        // exitTime starts at 0, so the first press always shows the toast. A second press within
        // 2000 ms, for example 1500 ms later, calls finish.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            EpointToast.showShort(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private long exitTime = 0;

    @Override
    public void receiveMessageAction(Context context, Intent intent) {
        // Flag "03" reports a dissolved group and "04" a removal; any other flag shows no toast
        // but still updates the chat tab below.
        String actionflag = intent.getStringExtra("NOTIFI_REFLAG");
        String groupName = intent.getStringExtra("groupname");

        if ("03".equals(actionflag)) {
            EpointToast.showShort(getApplicationContext(), "群组" + groupName + "已被解散");
        }
        else if ("04".equals(actionflag)) {
            EpointToast.showShort(getApplicationContext(), "您已被移除群组" + groupName);
        }
        int idx = MOABaseInfo.needWXX();
        if(idx>=0){
            ((IMChatFragment)FrmMainTabbarFragment.tabModels[idx].fragment).receiveMessageAction(intent.getStringExtra("MQTTSTATE"));
            FrmMainTabbarFragment.mainTabbarFragment.changeTips(idx, ""+ImDBFrameUtil.getUnReadCount());
        }
    }

    
}
