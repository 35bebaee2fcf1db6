/*
 * Shows the settings list built by MOASettingAction, a logout button labelled with the lower-cased
 * login id, and a circular progress overlay for data sync. A broadcast receiver stores the sync
 * progress reported by "BroadCast_SynPercent_Action" intents in synPercent. synDataAndShowWaitUI
 * starts the sync and seeds a handler loop that re-posts itself every 30 ms, stepping the shown
 * progress toward synPercent. When that progress reaches 100, the loop hides the overlay, shows a
 * toast and refreshes item 3's tips from the stored sync time. onDestroy unregisters the receiver
 * and drops pending handler messages.
 */
package com.quaralia.mobileoa.actys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.action.MOASettingAction;
import com.quaralia.mobileoa.model.SetItem;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 设置界面
 */
public class MOASettingActivity extends MOABaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    @InjectView(R.id.circleProgressbar)
    CircleProgressbar circleProgressbar;
    @InjectView(R.id.circleProgressbarLayout)
    LinearLayout circleProgressbarLayout;
    ListView setListView;
    Button quitButton;
    List<SetItem> itemList;
    /**
     * Written on the main thread by the receiver and read by the handler loop; both run there, so
     * no locking is used.
     */
    private int synPercent;
    MOAContactAction synAction;

    BroadcastReceiver synPercentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is a fraction scaled to a whole percent and truncated, e.g. 0.456 becomes
            // 45; a missing extra gives 0.
            float percent = intent.getFloatExtra("Percent", 0);
            synPercent = (int) (percent * 100);
            Log.i("tracy", "synPercent=" + synPercent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNbBar().setNBTitle("设置");
        setLayout(R.layout.moa_setting);
        setListView = (ListView) findViewById(R.id.setListView);
        setListView.setOnItemClickListener(this);
        MOASettingAction action = new MOASettingAction(this);
        itemList = action.initSetItem();
        setListView.setAdapter(new SetListAdapter());

        quitButton = (Button) findViewById(R.id.quitButton);
        quitButton.setText("退出当前账号(" + MOABaseInfo.getUserLoginId().toLowerCase() + ")");
        quitButton.setOnClickListener(this);

        circleProgressbar.setNormalBorderColor(Color.LTGRAY);
        circleProgressbar.setFinishedBorderColor(Color.WHITE);

        IntentFilter filter = new IntentFilter("BroadCast_SynPercent_Action");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(synPercentReceiver, filter);

        // The overlay stays hidden until synDataAndShowWaitUI makes it visible.
        circleProgressbar.setVisibility(View.GONE);
        circleProgressbarLayout.setVisibility(View.GONE);

        synAction = new MOAContactAction(this);
    }

    /**
     * Needs onCreate to have run, since it uses synAction and the injected progress views.
     */
    public void synDataAndShowWaitUI() {
        circleProgressbar.setVisibility(View.VISIBLE);
        circleProgressbarLayout.setVisibility(View.VISIBLE);
        // The progress of an earlier sync must not count for this one.
        synPercent = 0;

        synAction.synData();

        // 30ms间隔，进度条向已同步进度接近
        Message msg = new Message();
        msg.what = 0;
        // handleMessage casts obj to Integer, so this must be a boxed int; 0 starts the animation
        // from empty.
        msg.obj = 0;
        handler.sendMessage(msg);
    }

    /**
     * 更新缓存所占空间大小
     */
    public void updateCache() {
        // The value from getDirSize is multiplied by 1024 before formatting, e.g. 2048 becomes
        // 2,097,152.
        long cacheSize = (long) IOHelp.getDirSize(ImageLoader.getInstance().getDiskCache().getDirectory()) * 1024L;
        // Index 4 is a fixed position in the list from initSetItem, so that list must hold at
        // least five items.
        itemList.get(4).tips = MOANetDiskAction.FormetFileSize(cacheSize);
        SetListAdapter adapter = (SetListAdapter) setListView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the quit button is registered with this listener.
        if (v == quitButton) {
            quitLogin();
        }
    }

    void quitLogin() {
        MOACommonAction.quitUserPage(getActivity());
    }

    /**
     * Reads itemList directly; getItemId always returns 0.
     */
    class SetListAdapter extends BaseAdapter {
        public SetListAdapter() {

        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then reused through the tagged ViewHolder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_setlist_adapter, null);
                holder.titleItem = (TextView) convertView.findViewById(R.id.titleItem);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
                holder.tipsItem = (TextView) convertView.findViewById(R.id.tipsItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SetItem item = itemList.get(position);
            holder.titleItem.setText(item.title);
            holder.tipsItem.setText(item.tips);
            return convertView;
        }

    }

    public class ViewHolder {
        public TextView titleItem;
        public TextView tipsItem;
        public ImageView ivArrow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SetItem item = itemList.get(position);
        // Each SetItem carries its own action; its listener must be non-null or the tap throws.
        item.listener.click();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj carries the progress value that is currently displayed.
            int currentProgress = (Integer) msg.obj;

            if (currentProgress < 100) {
                // 若小于100，30ms后向synPercent靠近，再实时获取synPercent
                Message newMsg = new Message();
                newMsg.what = 0;
                newMsg.obj = currentProgress;

                // The loop advances only while synPercent is ahead; otherwise it re-posts the same
                // value and polls again in 30 ms. For example, with synPercent 3 it shows 0, 1 and
                // 2, then waits at 3. Reaching 100 needs a reported fraction of 1.0.
                if (synPercent > currentProgress) {
                    circleProgressbar.setPercent(currentProgress);
                    currentProgress++;
                    newMsg.obj = currentProgress;
                }
                handler.sendMessageDelayed(newMsg, 30);
            } else {
                // 进度=100，同步结束
                circleProgressbar.setVisibility(View.GONE);
                circleProgressbarLayout.setVisibility(View.GONE);
                ToastUtil.toastShort(getActivity(), "同步成功");

                // Item 3 holds the last sync time, read back from the config store once the loop
                // ends.
                if (setListView != null && setListView.getAdapter() != null) {
                    SetItem item = (SetItem) setListView.getAdapter().getItem(3);
                    // 同步时间
                    item.tips = FrmDBService.getConfigValue("Key_Syn_Time");

                    SetListAdapter adapter = (SetListAdapter) setListView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(synPercentReceiver);
        // Removing all messages stops the 30 ms loop, so it does not touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
