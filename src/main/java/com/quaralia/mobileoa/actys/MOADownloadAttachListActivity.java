/*
 * Lists downloaded attachments of the category given by the intent's "type" extra, with tabs that
 * narrow the list by file kind. The data field is replaced on each query and the adapter reads it
 * directly, so each reload is followed by notifyDataSetChanged. A tap on a row either opens the
 * file or, when a "from" extra is present, returns its local path as the result. A row's action
 * button records that row in selectDownladModel and shows an action sheet. The sheet's callback
 * then deletes, opens, renames or clears entries through MOADownLoadAction and the file system.
 */
package com.quaralia.mobileoa.actys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.io.FileOpenUtil;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 下载管理主界面
 */
public class MOADownloadAttachListActivity extends MOABaseActivity implements
		AdapterView.OnItemClickListener, android.view.View.OnClickListener,
		ActionSheet.MenuItemClickListener {
	@InjectView(R.id.moa_attach_manager_listview)
	ListView listView;

	/**
	 * line is the indicator bar that slides under the tabs. The other *Line views only supply
	 * target x positions for it in startAnimToLayout.
	 */
	@InjectView(R.id.moa_attach_manager_finish_line_all)
	LinearLayout line;
	@InjectView(R.id.moa_attach_manager_list_all)
	LinearLayout allLayout;

	@InjectView(R.id.moa_attach_manager_finish_line_doc)
	LinearLayout docLine;
	@InjectView(R.id.moa_attach_manager_list_doc)
	LinearLayout docLayout;

	@InjectView(R.id.moa_attach_manager_finish_line_photo)
	LinearLayout photoLine;
	@InjectView(R.id.moa_attach_manager_list_photo)
	LinearLayout photoLayout;
	
	@InjectView(R.id.moa_attach_manager_finish_line_music)
	LinearLayout musicLine;
	@InjectView(R.id.moa_attach_manager_list_music)
	LinearLayout musicLayout;
	
	@InjectView(R.id.moa_attach_manager_finish_line_video)
	LinearLayout videoLine;
	@InjectView(R.id.moa_attach_manager_list_video)
	LinearLayout videoLayout;
	
	@InjectView(R.id.moa_attach_manager_finish_line_other)
	LinearLayout otherLine;
	@InjectView(R.id.moa_attach_manager_list_other)
	LinearLayout otherLayout;
	
	/**
	 * currentType comes from the intent and stays fixed. currentFileType holds the tab filter,
	 * where "" means no file-kind filter.
	 */
	String currentType;
	String currentFileType ;
	MOADownLoadAction downLoadAction;
	AttacthDownloadAdapter adapter;
	ArrayList<FrmDownLoadModel> data;
	/**
	 * Set by a row's action button just before the action sheet opens, and read by
	 * onItemClick(int) when a sheet item is chosen.
	 */
	FrmDownLoadModel selectDownladModel;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_attach_manager_list);
		
		setTheme(R.style.ActionSheetStyleIOS7);

		allLayout.setOnClickListener(this);
		docLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		musicLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		otherLayout.setOnClickListener(this);
		
		currentType = this.getIntent().getStringExtra("type");
		currentFileType = "";
		downLoadAction = new MOADownLoadAction(this);
		
		initViews();
		initData();
	}

	void initViews() {
		listView.setOnItemClickListener(this);
	}

	/**
	 * The adapter holds no list of its own and counts and binds from the outer data field. That is
	 * why swapping data and notifying refreshes the list.
	 */
	void initData() {
		adapter = new AttacthDownloadAdapter();
		data = downLoadAction.getDownloadListByType(currentType);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Rows map one-to-one onto data indexes, so the position indexes the current list
		// directly.
		FrmDownLoadModel info = data.get(position);
		
		// An empty "from" means browse mode, where the file opens. Otherwise this screen was
		// opened to pick a file, and the chosen path is returned with RESULT_OK.
		String from = getIntent().getStringExtra("from");
		if(TextUtils.isEmpty(from)){
			// 打开
			FileOpenUtil.doOpenFile(this, info.LocalPath);
		}else{//发送
			Intent it = new Intent(this,MOADownloadAttachManagerActivity.class);
			it.putExtra("localPath", info.LocalPath);
			this.setResult(Activity.RESULT_OK, it);
			this.finish();
		}
		
	}

	class DownloadViewHodler {
		ImageView fileTypeIcon;
		TextView titleTv;
		TextView sizeTv;
		ImageView opBtn;
	}

	public class AttacthDownloadAdapter extends BaseAdapter {
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadViewHodler hodler;

			// A new row is inflated only when none is recycled. Its child views are cached in a
			// holder stored as the row's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.moa_download_adapter, null);
				hodler = new DownloadViewHodler();
				hodler.fileTypeIcon = (ImageView) convertView
						.findViewById(R.id.moa_download_adapter_filetype_icon);
				hodler.titleTv = (TextView) convertView
						.findViewById(R.id.moa_download_adapter_filename);
				hodler.sizeTv = (TextView) convertView
						.findViewById(R.id.moa_download_adapter_size);
				hodler.opBtn = (ImageView) convertView
						.findViewById(R.id.moa_download_adapter_status_icon);

				convertView.setTag(hodler);
			} else {
				hodler = (DownloadViewHodler) convertView.getTag();
			}

			FrmDownLoadModel info = data.get(position);
			hodler.titleTv.setText(info.Name);
			hodler.sizeTv.setText((IMChatAction.getFileSize(info.FileSize)));
			hodler.opBtn.setImageResource(R.drawable.moa_updown_choose_btn);
			// The model is re-tagged on every bind, so a recycled row's button always refers to
			// the item now shown.
			hodler.opBtn.setTag(info);

			// 操作按钮点击事件
			hodler.opBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectDownladModel = (FrmDownLoadModel) v.getTag();
					// The item order defines the indexes handled in onItemClick(int): 0 delete, 1
					// open, 2 rename, 3 clear list.
					String[] items = new String[]{"删除","打开","重命名","清空列表"};
					ActionSheet as = new ActionSheet(getActivity());
					as.setCancelButtonTitle("取消");
					as.addItems(items);
					as.setItemClickListener(MOADownloadAttachListActivity.this);
					as.setCancelableOnTouchMenuOutside(true);
					as.showMenu();
				}
			});
			
			// 文件后缀名
			 String extensionName = info.Name.substring(info.Name.lastIndexOf(".") + 1);
			// 文件类型图标
			Bitmap fileTypeBitmap = null;
			AssetManager am = getResources().getAssets();
			InputStream is;
			// If no icon asset exists, the exception is logged and the icon view is cleared.
			try {
				is = am.open("imgRes/attachicon/ico_" + extensionName
						+ "_large@2x.png");
				fileTypeBitmap = BitmapFactory.decodeStream(is);
				hodler.fileTypeIcon.setImageBitmap(fileTypeBitmap);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				hodler.fileTypeIcon.setImageDrawable(null);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// getItemId and getItem both return the position rather than the model. Callers read
			// the model from data instead.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return data.size();
		}
	}
	
	@Override
	public void onClick(View v) {
		// "All" clears the filter, reloads by category only, and slides the indicator back to 0.
		// It returns early so the file-kind query below is skipped.
		if(v == allLayout){
			currentFileType = "";
			data = downLoadAction.getDownloadListByType(currentType);
			adapter.notifyDataSetChanged();
			startAnimToLayout(line);
			return;//点击【全部】无需再根据【文件类型】进行查询数据
		}
		if (v == docLayout) {
			currentFileType = "FILE_TYPE_OFFICE";
			startAnimToLayout(docLine);
		} else if (v == photoLayout) {
			currentFileType = "FILE_TYPE_PHOTO";
			startAnimToLayout(photoLine);
		} else if (v == musicLayout) {
			currentFileType = "FILE_TYPE_MUSIC";
			startAnimToLayout(musicLine);
		} else if (v == videoLayout) {
			currentFileType = "FILE_TYPE_VIDEO";
			startAnimToLayout(videoLine);
		} else if (v == otherLayout) {
			currentFileType = "FILE_TYPE_OTHER";
			startAnimToLayout(otherLine);
		}
		data = downLoadAction.getDownloadListByTypeAndFileType(currentType,currentFileType);//根据筛选条件重新查询数据,并通知adapter重新设置数据
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * The bar's translationX animates over 200 ms toward 0 for the "all" tab, or toward the tapped
	 * marker's x. If a marker sits at x=120, the bar ends with translationX 120. getX() is left
	 * plus translationX, so when the bar's left is 0 each animation starts from the bar's current
	 * position.
	 */
	void startAnimToLayout(LinearLayout view){
		if(line == view){
			ObjectAnimator lineObjectAnimator = ObjectAnimator.ofFloat(line, "translationX", line.getX(),0);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(200);
			animatorSet.playTogether(lineObjectAnimator);
			animatorSet.start();
		}else{
			ObjectAnimator lineObjectAnimator = ObjectAnimator.ofFloat(line, "translationX", line.getX(),view.getX());
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(200);
			animatorSet.playTogether(lineObjectAnimator);
			animatorSet.start();
		}
	}

	@Override
	public void onItemClick(int itemPosition) {
		// Delete removes the database record first, then the file if it still exists. It then
		// reloads using the same filter the screen currently shows.
		if(itemPosition == 0){
			downLoadAction.delete(selectDownladModel.DownLoadId);
			File file = new File(selectDownladModel.LocalPath);
			if (file.exists()) {
				file.delete();
			}
			if("".equals(currentFileType)){
				data = downLoadAction.getDownloadListByType(currentType);
			}else{
				data = downLoadAction.getDownloadListByTypeAndFileType(currentType,currentFileType);
			}
			adapter.notifyDataSetChanged();
		}else if(itemPosition == 1){
			FileOpenUtil.doOpenFile(this, selectDownladModel.LocalPath);
		}else if(itemPosition == 2){
			
			// The edit box starts with the current name. The new path is the file's fileDir, a
			// "/", and the typed text, so an input of "a.doc" in directory "d" gives "d/a.doc".
			final EditText reNameET = new EditText(this);
			reNameET.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			reNameET.setText(selectDownladModel.Name);
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("请输入新的文件名");
			
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {//取消
                	
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {//确定
                	Log.i("devtag","name="+reNameET.getText());
                	File file = new File(selectDownladModel.LocalPath);
                	String name = selectDownladModel.fileDir+"/"+reNameET.getText();
                	Log.i("devtag", "newFilePath="+name);
                   	// The stored LocalPath and record are updated only when renameTo succeeds. A
                   	// failed rename is just logged and leaves the record unchanged.
                   	if(file.renameTo(new File(name))){
						Log.i("devtag", "reName success");
						selectDownladModel.LocalPath = name;
						downLoadAction.updateDownloadFileName(reNameET.getText().toString(), selectDownladModel);
						if("".equals(currentFileType)){
							data = downLoadAction.getDownloadListByType(currentType);
						}else{
							data = downLoadAction.getDownloadListByTypeAndFileType(currentType,currentFileType);
						}
						adapter.notifyDataSetChanged();
					}else{
						Log.i("devtag", "reName unsuccess");
					}
                }
            }).setView(reNameET);
			
			builder.show();
			
		}else if(itemPosition == 3){
			// Clearing deletes the records and files of the entries currently listed, meaning only
			// the active filter's entries. The reload afterwards shows what remains.
			for (FrmDownLoadModel fileinfo : data) {
				downLoadAction.delete(fileinfo.DownLoadId);
				File file = new File(fileinfo.LocalPath);
				if (file.exists()) {
					file.delete();
				}
			}
			if("".equals(currentFileType)){
				data = downLoadAction.getDownloadListByType(currentType);
			}else{
				data = downLoadAction.getDownloadListByTypeAndFileType(currentType,currentFileType);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
