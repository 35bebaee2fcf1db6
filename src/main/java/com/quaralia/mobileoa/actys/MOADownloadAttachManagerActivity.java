/*
 * Shows downloaded attachments in two tabs: a fixed list of source categories that opens a
 * per-type list screen, and a list of download records with progress, pause/continue and delete.
 * initData loads the records and seeds per-download progress text from file sizes on disk. The
 * activity registers itself as the download manager's listener; its callbacks update the progress
 * maps and post messages to handler, which reloads the list, switches tabs, shows error toasts or
 * opens a finished file. The isFinish flag records which tab is showing, and it decides what item
 * clicks do and whether a tab animation runs.
 */
package com.quaralia.mobileoa.actys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.download.FrmDownLoadListener;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.io.FileOpenUtil;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载的附件窗体
 *
 */
public class MOADownloadAttachManagerActivity extends MOABaseActivity implements FrmDownLoadListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @InjectView(R.id.moa_attach_manager_finish_tab)
    LinearLayout finishTab;
    @InjectView(R.id.moa_attach_manager_download_tab)
    LinearLayout downloadTab;

    @InjectView(R.id.moa_attach_manager_finish_line)
    LinearLayout finishLine;
    @InjectView(R.id.moa_attach_manager_finish_line1)
    LinearLayout finishLine1;

    @InjectView(R.id.moa_attach_manager_listview)
    ListView listView;

    @InjectView(R.id.ll_top)
    LinearLayout llTop;

    /**
     * Category list adapter; it is set on listView whenever isFinish becomes true.
     */
    private AttacthAdapter adapter;

    private MOADownLoadAction downLoadAction;

    /**
     * Download records shared by the download adapter's count and rows, by item clicks and by
     * long-clicks; LIST_REFRESH replaces the whole list, and a long-click removes single entries.
     */
    private ArrayList<FrmDownLoadModel> downLoadModels;

    private AttacthDownloadAdapter downloadAdapter;

    private String titles[] = new String[] { "待办", "邮件", "分类信息", "网络硬盘", "微消息" };
    private int iconRes[] = new int[] { R.drawable.moa_attacth_icon_todo, R.drawable.moa_attacth_icon_mail,
            R.drawable.moa_attacth_icon_classify, R.drawable.moa_attacth_icon_netdisk,
            R.drawable.moa_attacth_icon_other };

    /**
     * Both maps are keyed by DownLoadId: this one holds the percent text, the next one the
     * "downloaded/total" size text. initData seeds them from disk and onPercent overwrites them.
     */
    private HashMap<Long, String> idKeyAndPercentValue = new HashMap<Long, String>();
    private HashMap<Long, String> idKeyAndPercentSizeValue = new HashMap<Long, String>();

    /**
     * Fallback type icon; stays null if its asset cannot be read in initData.
     */
    private Bitmap defaultBtimap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_attach_manager);
        getNbBar().setNBTitle("附件管理");
        finishTab.setOnClickListener(this);
        downloadTab.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // From here on this activity receives the start, progress, pause, error and finish
        // callbacks, and each of them posts to handler.
        FrmDownLoadManager.getInstance(this).setDwonLoadListener(this);
        // Any non-empty "from" extra hides the top tab bar; the same value is forwarded to the
        // list screen in onItemClick.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            llTop.setVisibility(View.GONE);
        }
        initData();
    }

    /**
     * Closes the asset stream even when decoding throws. Throws IOException when the asset cannot
     * be opened, and returns null when BitmapFactory cannot decode the bytes.
     */
    private Bitmap decodeAsset(String path) throws IOException {
        InputStream in = getResources().getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    void initData() {
        // Below zero drops the last category. titles and iconRes must stay the same length because
        // AttacthAdapter indexes both by position, and this must happen before that adapter is
        // shown.
        if (MOABaseInfo.needWXX() < 0) {
            titles = new String[] { "待办", "邮件", "分类信息", "网络硬盘" };
            iconRes = new int[] { R.drawable.moa_attacth_icon_todo, R.drawable.moa_attacth_icon_mail,
                    R.drawable.moa_attacth_icon_classify, R.drawable.moa_attacth_icon_netdisk };
        }
        try {
            defaultBtimap = decodeAsset("imgRes/attachicon/ico_article_large@2x.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Starting on the category tab means the delayed message decides whether an animation
        // runs: AMIN_DOWNLOADING slides the underline because isFinish is still true, while
        // AMIN_DOWNLOAD_FINISH only sets the adapter because startDownloadToFinishAnim returns
        // early.
        isFinish = true;
        adapter = new AttacthAdapter();
        downLoadAction = new MOADownLoadAction(this);
        downLoadModels = downLoadAction.getDownloadList();
        downloadAdapter = new AttacthDownloadAdapter();
        // listView has no adapter until this message is handled 500 ms later.
        if (getIntent().getBooleanExtra("Download", false)) {
            // 如果是下載進來默認在下载列表显示
            handler.sendEmptyMessageDelayed(AMIN_DOWNLOADING, 500);
        } else {
            handler.sendEmptyMessageDelayed(AMIN_DOWNLOAD_FINISH, 500);
        }

        for (FrmDownLoadModel model : downLoadModels) {
            File file = new File(model.LocalPath);
            // An empty size is stored as "0" so the Integer.parseInt below and the size text get a
            // number; a record with no size and a 0-byte local file is seeded from sizes 0 and 0.
            if ("".equals(model.FileSize)) {
                model.FileSize = "0";
            }
            String percentStr = IMChatAction.getFileSize("" + file.length()) + "/"
                    + IMChatAction.getFileSize(model.FileSize);
            Log.i("moa_download", "percentStr=" + percentStr);
            idKeyAndPercentSizeValue.put(model.DownLoadId, percentStr);

            // The file length on disk counts as the downloaded amount, so a partly downloaded
            // record shows its progress before any onPercent callback arrives.
            idKeyAndPercentValue.put(model.DownLoadId,
                    downLoadAction.getPercent((int) file.length(), Integer.parseInt(model.FileSize)));
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab click runs the animation before it flips isFinish, because each animation
        // checks the flag and runs only when the tab really changes; tapping the current tab sets
        // the adapter again without animating.
        if (v == finishTab) {
            listView.setAdapter(adapter);
            startDownloadToFinishAnim();
            isFinish = true;
        } else if (v == downloadTab) {
            listView.setAdapter(downloadAdapter);
            startFinishToDownloadAnim();
            isFinish = false;
        } else if (v instanceof ImageView) {
            long downLoadId = (Long) v.getTag();
            FrmDownLoadModel model = downLoadAction.getDownloadModelById(downLoadId);
            Log.i("moa_download", "onclick pause status=" + model.Status);
            // Status 0 is paused and any other status is continued. The row icon is not changed
            // here; it changes only when a later LIST_REFRESH redraws the row.
            if (model.Status == 0) {
                downLoadAction.pauseDownload(model.DownLoadId);
            } else {
                downLoadAction.contineDownload(downLoadId);
            }
        }
    }

    /**
     * True while the category list is shown and false while the download list is shown; item
     * clicks and long-clicks branch on it.
     */
    private boolean isFinish;

    /**
     * Slides the underline from translation 0 to finishLine1's x position in 300 ms; does nothing
     * if the download tab is already showing.
     */
    void startFinishToDownloadAnim() {
        if (!isFinish) {
            return;
        }
        ObjectAnimator tranAgristAnim = ObjectAnimator.ofFloat(finishLine, "translationX", 0,
                finishLine1.getX() - 0);

        AnimatorSet sAnimatorSet = new AnimatorSet();
        sAnimatorSet.setDuration(300);
        sAnimatorSet.playTogether(tranAgristAnim);
        sAnimatorSet.start();

    }

    /**
     * Slides the underline from its current x back to translation 0 in 300 ms; does nothing if the
     * category tab is already showing.
     */
    void startDownloadToFinishAnim() {
        if (isFinish) {
            return;
        }

        ObjectAnimator tranAgristAnim = ObjectAnimator.ofFloat(finishLine, "translationX", finishLine.getX() - 0, 0);

        AnimatorSet sAnimatorSet = new AnimatorSet();
        sAnimatorSet.setDuration(300);
        sAnimatorSet.playTogether(tranAgristAnim);
        sAnimatorSet.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isFinish) {
            Intent intent = new Intent(this, MOADownloadAttachListActivity.class);
            switch (position) {
                case 0:
                    intent.putExtra("viewtitle", "待办");
                    intent.putExtra("type", "TODO");
                    break;
                case 1:
                    intent.putExtra("viewtitle", "邮件");
                    intent.putExtra("type", "MAIL");
                    break;

                case 2:
                    intent.putExtra("viewtitle", "分类信息");
                    intent.putExtra("type", "CLASSITFY");
                    break;

                case 3:
                    intent.putExtra("viewtitle", "网络硬盘");
                    intent.putExtra("type", "NETDISK");
                    break;

                case 4:
                    intent.putExtra("viewtitle", "微消息");
                    intent.putExtra("type", "IM");
                    break;
            }

            intent.putExtra("from", getIntent().getStringExtra("from"));

            startActivityForResult(intent, 0);
        } else {
            // On the download tab the position indexes downLoadModels, the same list the download
            // adapter counts.
            FrmDownLoadModel model = downLoadModels.get(position);
            if (model.Status == 0) {
                downLoadAction.pauseDownload(model.DownLoadId);
            } else {
                downLoadAction.contineDownload(model.DownLoadId);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // On the download tab this deletes the local file and the stored record, pauses by id,
        // removes the model from the in-memory list and redraws. It returns true on both tabs,
        // which consumes the long-press so no item click follows.
        if (!isFinish) {
            FrmDownLoadModel model = downLoadModels.get(position);
            new File(model.LocalPath).delete();
            downLoadAction.delete(model.DownLoadId);
            downLoadAction.pauseDownload(model.DownLoadId);
            downLoadModels.remove(model);
            downloadAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * One row for each entry in titles, shown with the iconRes drawable at the same index;
     * recycled rows reuse their views through the ViewHodler tag.
     */
    public class AttacthAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHodler hodler = null;
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.moa_netdisk_rootfolder_adapter, null);
                hodler = new ViewHodler();
                hodler.iv = (ImageView) v.findViewById(R.id.iv);
                hodler.tv = (TextView) v.findViewById(R.id.tvName);
                v.setTag(hodler);
            } else {
                hodler = (ViewHodler) v.getTag();
            }

            String title = titles[position];
            hodler.tv.setText(title);
            hodler.iv.setImageResource(iconRes[position]);

            return v;
        }

        class ViewHodler {
            ImageView iv;
            TextView tv;
        }
    }

    /**
     * Rows are backed by downLoadModels; each shows the name, a type icon, the size and percent
     * text from the two maps, and a status button.
     */
    public class AttacthDownloadAdapter extends BaseAdapter {

        public class DownloadViewHodler {
            ImageView fileTypeIcon;
            TextView titleTv;
            TextView sizeTv;
            ImageView statusBtn;
            TextView percentTv;
        }

        @Override
        public int getCount() {
            return downLoadModels.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            DownloadViewHodler hodler = null;
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.moa_download_adapter, null);
                hodler = new DownloadViewHodler();
                hodler.fileTypeIcon = (ImageView) v.findViewById(R.id.moa_download_adapter_filetype_icon);
                hodler.titleTv = (TextView) v.findViewById(R.id.moa_download_adapter_filename);
                hodler.sizeTv = (TextView) v.findViewById(R.id.moa_download_adapter_size);
                hodler.percentTv = (TextView) v.findViewById(R.id.moa_download_adapter_percent);
                hodler.statusBtn = (ImageView) v.findViewById(R.id.moa_download_adapter_status_icon);
                v.setTag(hodler);
            } else {
                hodler = (DownloadViewHodler) v.getTag();
            }
            // A position past the end of the list draws the row as it was.
            if (position >= downLoadModels.size()) {
                return v;
            }
            FrmDownLoadModel model = downLoadModels.get(position);
            // onClick reads this tag to find the model, so a recycled row must have it set again
            // for every position.
            hodler.statusBtn.setTag(model.DownLoadId);
            hodler.statusBtn.setOnClickListener(MOADownloadAttachManagerActivity.this);
            // The icon choice matches onClick, where status 0 pauses and any other status
            // continues.
            if (model.Status == 0) {
                hodler.statusBtn.setImageResource(R.drawable.moa_download_start);
            } else if (model.Status == 3) {
                hodler.statusBtn.setImageResource(R.drawable.moa_download_wait);
            } else {
                hodler.statusBtn.setImageResource(R.drawable.moa_download_stop);
            }

            hodler.titleTv.setText(model.Name);
            // 已下载大小/总大小，已换算好单位
            String valueStr = idKeyAndPercentSizeValue.get(model.DownLoadId);
            // A record with no map entry shows blank size text and a bare "%".
            hodler.sizeTv.setText(valueStr == null ? "" : valueStr);

            String percentTvStr = idKeyAndPercentValue.get(model.DownLoadId);
            hodler.percentTv.setText((percentTvStr == null ? "" : percentTvStr) + "%");
            String suffix = model.Name.substring(model.Name.lastIndexOf(".") + 1);
            try {
                // Decoded from assets each time a row is drawn; a missing asset throws, an
                // undecodable one returns null, and both cases fall back to defaultBtimap.
                Bitmap btimap = decodeAsset("imgRes/attachicon/ico_" + suffix + "_large@2x.png");
                btimap = btimap == null ? defaultBtimap : btimap;
                hodler.fileTypeIcon.setImageBitmap(btimap);
            } catch (IOException e) {
                e.printStackTrace();
                hodler.fileTypeIcon.setImageBitmap(defaultBtimap);
            }

            return v;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the list screen opened from a category row; its chosen localPath goes
        // back to this activity's caller as the "path" extra, and then this screen closes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("localPath");
            Intent intent = new Intent(this, IMChattingActivity.class);
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Message codes for handler: callbacks post these instead of touching views, and the delayed
     * ones set the order of steps after a finish.
     */
    final int LIST_REFRESH = 0;
    final int AMIN_DOWNLOADING = 1;
    final int AMIN_DOWNLOAD_FINISH = 2;
    final int DOWNLOAD_ERROR_TOAST = 3;
    final int OPEN_FILE = 4;
    /**
     * Created as a field with no looper argument, so it is bound to the looper of the thread that
     * constructs the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LIST_REFRESH) {
                // 列表刷新: the list is reloaded here, on the thread that draws it
                downLoadModels = downLoadAction.getDownloadList();
                downloadAdapter.notifyDataSetChanged();
            } else if (msg.what == AMIN_DOWNLOADING) {
                listView.setAdapter(downloadAdapter);
                startFinishToDownloadAnim();
                isFinish = false;
            } else if (msg.what == AMIN_DOWNLOAD_FINISH) {
                listView.setAdapter(adapter);
                startDownloadToFinishAnim();
                isFinish = true;
            } else if (msg.what == DOWNLOAD_ERROR_TOAST) {
                String messageStr = (String) msg.obj;
                ToastUtil.toastShort(getContext(), messageStr);
            } else if (msg.what == OPEN_FILE) {
                // onFinish sends the model in msg.obj; its LocalPath is handed to FileOpenUtil.
                FrmDownLoadModel model = (FrmDownLoadModel) msg.obj;
                FileOpenUtil.doOpenFile(getActivity(), model.LocalPath);
            }
        }
    };

    // 下载回调
    @Override
    public void onFinish(long downloadId, String localPath) {
        // Reloads the list after 300 ms and moves to the category tab at 500 ms. It also opens
        // the list for the type and queues the file to open at 500 ms.
        handler.sendEmptyMessageDelayed(LIST_REFRESH, 300);
        handler.sendEmptyMessageDelayed(AMIN_DOWNLOAD_FINISH, 500);

        // The type picks the list screen's title; any other type, IM included, gets an empty title
        // but still passes its type.
        FrmDownLoadModel model = downLoadAction.getDownloadModelById(downloadId);
        Intent intent = new Intent(this, MOADownloadAttachListActivity.class);
        String viewTitle = "";
        if ("TODO".equals(model.Type)) {
            viewTitle = "待办";
        } else if ("MAIL".equals(model.Type)) {
            viewTitle = "邮件";
        } else if ("CLASSITFY".equals(model.Type)) {
            viewTitle = "分类信息";
        } else if ("NETDISK".equals(model.Type)) {
            viewTitle = "网络硬盘";
        }
        intent.putExtra("viewtitle", viewTitle);
        intent.putExtra("type", model.Type);
        startActivity(intent);

        Message message = new Message();
        message.obj = model;
        message.what = OPEN_FILE;
        handler.sendMessageDelayed(message, 500);
    }

    @Override
    public void onStart(long downloadId, int totalSize) {
        // Start and pause only reload the list, so the row's status icon is redrawn.
        handler.sendEmptyMessage(LIST_REFRESH);
    }

    @Override
    public void onPanse(long downloadId) {
        handler.sendEmptyMessage(LIST_REFRESH);
    }

    @Override
    public void onError(long downloadId, String errorMessage) {
        // The toast is queued before the refresh, so it is handled first.
        Message message = new Message();
        message.obj = errorMessage;
        message.what = DOWNLOAD_ERROR_TOAST;
        handler.sendMessage(message);
        handler.sendEmptyMessage(LIST_REFRESH);

    }

    @Override
    public void onPercent(long downloadId, int downloadSize, int totalSize) {
        // Both sizes go through IMChatAction.getFileSize and are joined with "/", the same format
        // initData builds from the file length and FileSize.
        String sizeStr = IMChatAction.getFileSize("" + downloadSize) + "/" + IMChatAction.getFileSize("" + totalSize);

        idKeyAndPercentSizeValue.put(downloadId, sizeStr);

        idKeyAndPercentValue.put(downloadId, downLoadAction.getPercent(downloadSize, totalSize));
        // A refresh is posted on every progress callback, so the values written here are read by
        // getView on the handler's thread.
        handler.sendEmptyMessage(LIST_REFRESH);
    }
}
