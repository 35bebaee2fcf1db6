/*
 * Lists the network disk's root folders and opens the chosen one in MOANetDiskChildFilesActivity.
 * onCreate requests the root list, and the task 1 reply is turned into folder models and shown
 * with a new adapter. A tap passes that folder's FolderID as the "folderid" extra, which the child
 * screen uses as both its root kind and its first parent guid.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.adapter.MOANetDiskRootAdapter;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MOANetdiskActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack, AdapterView.OnItemClickListener{
    @InjectView(R.id.lvNetDisk)
    ListView listView;

    MOANetDiskAction moaNetDiskAction;

    //文件夹层级
    List<MOANetDiskFolderInfoModel> folderLst = new ArrayList<>();
    MOANetDiskRootAdapter rootAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_netdisk_layout);
        moaNetDiskAction = new MOANetDiskAction(this);
        //加载根目录
        showProgress();
        // The root list is requested with an empty parent guid.
        moaNetDiskAction.getRootFolderLst("");
        listView.setOnItemClickListener(this);
    }


    @Override
    public void refresh(int taskid, final Object object) {
        if(taskid==1){
            hideProgress();
            new FrmTaskDealFlow(this, (JsonObject) object, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    // A new list and adapter are built for each reply instead of updating the old
                    // ones.
                    folderLst = moaNetDiskAction.getLstByJson((JsonObject) object);
                    rootAdapter = new MOANetDiskRootAdapter(getActivity(),folderLst);
                    listView.setAdapter(rootAdapter);
                }
            }, null, null, null).dealFlow();
        }
    }

    /**
     * 跳入文件列表
     * @param adapterView
     * @param view
     * @param i
     * @param l
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MOANetDiskFolderInfoModel mnd = folderLst.get(i);
        Intent it = new Intent(getActivity(), MOANetDiskChildFilesActivity.class);
        // FolderID becomes the child screen's root kind, such as "user" or "myshare", which
        // decides its swipe menu and its create/upload button.
        it.putExtra("folderid",mnd.FolderID);
        startActivity(it);
    }
}
