/*
 * Builds the "应用" tab: a grid of app icons taken from MOAMainPageAction's configured list, which
 * opens the matching screen when an icon is tapped. The screen first shows the stored list, then
 * starts MOALoadAppConfigTask with id 1. When refresh receives that id with true, it swaps in a
 * newly read list. onResume rebuilds the navigation bar and creates a new MOANotificationAction,
 * whose results come back through refresh under codes 196608 and 196609. The notification
 * callbacks use that action object, so they rely on onResume having run first.
 */
package com.quaralia.mobileoa.frgs;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.net.EpointDownloader;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAMainPageAction;
import com.quaralia.mobileoa.action.MOANotificationAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOAScheduleEditActivity;
import com.quaralia.mobileoa.adapter.MOAIconAdapter;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.task.MOALoadAppConfigTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用
 */
public class FrmMainAppFragment extends MOABaseFragment implements BaseTask.BaseTaskCallBack, AdapterView.OnItemClickListener {
    private MOAIconAdapter adapter;
    private GridView gv;
    private ImageLoader imageLoader;
    private boolean firstEnter;

    private MOANotificationAction notificationAction;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = ImageLoader.getInstance();

        // The adapter holds the stored list from the start, so the grid has content before the
        // load task reports back.
        adapter = new MOAIconAdapter(MOAMainPageAction.getMainPageAppConfigList(), getContext());

        setLayout(R.layout.frm_mainlayout);

        // The task is started before the grid is bound, which works because refresh(1, …) only
        // touches the adapter and never gv.
        loadAppConfig();

        gv = (GridView) findViewById(R.id.gv);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);

        // needWXX gives a tab index, or a negative value when there is nothing to show. For 0 or
        // above, that tab's badge gets the chat unread count as text, e.g. 5 becomes "5".
        int position = MOABaseInfo.needWXX();

        if (position >= 0) {
            // This goes through the static instance kept by FrmMainTabbarFragment, so that
            // fragment's onCreateView must already have run.
            FrmMainTabbarFragment.mainTabbarFragment.changeTips(position, "" + ImDBFrameUtil.getUnReadCount());
        }
    }

    public void loadAppConfig() {
        // The id 1 given here is the "what" that refresh tests for to reload the grid.
        MOALoadAppConfigTask loadAppConfigTask = new MOALoadAppConfigTask(1, this);
        loadAppConfigTask.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            MOAAppConfigModel model = adapter.list.get(position);

            if (model.type.equals("1") || model.type.equals("2")) { // 系统内置模块

                // A blank class name makes the tap do nothing, rather than letting Class.forName
                // fail.
                if (model.className.trim().length() == 0)
                    return;

                Intent intent = new Intent();
                // params is a JSON object whose members become string extras. For example,
                // {"id":7} adds the extra "id" = "7", because each value goes through toString.
                if (!TextUtils.isEmpty(model.params)) {
                    JSONObject jsonObject = new JSONObject(model.params);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.get(key).toString();
                        System.out.println(key);
                        System.out.println(value);
                        intent.putExtra(key, value);
                    }
                }

                // The class is loaded by reflection from the configured name; a
                // ClassNotFoundException falls to the outer catch.
                Class cls = Class.forName(model.className);
                intent.setClass(getActivity(), cls);
                // "viewtitle" is put after the params loop, so it replaces any "viewtitle" key
                // that came from params.
                intent.putExtra("viewtitle", model.moduleName);
                getActivity().startActivity(intent);
            } else if (model.type.equals("3")) { // 第三方模块
                if (PhoneUtil.ExistAppInSystem(getActivity(), model.packageName)) { // 如果已安装
                    ComponentName cn = new ComponentName(model.packageName, model.className);
                    Intent intent = new Intent();
                    intent.setComponent(cn);
                    // The component belongs to another package, so it is started with a new-task
                    // flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                } else { // 如果未安装
                    // The file name for the download under apps/ is model.appUrl, while the
                    // address to download from comes from the params key "AppStoreUrl".
                    final String appName = model.appUrl;
                    Map<String, String> params = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(model.params)) {
                        JSONObject jsonObject = new JSONObject(model.params);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = jsonObject.get(key).toString();
                            System.out.println(key);
                            System.out.println(value);
                            params.put(key, value);
                        }
                    }

                    final String appUrl = params.get("AppStoreUrl");

                    // Both paths are made canonical before comparing. For example, with storage
                    // "/s", a name of "../x.apk" resolves to "/s/x.apk", which does not start with
                    // "/s/apps/". In that case the tap returns without showing the dialog.
                    if (!isInsideFolder(new File(AppUtil.getStoragePath() + "/apps/"),
                            new File(AppUtil.getStoragePath() + "/apps/" + appName))) {
                        return;
                    }

                    // The download only starts when the user confirms. There is no handler for the
                    // negative button.
                    DialogUtil.showDialog(getActivity(), "下载应用", "是否下载" + appName + "?", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("devtag", "appUrl=" + appUrl);
                            EpointDownloader downLoader = new EpointDownloader(getActivity(),
                                    appUrl,
                                    AppUtil.getStoragePath() + "/apps/" + appName);
                            downLoader.start();

                        }
                    }, null);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A trailing separator is added to the folder path, so a sibling such as "/s/apps2/a" does not
     * match "/s/apps/". Any IOException while resolving the paths counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onNBBack() {
        // The left menu only opens when the host is MOAMainActivity; under any other activity,
        // nothing happens.
        if (getActivity() instanceof MOAMainActivity)
            ((MOAMainActivity) getActivity()).displayLeftMenu();
    }

    @Override
    public void onNBRight() {
        // The popup is built on the first tap and kept, so later taps only toggle it open or
        // closed.
        if (popupWindow == null) {
            String[] strings = new String[]{"写邮件", "创建日程"};
            int[] ints = new int[]{R.drawable.moa_email_add_btn,
                    R.drawable.moa_add_schedule_btn};
            popupWindow = new EpointGridPopView(getActivity(), getNbBar().nbRight, strings, ints, new IconClickListener() {
                @Override
                public void iconClick(int position) {
                    Intent intent = new Intent();
                    // The positions follow the order of the strings and ints arrays: 0 is mail and
                    // 1 is schedule.
                    switch (position) {
                        case 0: // 写邮件
                            intent.setClass(getContext(), MOAMailEditActivity.class);
                            intent.putExtra("viewtitle", "写邮件");
                            startActivity(intent);
                            break;
                        case 1: // 创建日程
                            intent.setClass(getContext(), MOAScheduleEditActivity.class);
                            intent.putExtra("viewtitle", "添加日程");
                            startActivity(intent);
                            break;
                    }
                }
            });
            popupWindow.setNumColumns(2);
        }
        popupWindow.showOrDismiss();
    }

    @Override
    public void refresh(int what, Object object) {
        // Code 1 is the app-config task started by loadAppConfig. The object must be a Boolean,
        // and only true reloads the list.
        if (what == 1) {
            if ((boolean) object) {
                adapter.list = MOAMainPageAction.getMainPageAppConfigList();
                adapter.notifyDataSetChanged();
            }
        } else if (what == 196608) {
            // FrmTaskDealFlow is given a business step, null, a network-error step and a
            // server-error step, and dealFlow picks which one to run. Here the business step
            // stores the user info and redraws the grid.
            new FrmTaskDealFlow((BaseActivity) getActivity(), (JsonObject) object, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    JsonObject jsonObject = (JsonObject) object;
                    notificationAction.setUserInfo(jsonObject);
                    adapter.notifyDataSetChanged();
                }
            }, null, new FrmTaskDealFlow.NetErrorOperation() {
                @Override
                public void deal() {
                    ToastUtil.toastShort(getContext(), "网络请求超时");
                }
            }, new FrmTaskDealFlow.ServerErrorOperation() {
                @Override
                public void deal() {
                    ToastUtil.toastShort(getContext(), "服务器请求失败");
                }
            }).dealFlow();
        } else if (what == 196609) {
            // Same flow as above, but the business step only updates the system-alert count, with
            // no grid redraw.
            new FrmTaskDealFlow((BaseActivity) getActivity(), (JsonObject) object, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    JsonObject jsonObject = (JsonObject) object;
                    notificationAction.setSysAlertMessageNum(jsonObject);
                }
            }, null, new FrmTaskDealFlow.NetErrorOperation() {
                @Override
                public void deal() {
                    ToastUtil.toastShort(getContext(), "网络请求超时");
                }
            }, new FrmTaskDealFlow.ServerErrorOperation() {
                @Override
                public void deal() {
                    ToastUtil.toastShort(getContext(), "服务器请求失败");
                }
            }).dealFlow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getNbBar().setNBTitle(getString(R.string.app_name));
        getNbBar().setNbBackImage(R.drawable.frm_nav_drawer);
        // The back button is hidden, and the user photo placed in navLeftCustom below takes over
        // its role through onNBBack.
        getNbBar().nbBack.setVisibility(View.GONE);
        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.VISIBLE);

        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.frm_nav_photo, null);
        final RoundedImageView icoPhoto = (RoundedImageView) frameLayout.findViewById(R.id.icoPhoto);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNBBack();
            }
        });
        imageLoader.displayImage(MOACommonAction.getCurrentUserPhotoUrl(), icoPhoto, MOACommonAction.getImageLoaderOptions());
        // Old views are cleared first, because this runs on every resume and would otherwise stack
        // another photo each time.
        getNbBar().navLeftCustom.removeAllViews();
        getNbBar().navLeftCustom.addView(frameLayout);
        getNbBar().navLeftCustom.setVisibility(View.VISIBLE);

        // firstEnter is false only on the first resume, which skips a reload since
        // onActivityCreated just filled the adapter. Every later resume rereads the list.
        if (firstEnter) {
            adapter.list = MOAMainPageAction.getMainPageAppConfigList();
            adapter.notifyDataSetChanged();
        }
        firstEnter = true;

        // A new action is made on each resume, replacing the one the refresh callbacks use;
        // getUserInfo then reports back as a refresh result.
        notificationAction = new MOANotificationAction(this);
        notificationAction.getUserInfo();
    }
}
