/*
 * Form that saves a favorites folder. Without a "categoryguid" extra it creates a folder under the
 * parent guid; with one it edits that folder, with name and description filled in. Saving starts
 * the add task or the edit task under the same task id, disables the save button and shows
 * loading. refresh re-enables the button, and when FrmTaskDealFlow takes its success branch it
 * toasts, sets RESULT_OK and finishes.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.task.MOACollectEditCategoryTask;
import com.quaralia.mobileoa.task.MOACollectionAddCategoryTask;
import com.google.gson.JsonObject;

/**
 * 新建或修改收藏夹。Extras: "guid" parent folder, and for editing "categoryguid", "name", "des".
 * Returns RESULT_OK once the server has stored it.
 */
public class MOACollectCreateCategoryActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack {
	/**
	 * The add task and the edit task both report under this id, because only one save can be out
	 * at a time while the button is disabled.
	 */
	private final int SaveCategoryTask_ID = 1;

	EditText etName;
	EditText etDes;

	String parentGuid;
	/**
	 * Empty when creating; the folder's guid when editing.
	 */
	String categoryGuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_collect_create_category_activity);
		etName = (EditText) findViewById(R.id.etCategoryName);
		etDes = (EditText) findViewById(R.id.etCategoryDes);
		parentGuid = getIntent().getStringExtra("guid");
		// Normalised to "" so the task never gets a null parent guid.
		if (parentGuid == null) {
			parentGuid = "";
		}
		categoryGuid = getIntent().getStringExtra("categoryguid");
		// A null or empty extra means create. It is stored as "" so onNBRight can test it with
		// equals without a null check.
		if (TextUtils.isEmpty(categoryGuid)) {
			categoryGuid = "";
			getNbBar().setNBTitle("新建收藏夹");
		} else {
			getNbBar().setNBTitle("修改收藏夹");
			etName.setText(getIntent().getStringExtra("name"));
			etDes.setText(getIntent().getStringExtra("des"));
		}
		getNbBar().nbRightText.setText("保存");
	}

	@Override
	public void onNBRight() {
		String name = etName.getText().toString().trim();
		String des = etDes.getText().toString().trim();
		// The name is trimmed, so a name of only spaces is rejected; the description may be empty.
		if (name.equals("")) {
			EpointToast.showShort(getActivity(), "请输入收藏夹名称");
			return;
		}
		if (categoryGuid.equals("")) {
			MOACollectionAddCategoryTask task = new MOACollectionAddCategoryTask(SaveCategoryTask_ID, this);
			task.CategoryName = name;
			task.txtCatDes = des;
			task.ParentCategoryGuid = parentGuid;
			task.start();
		} else {
			MOACollectEditCategoryTask task = new MOACollectEditCategoryTask(SaveCategoryTask_ID, this);
			task.CategoryGuid = categoryGuid;
			task.CategoryName = name;
			task.txtCatDes = des;
			task.ParentCategoryGuid = parentGuid;
			task.start();
		}
		// Disabled until the reply, so a second tap can't save twice.
		getNbBar().nbRightText.setEnabled(false);
		showLoading();
	}

	@Override
	public void refresh(int taskId, Object obj) {
		hideLoading();
		// Re-enabled before the reply is examined, so the user can retry a save that failed.
		getNbBar().nbRightText.setEnabled(true);
		if (taskId == SaveCategoryTask_ID) {
			// deal runs only when FrmTaskDealFlow accepts the reply; otherwise the form stays open
			// with its input.
			new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
				@Override
				public void deal() {
					EpointToast.showShort(getActivity(), "保存成功!");
					setResult(RESULT_OK);
					finish();
				}
			}, null, null, null).dealFlow();
		}
	}
}
