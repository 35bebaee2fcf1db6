/*
 * Builds the list of files to attach to a mail and hands it back when the user leaves. Files come
 * from the camera, the photo gallery, the attachment library or a local file chooser. Each path
 * goes through addAttachFile, which checks that the file exists and is no larger than 8 MB before
 * adding a row. Rows can be opened with a tap or removed with a swipe. Both back paths return the
 * list as "selectedAttach" with RESULT_OK.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.io.FileOpenUtil;
import com.quaralia.mobileim.actys.IMFileChooseActivity;
import com.quaralia.mobileoa.action.MOAAttachUploadAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MOAAttachUploadActivity extends MOABaseActivity implements
		ActionSheet.MenuItemClickListener, MOAChooseAttachListActivity.CheckFileCallBack {
	@InjectView(R.id.lv)
	SwipeMenuListView lv;
	/**
	 * Each row maps "name" and "path" to strings, and "length" to a size that is already formatted
	 * for display.
	 */
	private List<HashMap<String, Object>> mData;
	private MOANetDiskAction netDiskAction;
	/**
	 * Holds the camera target file between starting the camera and reading its result.
	 * addAttachFile replaces it after each add.
	 */
	private File attachFile;
	/**
	 * The tag passed to the attachment library chooser; checkedCallBack ignores results carrying
	 * any other tag.
	 */
	private final String CHOOSE_FILE_TAG_MAIL = "CHOOSE_FILE_TAG_MAIL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_email_addattach_layout);
		getNbBar().nbRightText.setText("增加");
		// Switches to the theme the ActionSheet uses for styling.
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		netDiskAction = new MOANetDiskAction(this);
		initView();

	}

	private void initView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				deleteItem.setWidth(MOANetDiskAction
						.dp2px(90, getContext()));
				deleteItem.setIcon(R.drawable.ic_delete); // set a icon
				menu.addMenuItem(deleteItem);
			}
		};
		lv.setMenuCreator(creator);

		// listen for item click events
		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// A swipe delete only changes the in-memory list; the change reaches the
					// caller when the list is returned on back.
					mData.remove(position);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		});

		// Rows already chosen by the caller are passed in as "selectedAttach", so the screen
		// starts from the current selection.
		mData = (List<HashMap<String, Object>>) getIntent().getSerializableExtra(
				"selectedAttach");
		if (mData == null) {
			mData = new ArrayList<HashMap<String, Object>>();
		}
		mAdapter = new AttachAdapter();
		lv.setAdapter(mAdapter);
	}

	@OnItemClick(R.id.lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileOpenUtil.doOpenFile(getActivity(), mData.get(position).get("path")
				.toString());

	}

	private AttachAdapter mAdapter;

	class AttachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity()
						.getApplicationContext(),
						R.layout.moa_email_addattach_adapter, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			HashMap<String, Object> item = getItem(position);
			holder.iv_icon.setImageBitmap(netDiskAction
					.getImgByFileName(item.get("name").toString()));
			holder.tv_name.setText(item.get("name").toString());
			// The length is shown as stored, because addAttachFile already formatted it.
			holder.tv_length.setText(item.get("length").toString());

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

	@Override
	public void onNBRight() {
		super.onNBRight();
		ActionSheet alert = new ActionSheet(getActivity());
		alert.setCancelButtonTitle("取消");
		// The order of these items sets the positions 0 to 3 that onItemClick switches on.
		alert.addItems("拍照", "相册", "附件库", "本地文件");
		alert.setItemClickListener(this);
		alert.setCancelableOnTouchMenuOutside(true);
		alert.showMenu();
	}

	@Override
	public void onItemClick(int position) {
		switch (position) {
		case 0:
			// The photo is named after the current time to the second, so two photos taken in the
			// same second get the same name.
			attachFile = new File(AppUtil.getStoragePath() + "/upload",
					DateUtil.convertDate(new Date(), "yyyyMMddHHmmss") + ".jpg");
			MOAAttachUploadAction.openCamera(getActivity(), attachFile);
			break;
		case 1:
			MOAAttachUploadAction.openPic(getActivity());
			break;
		case 2:
			Intent it = new Intent(this, MOAChooseAttachManagerActivity.class);
			// The library screen reports back through these static fields rather than through an
			// activity result.
			MOAChooseAttachListActivity.checkFileCallBack = this;
			MOAChooseAttachListActivity.tag = CHOOSE_FILE_TAG_MAIL;
			startActivity(it);
			break;
		case 3:
			// Request code 2 matches the local file case in onActivityResult.
			startActivityForResult(new Intent(this, IMFileChooseActivity.class),
					2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The camera result carries no path, so the file saved in attachFile is used.
		case 0:
			if (resultCode == RESULT_OK) {
				addAttachFile(attachFile.getAbsolutePath());
			}
			break;
		case 1:
			if (resultCode != RESULT_OK || data == null
					|| data.getData() == null) {
				return;
			}
			Uri uri = data.getData();
			// Reads the file path of the picked image from the media store and uses the first row
			// only; a null path is skipped.
			Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					String path = cursor.getString(columnIndex);
					if (path != null) {
						addAttachFile(path);
					}
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK && data != null) {
				String path = data.getStringExtra("path");
				addAttachFile(path);
			}
			break;
		}
	}

	/** 添加附件到附件列表 */
	private void addAttachFile(String path) {
		attachFile = new File(path);
		if (attachFile.exists()) {
			long length = MOAAttachUploadAction.getFileSize(attachFile);
			if (length <= 8388608L) {
				HashMap<String, Object> fileInfo = new HashMap<String, Object>();
				fileInfo.put("name", attachFile.getName());
				fileInfo.put("path", path);
				fileInfo.put("length", MOANetDiskAction.FormetFileSize(length));
				mData.add(fileInfo);
				mAdapter.notifyDataSetChanged();
			} else {
				EpointToast.showShort(getContext(), "请选择小于8M的文件!");
			}
		} else {
			EpointToast.showShort(getContext(), "您选择的文件不存在!");
		}
		attachFile = new File("");
	}

	@Override
	public void onNBBack() {
		// The list goes back as "selectedAttach" with RESULT_OK, so leaving always returns the
		// current selection, even when it is unchanged.
		Intent intent = new Intent(getActivity(), MOAMailEditActivity.class);
		intent.putExtra("selectedAttach", (Serializable) mData);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		onNBBack();
	}

	@Override
	public void checkedCallBack(String tag, ArrayList<FrmDownLoadModel> checkedList,
			HashMap<Integer, FrmDownLoadModel> hashMap) {
		// Every checked library file goes through the same existence and size check as the other
		// sources.
		if (CHOOSE_FILE_TAG_MAIL.equals(tag)) {
			for (FrmDownLoadModel model : checkedList) {
				addAttachFile(model.LocalPath);
			}
		}
	}
}
