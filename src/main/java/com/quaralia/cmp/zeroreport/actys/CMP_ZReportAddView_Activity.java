/*
 * Screen for writing a new report or editing an existing one for a single date, with photo
 * attachments. onCreate reads the model, gives it a RowGuid when empty and creates a folder named
 * after it. Camera or gallery picks pass through onActivityResult to decodeFile, which writes a
 * smaller JPEG and hands it to uploadFileTsk. Each upload's returned path joins uploadFileList,
 * shown by the adapter. Submit runs an insert or an update task and closes the screen only on a
 * non-null result.
 */
package com.quaralia.cmp.zeroreport.actys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.cmp.zeroreport.model.ZReport_UserView_Model;
import com.quaralia.cmp.zeroreport.task.Task_UploadAddZReportFile;
import com.quaralia.cmp.zeroreport.task.Task_ZReport_Insert;
import com.quaralia.cmp.zeroreport.task.Task_ZReport_Update;
import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CMP_ZReportAddView_Activity extends MOABaseActivity implements ActionSheet.MenuItemClickListener,
		View.OnClickListener {

	ImageView ivAddAttach;
	EditText etReport;
	CheckBox cbZeroReport;
	Button btSubmit;
	ListView lv;
	ListAdapter adapter = new ListAdapter();
	public ZReport_UserView_Model model;
	/**
	 * Paths returned by successful uploads, in upload order; the adapter draws one row per entry
	 * and decodes each as a local file.
	 */
	List<String> uploadFileList = new ArrayList<String>();

	/**
	 * Set in onItemClick just before the camera starts and read back when request 1001 returns, so
	 * it holds the latest capture target.
	 */
	String photoFullPath;
	/**
	 * Text of model.RecordData before its first space, or the whole string when there is none;
	 * shown as the title and sent as the insert date.
	 */
	String cudate;
	String folderPath;
	// 增加的为true，编辑的为false
	boolean isNewReport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_zreportaddview_activity);
		setTheme(R.style.ActionSheetStyleIOS7);

		ivAddAttach = (ImageView) findViewById(R.id.ivAddAttach);
		ivAddAttach.setOnClickListener(this);
		etReport = (EditText) findViewById(R.id.etReport);
		cbZeroReport = (CheckBox) findViewById(R.id.cbZeroReport);
		btSubmit = (Button) findViewById(R.id.btSubmit);
		btSubmit.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);

		// The "model" extra is required: a missing one leaves model null and the next line throws.
		model = (ZReport_UserView_Model) getIntent().getSerializableExtra("model");
		cudate = model.RecordData.split(" ")[0];
		getNbBar().setNBTitle(cudate);
		// An empty RowGuid marks a new report. The random UUID given here is used both for
		// attachment uploads and for the later insert, so files uploaded before submit share the
		// report's guid.
		if (model.RowGuid.equals("")) {
			isNewReport = true;
			model.RowGuid = UUID.randomUUID().toString();
		}

		if (isNewReport == false) {
			btSubmit.setText("修改");
			// 修改时从查看页面带来的内容开始
			etReport.setText(getIntent().getStringExtra("content"));
			cbZeroReport.setChecked(getIntent().getBooleanExtra("isZeroReport", false));
		}

		folderPath = AppUtil.getStoragePath() + "/zeroreport/" + model.RowGuid;
		File folderFile = new File(folderPath);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
	}

	@Override
	public void onClick(View v) {

		if (v == ivAddAttach) {
			ActionSheet dialog = new ActionSheet(getActivity());
			dialog.setCancelButtonTitle("取消");
			// Item order matters: onItemClick treats index 0 as camera and 1 as gallery.
			dialog.addItems("拍照", "相册");
			dialog.setItemClickListener(this);
			dialog.setCancelableOnTouchMenuOutside(true);
			dialog.showMenu();
		} else if (v == btSubmit) {
			// Both branches send the checkbox as "1" or "0"; insert also sends the date, update
			// sends model.Status instead. A null result keeps the screen open so the user can
			// submit again.
			if (isNewReport) {
				Task_ZReport_Insert tsk = new Task_ZReport_Insert();
				tsk.content = etReport.getText().toString();
				tsk.rowguid = model.RowGuid;
				tsk.date = cudate;
				tsk.isZeroReport = cbZeroReport.isChecked() ? "1" : "0";
				tsk.refreshHandler = new BaseRequestor.RefreshHandler() {
					@Override
					public void refresh(Object obj) {
						if (obj == null)
							return;
						CMP_ZReportAddView_Activity.this.finish();
					}
				};
				tsk.start();
			} else {

				Task_ZReport_Update tsk = new Task_ZReport_Update();
				tsk.rowguid = model.RowGuid;
				tsk.content = etReport.getText().toString();
				tsk.status = model.Status;
				tsk.isZeroReport = cbZeroReport.isChecked() ? "1" : "0";
				tsk.refreshHandler = new BaseRequestor.RefreshHandler() {
					@Override
					public void refresh(Object obj) {
						if (obj == null)
							return;
						CMP_ZReportAddView_Activity.this.finish();
					}
				};
				tsk.start();

			}
		}
	}

	@Override
	public void onItemClick(int itemPosition) {
		if (itemPosition == 0) {
			String filename = DateUtil.convertDate(new Date(), "yyyyMMddHHmmss") + ".jpg";
			photoFullPath = folderPath + "/" + filename;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0); // 横拍
			// The camera writes the full image to photoFullPath, which is why request 1001 ignores
			// the returned intent data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoFullPath)));
			startActivityForResult(intent, 1001);

		} else if (itemPosition == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 1002);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				decodeFile(photoFullPath);
			} else if (requestCode == 1002) {
				Uri selectedImageUri = data.getData();

				// MEDIA GALLERY
				Cursor cursor = getContentResolver().query(selectedImageUri, null, null, null, null);
				cursor.moveToFirst();
				HashMap<String, String> hashMap = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					hashMap.put(cursor.getColumnName(i), cursor.getString(i));
				}
				cursor.close();

				String selectedImagePath = hashMap.get("_data");
				decodeFile(selectedImagePath);
			}
		}

	}

	/**
	 * Decodes in two passes: bounds first, then at a sample size of outWidth / 720 with a floor of
	 * 1. A 3000-pixel-wide photo gives 3000 / 720 = 4; a 500-pixel one gives 0, raised to 1 so it
	 * is not scaled.
	 */
	public void decodeFile(String path) {
		BitmapFactory.Options pOptions = new BitmapFactory.Options();
		// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，此时计算原始大小
		pOptions.inJustDecodeBounds = true;

		Bitmap mBt = BitmapFactory.decodeFile(path, pOptions);
		// 这是缩放比例
		int be = pOptions.outWidth / 720;

		System.out.println(pOptions.outWidth);
		System.out.println(pOptions.outHeight);

		if (be <= 0)
			be = 1;
		// 开始压缩图片，需要将inJustDecodeBounds设置为false，否则图片不会加载到内存中
		pOptions.inJustDecodeBounds = false;
		// 使用这个参数设置缩放比例
		pOptions.inSampleSize = be;
		mBt = BitmapFactory.decodeFile(path, pOptions);
		// The "s" suffix keeps the copy apart from a camera file with the same timestamp in the
		// same folder, such as T.jpg and Ts.jpg.
		String filename = DateUtil.convertDate(new Date(), "yyyyMMddHHmmss") + "s.jpg";
		String path2 = folderPath + "/" + filename;
		File file1 = new File(path2);
		FileOutputStream os = null;
		boolean saved = false;
		try {
			os = new FileOutputStream(file1);

			// Quality 70; saved turns true only when compress reports success, and the stream is
			// closed in finally either way.
			if (mBt.compress(Bitmap.CompressFormat.JPEG, 70, os)) {
				os.flush();
				saved = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Only a written copy is uploaded; a failed write ends here without notice.
		if (!saved)
			return;

		uploadFileTsk(filename, path2);
	}

	/**
	 * Uploads one file under the report's RowGuid. A non-null result's string form is taken as the
	 * file's path, added to the list and the rows refreshed, while a null result is ignored.
	 */
	public void uploadFileTsk(String filename, String path) {
		Task_UploadAddZReportFile tsk = new Task_UploadAddZReportFile();
		tsk.filename = filename;
		tsk.filepath = path;
		tsk.rowguid = model.RowGuid;
		tsk.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object obj) {
				if (obj == null)
					return;
				EpointToast.showShort(getContext(), "附件上传成功");
				String filepath = obj.toString();
				uploadFileList.add(filepath);
				adapter.notifyDataSetChanged();
			}
		};
		tsk.start();
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return uploadFileList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(getContext());
			ViewHoler holder;
			if (convertView == null) {
				holder = new ViewHoler();
				convertView = factory.inflate(R.layout.cmp_zreportaddview_adapter, null);
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
				holder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoler) convertView.getTag();
			}

			String path = uploadFileList.get(position);
			BitmapFactory.Options pOptions = new BitmapFactory.Options();
			// A large sample size keeps each thumbnail decode small, since the full image is never
			// needed here.
			pOptions.inSampleSize = 20;
			Bitmap bt = BitmapFactory.decodeFile(path, pOptions);
			holder.ivPhoto.setImageBitmap(bt);
			// The shown name is the text after the last "/", e.g. "a/b/c.jpg" gives "c.jpg".
			String filename[] = path.split("/");
			holder.tvFileName.setText(filename[filename.length - 1]);
			return convertView;
		}

		class ViewHoler {
			ImageView ivPhoto;
			TextView tvFileName, tvStatus;
		}

	}

	public static final int Task_ZReport_Update_TaskId = 2;

	public static final int Task_ZReport_Insert_TaskId = Task_ZReport_Update_TaskId + 1;

}
