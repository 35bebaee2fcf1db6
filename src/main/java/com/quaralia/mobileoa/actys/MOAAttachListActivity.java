package com.quaralia.mobileoa.actys;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MOAAttachListActivity extends MOABaseActivity implements
        BaseTask.BaseTaskCallBack {

    @InjectView(R.id.lv)
    SwipeMenuListView lv;

    /**
     * These constants are the keys of each attachment row map; AttachGuid is the id sent with a
     * delete request.
     */
    public static final String AttachFileName = "AttachFileName";
    public static final String AttachDownLoadUrl = "AttachDownLoadUrl";
    public static final String AttachFileSize = "AttachFileSize";
    public static final String IsBigFile = "IsBigFile";
    public static final String AttachGuid = "attachguid";

    /**
     * The rows of the list, taken from the "attachList" intent extra, or an empty list when that
     * extra is absent.
     */
    private List<HashMap<String, String>> mData;
    private MOANetDiskAction netDiskAction;
    /**
     * The type passed to every download, taken from the "type" intent extra.
     */
    private String Type = "";

    /**
     * 待办消息ID
     */
    private String TodoMessageItemGuid = "";
    MOATodoAction moaTodoAction;
    private String attachtype = "";
    /**
     * The rows whose delete is pending, in the order tapped. A row is added when the delete item
     * is tapped and taken when a delete result arrives.
     */
    private final LinkedList<HashMap<String, String>> delItems = new LinkedList<HashMap<String, String>>();// 删除附件的项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_email_addattach_layout);
        moaTodoAction = new MOATodoAction(this);
        // The delete menu is set up only when a message item id is present; without one the list
        // is read-only.
        Type = getIntent().getStringExtra("type");
        if (getIntent().hasExtra("messageitemguid")) {
            TodoMessageItemGuid = getIntent().getStringExtra("messageitemguid");
            attachtype = getIntent().getStringExtra("attachtype");
            // Only attachment types "40" and "30" get the swipe delete item.
            if (attachtype.equals("40") || attachtype.equals("30")) {

                SwipeMenuCreator creator = new SwipeMenuCreator() {

                    @Override
                    public void create(final SwipeMenu menu) {
                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                getActivity().getApplicationContext());
                        // A grey background of RGB 201, 201, 206 and a width of 90 dp, converted
                        // to pixels for this activity.
                        deleteItem.setBackground(new ColorDrawable(Color.rgb(
                                0xC9, 0xC9, 0xCE)));
                        deleteItem.setWidth(MOANetDiskAction.dp2px(90,
                                getActivity()));
                        deleteItem.setTitle("删除");
                        deleteItem.setTitleSize(18);
                        deleteItem.setTitleColor(Color.WHITE);
                        menu.addMenuItem(deleteItem);
                    }
                };
                lv.setMenuCreator(creator);

                // listen for item click events
                lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                            int index) {

                        // The menu holds only the delete item, so index 0 is the only case.
                        switch (index) {
                        case 0:
                            // The row is remembered so refresh can remove it once the delete
                            // succeeds. Until then the row stays in the list.
                            HashMap<String, String> o = mData.get(position);
                            delItems.add(o);
                            moaTodoAction.delTodoAttach(TodoMessageItemGuid,
                                    o.get(AttachGuid));

                            break;
                        }
                    }
                });
            }
        }
        getNbBar().setNBTitle("附件");
        netDiskAction = new MOANetDiskAction(this);
        initView();
    }

    /**
     * Must run after setLayout, because it uses the bound list view.
     */
    private void initView() {
        mData = (List<HashMap<String, String>>) getIntent().getSerializableExtra(
                "attachList");
        if (mData == null) {
            mData = new ArrayList<HashMap<String, String>>();
        }
        mAdapter = new AttachAdapter();
        lv.setAdapter(mAdapter);
    }

    @OnItemClick(R.id.lv)
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // A new download action is made for each tap.
        MOADownLoadAction action = new MOADownLoadAction(this);

        String downloadUrl = mData.get(position).get(AttachDownLoadUrl);
        // An absolute http or https URL is used as it is; any other value is taken as relative to
        // the request base. For example "files/a.doc" becomes the base, then "/", then
        // "files/a.doc".
        if (downloadUrl != null && (downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://"))) {
            action.download(
                    downloadUrl,
                    mData.get(position).get(AttachFileName),
                    Type,false);
        } else if (downloadUrl != null) {
            action.download(
                    MOACommonAction.getMobileFrameRequestUrl("")
                            + File.separator + downloadUrl,
                    mData.get(position).get(AttachFileName),
                    Type,false);
        } else {
            // A row without a download URL is only logged, and nothing is downloaded.
            Log.w("MOAAttachList", "downloadUrl=null!");
        }

    }

    private AttachAdapter mAdapter;

    /**
     * Renders mData rows as an icon picked from the file name, the file name, and a size formatted
     * from the AttachFileSize string.
     */
    class AttachAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view gets a ViewHolder, whose constructor stores itself as the view's
            // tag. This lets getTag work for both new and recycled views.
            if (convertView == null) {
                convertView = View.inflate(getActivity()
                        .getApplicationContext(),
                        R.layout.moa_email_addattach_adapter, null);
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            HashMap<String, String> item = getItem(position);
            holder.iv_icon.setImageBitmap(netDiskAction
                    .getImgByFileName(item.get(AttachFileName)));
            holder.tv_name.setText(item.get(AttachFileName));
            String length = item.get(AttachFileSize);
            holder.tv_length.setText(IMChatAction.getFileSize(length));

            return convertView;
        }

        class ViewHolder {
            ImageView iv_icon;
            TextView tv_name;
            TextView tv_length;

            public ViewHolder(View view) {
                iv_icon = (ImageView) view.findViewById(R.id.ivAttachIcon);
                tv_name = (TextView) view.findViewById(R.id.tvFileName);
                tv_length = (TextView) view.findViewById(R.id.tvFileLength);
                view.setTag(this);
            }
        }

    }

    /**
     * Receives task results. For a delete result it shows a success toast and removes one queued
     * row, but only when the task flow calls deal.
     */
    @Override
    public void refresh(final int taskId, Object O) {

        JsonObject dealRole = (JsonObject) O;
        // Each delete reply takes the oldest row still waiting for one.
        final HashMap<String, String> removeItem = taskId == MOATodoAction.DeleteTaskId ? delItems.poll() : null;
        new FrmTaskDealFlow(this, dealRole,
                new FrmTaskDealFlow.BusinessOperation() {

                    @Override
                    public void deal() {
                        // A result for task id 0 needs no action.
                        if (taskId == 0) {

                        } else if (taskId == MOATodoAction.DeleteTaskId) {
                            EpointToast.showShort(MOAAttachListActivity.this,
                                    "删除成功!");

                            // HashMap.remove matches by equal contents, so it drops the first
                            // equal row. The adapter is refreshed only when a row was actually
                            // removed.
                            if (mData.remove(removeItem)) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, null, null, null).dealFlow();
    }
}
