/*
 * Shows one network-disk folder level at a time and lets the user open subfolders, download files,
 * upload files, create folders, and share or delete entries. Server calls go through
 * MOANetDiskAction, and each reply comes back to refresh() tagged with a task id. Folder
 * navigation is kept as a stack of parent guids in backlogic, with CurrentParentGuid as its top;
 * every reload uses CurrentParentGuid. An upload runs in two steps: picking a file stores its path
 * and name in CurrentFilePath and CurrentFileName, createFileTask registers it, and the task 9
 * reply starts the actual uploadFile with those stored values.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.actys.IMFileChooseActivity;
import com.quaralia.mobileoa.action.MOAAttachUploadAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.adapter.MOANetDiskFileAdapter;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MOANetDiskChildFilesActivity extends MOABaseActivity implements MOAChooseAttachListActivity.CheckFileCallBack, BaseTask.BaseTaskCallBack, AdapterView.OnItemClickListener {

    /**
     * Stack of folder guids from the root to the open folder; the bottom is the starting folderid,
     * and backLogic pops it.
     */
    public List<String> backlogic = new ArrayList<String>();//记录拿子文件所需的上级guid
    EpointGridPopView popupWindow;
    // 文件列表
    public List<MOANetDiskFileInfoModel> netDiskFilesLst = new ArrayList<>();
    /**
     * Guid of the folder being shown; it is used for every reload, upload and new folder, so it
     * must change whenever backlogic's top changes.
     */
    public String CurrentParentGuid = "";
    /**
     * The folderid extra this screen was opened with, kept unchanged so the root kind ("user" or
     * "myshare") still decides the menus while browsing subfolders.
     */
    public String FileType = "";
    /**
     * 标识 选择已存在的文件按钮
     */
    private final String CHOOSE_FILE_TAG_NetDisk = "CHOOSE_FILE_TAG_NetDisk";
    /**
     * Path and name of the file picked for upload, kept until the task 9 reply uses them; picking
     * another file first overwrites them.
     */
    public String CurrentFilePath = "";
    public String CurrentFileName = "";

    MOANetDiskAction moaNetDiskAction;
    SwipeMenuListView mlistview;
    MOANetDiskFileAdapter madapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the layout is loaded, so it is in place when the views and the
        // ActionSheet menus are built.
        getActivity().setTheme(R.style.ActionSheetStyleIOS7);
        setLayout(R.layout.moa_netdisk_layout);
        moaNetDiskAction = new MOANetDiskAction(this);
        mlistview = (SwipeMenuListView) this.findViewById(R.id.lvNetDisk);
        // 获取文件
        FileType = getIntent().getStringExtra("folderid");
        // The root folder's id is also the first parent guid to list.
        CurrentParentGuid = FileType;
        getNbBar().setNBTitle("网络硬盘");

        // 侧滑按钮
        if (FileType.equals("user") || FileType.equals("myshare")) {
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // create "share" item
                    SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
                    openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                    openItem.setWidth(MOANetDiskAction.dp2px(90, getActivity()));
                    openItem.setTitle("共享");
                    openItem.setTitleSize(18);
                    openItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(openItem);

                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    deleteItem.setWidth(MOANetDiskAction.dp2px(90, getActivity()));
                    deleteItem.setIcon(R.drawable.ic_delete);
                    menu.addMenuItem(deleteItem);
                }
            };
            mlistview.setMenuCreator(creator);

            mlistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The row position indexes netDiskFilesLst directly, which works because the
                    // adapter was built on this same list.
                    final MOANetDiskFileInfoModel moaNetDiskFileInfoModel = netDiskFilesLst.get(position);
                    // The index is the menu item order added in create(): 0 is the share item and
                    // 1 is the delete item.
                    switch (index) {
                        case 0:
                            setShare(moaNetDiskFileInfoModel);
                            break;
                        case 1:
                            delete(moaNetDiskFileInfoModel);

                            break;

                    }
                }
            });

            mlistview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
                @Override
                public void onSwipeStart(int position) {
                    // swipe start
                }

                @Override
                public void onSwipeEnd(int position) {
                    // swipe end
                }
            });
        }

        // Only the "user" root shows the right nav button that opens the create/upload popup.
        if (FileType.equals("user")) {
            getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
            getNbBar().nbRight.setVisibility(View.VISIBLE);
        }

        // The adapter gets the same list object that refresh() clears and refills, so
        // notifyDataSetChanged is enough to show new data.
        madapter = new MOANetDiskFileAdapter(netDiskFilesLst, getActivity());
        mlistview.setAdapter(madapter);
        mlistview.setOnItemClickListener(this);

        showProgress();
        // The first guid is pushed after the request is sent, so it becomes the bottom of the
        // stack that makes backLogic finish.
        getFilesTask(CurrentParentGuid);
        backlogic.add(CurrentParentGuid);
    }

    /**
     * 获取文件夹下的列表
     *
     * @param guid 父级guid
     */
    private void getFilesTask(String guid) {
        moaNetDiskAction.getFilesLst(guid);

    }

    /**
     * 回退逻辑
     */
    private void backLogic() {
        // At the root only one guid is left, so going back leaves the screen. Example with stack
        // [user, A, B]: the size is 3, A is read at index 1, B is removed, and A is reloaded as
        // the current folder.
        if (backlogic.size() == 1) {
            finish();
        } else {
            int l = backlogic.size();
            String gui = (backlogic.get(l - 2));// 取出指定位置上的元素
            backlogic.remove(l - 1);// 删除指定位置上的元素;
            CurrentParentGuid = gui;
            getFilesTask(gui);
        }
    }

    /**
     * 共享
     */
    public void setShare(final MOANetDiskFileInfoModel moaNetDiskFileInfoModel) {
        // The choices depend on the root: "user" offers department-only or fully public sharing
        // (the boolean passed to setShareTask), and "myshare" offers only cancelling the share.
        String[] items = null;

        if (FileType.equals("user")) {
            items = new String[]{"仅对本部门", "完全公开"};
        } else if (FileType.equals("myshare")) {
            items = new String[]{"取消共享"};
        }

        final String[] finalItems = items;
        ActionSheet menuView = new ActionSheet(getActivity());
        menuView.setCancelButtonTitle("取消");
        menuView.addItems(items);
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // The tapped label is matched as text, so these strings must stay the same as the
                // labels built above.
                String actionName = finalItems[itemPosition];
                if (actionName.equals("仅对本部门")) {
                    moaNetDiskAction.setShareTask(moaNetDiskFileInfoModel.Guid, false);
                } else if (actionName.equals("完全公开")) {
                    moaNetDiskAction.setShareTask(moaNetDiskFileInfoModel.Guid, true);
                } else if (actionName.equals("取消共享")) {
                    moaNetDiskAction.deleteShareTask(moaNetDiskFileInfoModel.Guid);
                }
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * 删除
     *
     * @param moaNetDiskFileInfoModel
     */
    public void delete(MOANetDiskFileInfoModel moaNetDiskFileInfoModel) {
        // The row is removed from the screen as soon as the request is sent; the task 5 reply only
        // shows a toast.
        moaNetDiskAction.deleteFile(moaNetDiskFileInfoModel.Guid);
        netDiskFilesLst.remove(moaNetDiskFileInfoModel);
        madapter.notifyDataSetChanged();
    }

    /**
     * 顶部回退按钮
     */
    @Override
    public void onNBBack() {
        backLogic();
    }

    /**
     * 顶部按钮为创建文件夹或上传文件
     */
    @Override
    public void onNBRight() {
        // The popup is built on the first tap and reused after that; showOrDismiss toggles it on
        // each tap.
        if (popupWindow == null) {
            String[] name = {"创建文件夹", "上传文件"};
            int[] ics = {R.drawable.moa_netdisk_createfile, R.drawable.moa_netdisk_uploadfile};
            popupWindow = new EpointGridPopView(getActivity(), getNbBar().nbRight, name, ics, new IconClickListener() {
                @Override
                public void iconClick(int position) {
                    // Both actions act on the folder open at tap time, because CurrentParentGuid
                    // is read when the icon is clicked.
                    switch (position) {
                        case 0:
                            moaNetDiskAction.createFolderDialog(CurrentParentGuid);
                            break;
                        case 1:
                            UploadFileAlter(CurrentParentGuid);
                            break;

                    }
                }
            });
            popupWindow.setNumColumns(2);
        }
        popupWindow.showOrDismiss();
    }

    /**
     * 上传文件
     *
     * @param guid
     */
    private void UploadFileAlter(String guid) {
        // Camera and gallery results come back to onActivityResult as request codes 0 and 1, and
        // local files as request code 2. The attachment library instead answers through
        // checkedCallBack.
        String[] items = new String[]{"拍照", "相册", "附件库", "本地文件"};

        final ActionSheet menuView = new ActionSheet(getActivity());
        menuView.setCancelButtonTitle("取消");
        menuView.addItems(items);
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                switch (itemPosition) {

                    case 0:
                        // The camera writes to the path from getImageUrl, and request code 0 reads
                        // the same path back, so both must return the same path.
                        MOAAttachUploadAction.openCamera(getActivity(), new File(moaNetDiskAction.getImageUrl()));
                        break;

                    case 1:// 相册
                        MOAAttachUploadAction.openPic(getActivity());
                        break;

                    case 2:// 待办附件
                        Intent it = new Intent(getActivity(), MOAChooseAttachManagerActivity.class);
                        // The attachment chooser calls back through static fields, so this screen
                        // registers itself and a tag that checkedCallBack checks.
                        MOAChooseAttachListActivity.checkFileCallBack = MOANetDiskChildFilesActivity.this;
                        MOAChooseAttachListActivity.tag = CHOOSE_FILE_TAG_NetDisk;
                        startActivity(it);
                        break;

                    case 3:// 本地文件
                        Intent itLocal = new Intent(getActivity(), IMFileChooseActivity.class);
                        startActivityForResult(itLocal, 2);
                        break;
                }
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果是创建文件
        if (requestCode == 14) {
            // 判断是否更新了数据
            if (resultCode == Activity.RESULT_OK) {
                getFilesTask(CurrentParentGuid);
            }
        }
        // 如果是拍照上传文件
        else if (requestCode == 0) {
            // 请求成功
            if (resultCode == Activity.RESULT_OK) {
                // The photo is read from the same path the camera was told to write to; its size
                // on disk is sent with createFileTask.
                CurrentFilePath = moaNetDiskAction.getImageUrl();
                CurrentFileName = new File(CurrentFilePath).getName();
                long fsize = new File(CurrentFilePath).length();
                moaNetDiskAction.createFileTask(CurrentFileName, fsize, CurrentParentGuid);
            }
        }
        // 本地文件
        else if (requestCode == 2) {
            // 判断是否更新了数据
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    CurrentFilePath = data.getStringExtra("path");
                    CurrentFileName = new File(CurrentFilePath).getName();
                    long fsize = new File(CurrentFilePath).length();
                    // 如果大于8M 就提示
                    if (fsize > 8405000L) {
                        EpointToast.showShort(this, "文件过大,无法上传!");
                        return;
                    }
                    moaNetDiskAction.createFileTask(CurrentFileName, fsize, CurrentParentGuid);
                }
            }
        }
        // 相册
        else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uriImage = data.getData();
                // The gallery returns a content Uri, so its file path is read from the MediaStore
                // DATA column.
                Cursor cursor = managedQuery(uriImage, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Nothing is uploaded if the query gives no row or no file path.
                    if (cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getString(columnIndex) != null) {
                        CurrentFilePath = cursor.getString(columnIndex);
                        CurrentFileName = new File(CurrentFilePath).getName();
                        long fsize = new File(CurrentFilePath).length();
                        moaNetDiskAction.createFileTask(CurrentFileName, fsize, CurrentParentGuid);
                    }
                }
            }
        }
    }

    /**
     * 文件点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MOANetDiskFileInfoModel moaNetDiskFileInfoModel = netDiskFilesLst.get(position);
        // 如果是文件夹
        if (moaNetDiskFileInfoModel.IsFolder.equals("1")) {
            CurrentParentGuid = moaNetDiskFileInfoModel.Guid;
            backlogic.add(CurrentParentGuid);
            getFilesTask(CurrentParentGuid);
        }
        // 如果是文件
        else {
            MOADownLoadAction mda = new MOADownLoadAction(this);
            String downloadUrl = moaNetDiskFileInfoModel.DownLoadUrl;
            // Absolute http(s) links are used as they are. A relative link such as "files/a.doc"
            // is joined to the base request URL with File.separator, and a null link is only
            // logged.
            if (downloadUrl != null && (downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://")))
                mda.download(downloadUrl, moaNetDiskFileInfoModel.Name, "NETDISK", false);
            else if (downloadUrl != null)
                mda.download(MOACommonAction.getMobileFrameRequestUrl("") + File.separator + downloadUrl, moaNetDiskFileInfoModel.Name,
                        "NETDISK", false);
            else
                Log.w("netdisk_dev", "downloadUrl=null!");
        }
    }

    @Override
    public void refresh(int taskid, final Object object) {
        // Any task reply ends both the progress and the loading indicators, including the ones
        // started for upload and reload.
        hideLoading();
        hideProgress();
        // 加载文件列表
        if (taskid == 2) {
            new FrmTaskDealFlow(this, (JsonObject) object, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    // The list is cleared and refilled rather than replaced, because the adapter
                    // holds this exact list object.
                    netDiskFilesLst.clear();
                    netDiskFilesLst.addAll(moaNetDiskAction.getFilesByJson((JsonObject) object));
                    madapter.notifyDataSetChanged();
                }
            }, null, null, null).dealFlow();
        }
        // 删除文档
        else if (taskid == 5) {
            new FrmTaskDealFlow(this, (JsonObject) object, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    EpointToast.showShort(getActivity(), "删除成功!");
                }

            }, null, null, null).dealFlow();
        }
        // 共享文档
        else if (taskid == 6) {
            new FrmTaskDealFlow(this, (JsonObject) object, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    EpointToast.showShort(getActivity(), "共享成功!");
                }

            }, null, null, null).dealFlow();
        }
        // 取消共享
        else if (taskid == 7) {
            new FrmTaskDealFlow(this, (JsonObject) object, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    EpointToast.showShort(getActivity(), "取消共享成功!");
                    // After a share is cancelled the screen closes rather than reloading.
                    finish();
                }

            }, null, null, null).dealFlow();
        }
        // 创建文件接口
        else if (taskid == 9) {
            new FrmTaskDealFlow(this, (JsonObject) object, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    JsonObject upobject = (JsonObject) object;
                    // The reply's UserArea must hold ClientGuid and AttachGuid. These go to
                    // uploadFile together with the name and path stored when the file was picked.
                    JsonObject useraray = upobject.get("UserArea").getAsJsonObject();
                    String full = useraray.get("ClientGuid").getAsString();
                    String attachguid = useraray.get("AttachGuid").getAsString();
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    hm.put("name", CurrentFileName);
                    hm.put("path", CurrentFilePath);
                    hm.put("attachGuid", attachguid);
                    showLoading();
                    moaNetDiskAction.uploadFile(full, hm);
                }

            }, null, null, null).dealFlow();
        }
        // 上传成功
        else if (taskid == 8) {
            // The reply object is the upload outcome: only Boolean.TRUE counts as success, and
            // anything else, null included, shows the failure toast.
            if (!Boolean.TRUE.equals(object)) {
                EpointToast.showShort(getActivity(), "上传失败!");
                return;
            }
            EpointToast.showShort(getActivity(), "上传成功!");
            showLoading();
            // After a successful upload the open folder is reloaded, so the new file appears.
            getFilesTask(CurrentParentGuid);
        }
    }

    @Override
    public void checkedCallBack(String tag, ArrayList<FrmDownLoadModel> selectModelLst, HashMap<Integer, FrmDownLoadModel> selectModelMap) {
        // The callback is shared through static fields, so only results tagged for this screen are
        // handled.
        if (CHOOSE_FILE_TAG_NetDisk.equals(tag)) {
            for (FrmDownLoadModel fdm : selectModelLst) {
                String localpath = fdm.LocalPath;
                String filename = new File(localpath).getName();
                // Library files skip the createFileTask step: each gets a new random attach guid
                // and is uploaded straight into the open folder.
                String attachguid = UUID.randomUUID().toString();
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put("name", filename);
                hm.put("path", localpath);
                hm.put("attachGuid", attachguid);
                moaNetDiskAction.uploadFile(CurrentParentGuid, hm);
            }
        }
    }
}
