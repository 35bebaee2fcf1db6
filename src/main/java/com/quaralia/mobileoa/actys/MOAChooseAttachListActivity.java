/*
 * Lets the user pick downloaded attachments of one source category, read from the intent's "type"
 * extra, and narrow them with file-type tabs. Selections are returned through the static tag and
 * checkFileCallBack, which the opener sets before starting this screen. onCreate builds the
 * MOADownLoadAction, empties the static checkFile map, then wires the views and loads the first
 * list. Tab clicks swap the data list and reset every selection. Row taps toggle checkMap and
 * checkFile, both keyed by list position. The confirm button gathers the checked models, calls the
 * callback, sets result 1000 and finishes.
 */
package com.quaralia.mobileoa.actys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.utils.DensityUtil;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 附件选择列表
 */
public class MOAChooseAttachListActivity extends MOABaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Receives the tag, the models collected from checked rows, and the position-keyed checkFile
	 * map itself.
	 */
	public interface CheckFileCallBack {
		/**
		 * 回调函数
		 */
		public void checkedCallBack(String tag, ArrayList<FrmDownLoadModel> data, HashMap<Integer, FrmDownLoadModel> check);
	}

	// 所有
	@InjectView(R.id.moa_attach_manager_list_all)
	LinearLayout allLayout;
	// 文档
	@InjectView(R.id.moa_attach_manager_list_doc)
	LinearLayout docLayout;
	// 照片
	@InjectView(R.id.moa_attach_manager_list_photo)
	LinearLayout photoLayout;
	// 音频
	@InjectView(R.id.moa_attach_manager_list_music)
	LinearLayout musicLayout;
	// 视频
	@InjectView(R.id.moa_attach_manager_list_video)
	LinearLayout videoLayout;
	// 其他
	@InjectView(R.id.moa_attach_manager_list_other)
	LinearLayout otherLayout;

	// 所有修饰竖条
	@InjectView(R.id.moa_attach_manager_finish_line_all)
	LinearLayout line;
	// 文档修饰竖条
	@InjectView(R.id.moa_attach_manager_finish_line_doc)
	LinearLayout docLine;
	// 照片修饰竖条
	@InjectView(R.id.moa_attach_manager_finish_line_photo)
	LinearLayout photoLine;
	// 音频修饰竖条
	@InjectView(R.id.moa_attach_manager_finish_line_music)
	LinearLayout musicLine;
	// 视频修饰竖条
	@InjectView(R.id.moa_attach_manager_finish_line_video)
	LinearLayout videoLine;
	// 其他修饰竖条
	@InjectView(R.id.moa_attach_manager_finish_line_other)
	LinearLayout otherLine;

	@InjectView(R.id.moa_attach_manager_listview)
	ListView listView;

	AttacthDownloadAdapter adapter;
	/**
	 * Empty for the "all" tab, otherwise one of the FILE_TYPE_* names passed to the download
	 * action as a filter.
	 */
	String currentFileType;
	String currentType;
	MOADownLoadAction downLoadAction;

	/**
	 * The adapter reads this field directly, so assigning a new list and calling
	 * notifyDataSetChanged is how the shown list switches.
	 */
	ArrayList<FrmDownLoadModel> data;

	public static String tag;
	public static CheckFileCallBack checkFileCallBack;

	/**
	 * Static, so it outlives this activity and is shared with the callback's receiver; it holds
	 * only currently checked items, while checkMap also keeps false entries for unchecked ones.
	 */
	public static HashMap<Integer, FrmDownLoadModel> checkFile;
	HashMap<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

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

		currentType = getIntent().getStringExtra("type");
		currentFileType = "";

		downLoadAction = new MOADownLoadAction(this);

		if (checkFile == null) {
			checkFile = new HashMap<Integer, FrmDownLoadModel>();
		}
		// Emptied on every launch so choices from an earlier visit are not carried over.
		checkFile.clear();
		initViews();
		initData();

	}

	void initViews() {
		getNbBar().nbRightText.setText("确定(" + checkFile.size() + ")");
		getNbBar().nbRightText.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	void initData() {
		adapter = new AttacthDownloadAdapter();

		// The first list holds every file type of the current category, matching the "all" tab.
		data = downLoadAction.getDownloadListByType(currentType);

		listView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		// The "all" tab reloads without a file-type filter and returns early, so the filtered
		// reload at the end of the method is skipped.
		if (v == allLayout) {
			currentFileType = "";
			data = downLoadAction.getDownloadListByType(currentType);
			checkMap.clear();
			checkFile.clear();
			getNbBar().nbRightText.setText("确定(0)");
			adapter.notifyDataSetChanged();
			startAnimToLayout(line);
			return;
		} else if (v == docLayout) {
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
		} else if (getNbBar().nbRightText == v) {// 完成
			// With nothing checked the screen closes with result 1000 and no callback; the opener
			// treats 1000 as done.
			if (checkFile.size() == 0) {
				setResult(1000);
				finish();
				return;
			}
			ArrayList<FrmDownLoadModel> selectedList = new ArrayList<FrmDownLoadModel>();
			// The selected list follows the map's iteration order, not necessarily list order;
			// false entries left by unchecking are skipped.
			for (Integer integer : checkMap.keySet()) {
				// 跳过已取消勾选的项
				if (!Boolean.TRUE.equals(checkMap.get(integer))) {
					continue;
				}
				FrmDownLoadModel downloadModel = checkFile.get(integer);
				selectedList.add(downloadModel);
			}
			// Without a callback the confirm button neither reports nor closes the screen.
			if (checkFileCallBack != null) {
				checkFileCallBack.checkedCallBack(tag, selectedList, checkFile);
				setResult(1000);
				finish();
			}
			return;
		}
		// Every type tab except "all" reaches here. The list is reloaded for the chosen file type
		// and checkmarks, the checked files and their count are reset, because positions now point
		// at different files.
		data = downLoadAction.getDownloadListByTypeAndFileType(currentType,
				currentFileType);
		checkMap.clear();
		checkFile.clear();
		getNbBar().nbRightText.setText("确定(0)");
		adapter.notifyDataSetChanged();
	}

	/**
	 * 启动动画
	 */
	void startAnimToLayout(LinearLayout layout) {
		// The "all" bar is the single moving indicator: it slides back to 0 for the "all" tab, or
		// to the chosen tab's x position, over 200 ms.
		if (line == layout) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(line,
					"translationX", line.getX(), 0);

			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(200);
			animSet.playTogether(animator);
			animSet.start();
		} else {
			ObjectAnimator animator = ObjectAnimator.ofFloat(line,
					"translationX", line.getX(), layout.getX());

			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(200);
			animSet.playTogether(animator);
			animSet.start();
		}

	}

	/**
	 * 下载附件适配器
	 *
	 */
	public class AttacthDownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the model; callers needing the file use data directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadViewHodler hodler;
			// Rows are inflated once and their child views cached in a holder; the checkbox icon
			// is sized to 35 dp converted to pixels.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(MOAChooseAttachListActivity.this.getActivity())
						.inflate(R.layout.moa_download_adapter, null);
				hodler = new DownloadViewHodler();
				hodler.fileTypeIcon = (ImageView) convertView
						.findViewById(R.id.moa_download_adapter_filetype_icon);
				hodler.titleTv = (TextView) convertView
						.findViewById(R.id.moa_download_adapter_filename);
				hodler.sizeTv = (TextView) convertView
						.findViewById(R.id.moa_download_adapter_size);
				hodler.opBtn = (ImageView) convertView
						.findViewById(R.id.moa_download_adapter_status_icon);
				hodler.opBtn.setColorFilter(null);
				hodler.opBtn.getLayoutParams().width = DensityUtil.dip2px(
						MOAChooseAttachListActivity.this.getActivity(), 35);
				hodler.opBtn.getLayoutParams().height = DensityUtil.dip2px(
						MOAChooseAttachListActivity.this.getActivity(), 35);
				convertView.setTag(hodler);
			} else {
				hodler = (DownloadViewHodler) convertView.getTag();
			}
			FrmDownLoadModel item = data.get(position);
			// 标题
			hodler.titleTv.setText(item.Name);

			// 大小
			hodler.sizeTv.setText(IMChatAction.getFileSize(item.FileSize));
			// A missing or false entry shows the unchecked icon, so rows never tapped render
			// unchecked.
			if (checkMap.get(position) != null && checkMap.get(position)) {
				hodler.opBtn.setImageResource(R.drawable.moa_checked_btn);
			} else {
				hodler.opBtn.setImageResource(R.drawable.moa_unchecked_btn);
			}
			// 附件类型图标
			String appext = item.Name
					.substring(item.Name.lastIndexOf(".") + 1);
			// The icon is looked up by the text after the last dot. For a name without a dot, such
			// as "readme", the whole name is used. If no matching asset exists, the error is
			// printed and the icon is cleared.
			try {
				InputStream is = MOAChooseAttachListActivity.this.getResources().getAssets().open("imgRes/attachicon/ico_" + appext + "_large@2x.png");
				try {
					Bitmap bm = BitmapFactory.decodeStream(is);
					hodler.fileTypeIcon.setImageBitmap(bm);
				} finally {
					// The stream is closed even if decoding throws.
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing matters because recycled row views would otherwise keep the previous
				// row's icon.
				hodler.fileTypeIcon.setImageBitmap(null);
			}

			return convertView;

		}

		class DownloadViewHodler {
			ImageView fileTypeIcon;// 附件类型
			TextView titleTv;// 标题
			TextView sizeTv;// 大小
			ImageView opBtn;// 操作
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles one row. Example: tapping position 2 first stores checkFile {2: model} and
		// checkMap {2: true}, and the label reads "确定(1)"; tapping it again removes 2 from
		// checkFile, sets checkMap {2: false} and shows "确定(0)".
		FrmDownLoadModel downLoadModel = data.get(position);
		boolean ischeck;
		if (checkMap.get(position) != null && checkMap.get(position)) {
			ischeck = false;
			checkFile.remove(position);
		} else {
			checkFile.put(position, downLoadModel);
			ischeck = true;
		}
		checkMap.put(position, ischeck);
		// Redraws rows so the check icon follows checkMap.
		adapter.notifyDataSetChanged();
		getNbBar().nbRightText.setText("确定(" + checkFile.size() + ")");
	}
}
