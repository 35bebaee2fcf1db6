/*
 * Lets the user name a new folder under the parent guid passed in the "parentguid" extra. On save
 * it checks the name, then asks the server to create the folder. When the task 3 reply arrives it
 * finishes with RESULT_OK, which tells the caller to reload its list.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.google.gson.JsonObject;

public class MOANetDiskCreateFolderActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack {
    @InjectView(R.id.etFolderName)
    EditText etFolderName;

    MOANetDiskAction moaNetDiskAction;
    String parentGuid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_netdisk_creatfolder_activity);
        parentGuid = getIntent().getStringExtra("parentguid");
        moaNetDiskAction = new MOANetDiskAction(this);
        getNbBar().nbRightText.setText("保存");
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        //判断逻辑
        if(etFolderName.getText().toString().equals("")){
            EpointToast.showLong(getActivity(),"请输入文件夹名称");
        }
        else if(etFolderName.getText().toString().length()>50){
            EpointToast.showShort(getActivity(),"文件夹名称过长!");

        }
        else {
            moaNetDiskAction.createFolder(parentGuid,etFolderName.getText().toString());
        }
    }

    @Override
    public void refresh(int taskid, final Object object) {
        if (taskid== 3){
            new FrmTaskDealFlow(this, (JsonObject) object, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    // RESULT_OK is what the caller's request 14 check looks for before reloading.
                    setResult(RESULT_OK);
                    finish();
                }
            }, null, null, null).dealFlow();
        }
    }
}
