/*
 * Drives the network-disk screens. It starts background tasks to list folders and files, create
 * folders and files, delete, share and upload, then parses their JSON replies into model lists and
 * resolves local paths and icons for files. Every task is built with one of the task-id constants
 * and the host activity as its BaseTask.BaseTaskCallBack, so the activity must implement that
 * interface and tells the replies apart by id. Files are kept under the app storage path in
 * attach/netdisk, one folder per file guid; openFile opens the local copy or downloads it to that
 * path.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.io.FileOpenUtil;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.net.EpointDownloader;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOANetDiskCreateFolderActivity;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;
import com.quaralia.mobileoa.task.MOAAttachUploadTask;
import com.quaralia.mobileoa.task.MOANetDiskChildFileTask;
import com.quaralia.mobileoa.task.MOANetDiskCreateFileTask;
import com.quaralia.mobileoa.task.MOANetDiskCreateFolderTask;
import com.quaralia.mobileoa.task.MOANetDiskDeleteShareTask;
import com.quaralia.mobileoa.task.MOANetDiskDeleteTask;
import com.quaralia.mobileoa.task.MOANetDiskGetFolersViewTask;
import com.quaralia.mobileoa.task.MOANetDiskSetShareTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MOANetDiskAction extends MOABaseAction {
	/**
	 * These ids are passed to each task and handed back to the activity's callback, so they must
	 * stay distinct for the activity to route results.
	 */
	public final static int GetRootFolderTaskId = 1;
	public final static int GetFilesTaskId = 2;
	public final static int CreateFolderTaskId = 3;
	public final static int DeleteFileTaskId = 5;
	public final static int SetShareTaskId = 6;
	public final static int DeleteShareTaskId = 7;
	public final static int UploadAttchTaskId = 8;
	public final static int CreateFileTaskId = 9;

	/**
	 * Request code given to startActivityForResult in createFolderDialog; the activity's result
	 * handler must check for the same value.
	 */
	public final static int CreateFolderRequestCode = 14;
	/**
	 * Same object as the inherited activity, kept as a Context for resource and asset lookups.
	 */
	public Context context;

	public String getImageUrl() {
		return AppUtil.getStoragePath() + "/upload/temp.png";
	}

	public MOANetDiskAction(MOABaseActivity activity) {
		super(activity);
		this.context = activity;
	}

	/**
	 * 根据父文件夹guid查询该文件夹下的所有文件夹
	 * 
	 * @param ParentFolderGuid
	 */
	public void getRootFolderLst(String ParentFolderGuid) {
		MOANetDiskGetFolersViewTask task = new MOANetDiskGetFolersViewTask(
				GetRootFolderTaskId, (BaseTask.BaseTaskCallBack) activity);
		task.ParentFolderGuid = ParentFolderGuid;
		task.start();
	}

	/**
	 * 根据TASK返回的JSONobject，解析出一个文件夹列表
	 * 
	 * @param job
	 */
	public List<MOANetDiskFolderInfoModel> getLstByJson(JsonObject job) {
		List<MOANetDiskFolderInfoModel> netdiskLst = new ArrayList<MOANetDiskFolderInfoModel>();
		// Any failure while reading UserArea or FolderList or while converting entries is logged,
		// and the empty list created above is returned.
		try {
			JsonObject userarea = job.get("UserArea").getAsJsonObject();
			JsonArray folderlist = userarea.getAsJsonArray("FolderList");
			netdiskLst = JsonUtil.DocumentJson(folderlist,
					MOANetDiskFolderInfoModel.class, "FolderInfo");
		} catch (Exception e) {
			LogUtil.Log2Storage("netdiskLst is Null");
		}
		return netdiskLst;
	}

	public void getFilesLst(String folderguid) {
		MOANetDiskChildFileTask task = new MOANetDiskChildFileTask(
				GetFilesTaskId, (BaseTask.BaseTaskCallBack) activity);
		task.ParentFolderGuid = folderguid;
		task.start();
	}

	public List<MOANetDiskFileInfoModel> getFilesByJson(JsonObject job) {
		List<MOANetDiskFileInfoModel> netdiskLst = new ArrayList<MOANetDiskFileInfoModel>();
		// This read sits outside the try, so a reply without UserArea throws to the caller, while
		// a missing or malformed ChildFilesList only yields an empty list.
		JsonObject userarea = job.get("UserArea").getAsJsonObject();
		try {

			JsonArray filelist = userarea.get("ChildFilesList")
					.getAsJsonArray();
			netdiskLst = JsonUtil.DocumentJson(filelist,
					MOANetDiskFileInfoModel.class, "ChildFilesInfo");
		} catch (Exception e) {

		}
		return netdiskLst;
	}

	public void openFile(MOANetDiskFileInfoModel info) {
		String filePath = getFilePath(info);
		File file = new File(filePath);
		if (file.exists()) {
			FileOpenUtil.openFile(activity, file);
		} else {
			// When no local copy exists, the file is fetched from the OA interface URL joined to
			// DownLoadUrl and saved to the path that getFilePath gives.
			new EpointDownloader(activity,
					MOABaseInfo.getOAInterfaceURL() + File.separator
							+ info.DownLoadUrl, filePath).start();
		}

	}

	/**
	 * Name:获取文件本地路径信息 Path **/
	public String getFilePath(MOANetDiskFileInfoModel file) {
		String basePath = AppUtil.getStoragePath() + "/attach/netdisk/";
		// E.g. Guid "g1" and Name "a.doc" give <storage>/attach/netdisk/g1/a.doc.
		String filePath = basePath + file.Guid + "/" + file.Name;
		try {
			// Both paths are made canonical and the base ends with a separator. A Name such as
			// "../../x" that resolves outside attach/netdisk, or into a sibling folder whose name
			// starts with netdisk, fails the prefix test and throws IllegalArgumentException. An
			// IOException while resolving is rethrown the same way.
			String base = new File(basePath).getCanonicalPath() + File.separator;
			if (!new File(filePath).getCanonicalPath().startsWith(base)) {
				throw new IllegalArgumentException("Invalid file path: " + filePath);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid file path: " + filePath, e);
		}
		return filePath;
	}

	/**
	 * 获取文件图标
	 * 
	 * @param fileName
	 */
	public Bitmap getImgByFileName(String fileName) {
		String filetype = "article";
		Bitmap bit = null;
		if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
			filetype = fileName.substring(fileName.lastIndexOf(".") + 1);
		}
		try {
			bit = decodeAsset("imgRes/attachicon/ico_" + filetype + "_large@2x.png");
			// The article asset is tried only when the typed asset opens but does not decode. A
			// missing typed asset makes open throw, which skips straight to the bundled drawable.
			if (bit == null) {
				bit = decodeAsset("imgRes/attachicon/ico_" + "article"
								+ "_large@2x.png");
			}
		} catch (IOException e1) {
			bit = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.img_netdisk_article);
		}
		return bit;
	}

	private Bitmap decodeAsset(String path) throws IOException {
		InputStream in = context.getResources().getAssets().open(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// Closed in finally so the asset stream is released even when decoding throws.
			in.close();
		}
	}

	/**
	 * 转换文件大小
	 * 
	 */
	public static String FormetFileSize(long size) {
		// Sizes use powers of 1024 and show two decimals in every non-zero case, e.g. 1536 gives
		// "1.50K" and 512 gives "512.00B"; only exactly 0 gives "0B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (size == 0) {
			fileSizeString = "0B";
		} else if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "G";
		}
		return fileSizeString;
	}

	public static int dp2px(int dpValue, Context context) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, r.getDisplayMetrics());
		// The cast truncates, e.g. 10 dp at density 1.5 gives 15, and 3 dp at density 1.5 gives 4
		// from 4.5.
		return (int) px;
	}

	public void createFolderDialog(String ParentFolderGuid) {
		Intent intent = new Intent(activity,
				MOANetDiskCreateFolderActivity.class);
		intent.putExtra("parentguid", ParentFolderGuid);
		activity.startActivityForResult(intent, CreateFolderRequestCode);
	}

	public void createFolder(String ParentFolderGuid, String FolderName) {
		MOANetDiskCreateFolderTask task = new MOANetDiskCreateFolderTask(
				CreateFolderTaskId, (BaseTask.BaseTaskCallBack) activity);
		task.FolderName = FolderName;
		task.ParentFolderGuid = ParentFolderGuid;
		task.start();
	}

	public void deleteFile(String FileGuid) {
		MOANetDiskDeleteTask task = new MOANetDiskDeleteTask(DeleteFileTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.FileGuid = FileGuid;
		task.start();
	}

	public void setShareTask(String FileGuid, boolean isshared) {
		MOANetDiskSetShareTask task = new MOANetDiskSetShareTask(SetShareTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.FileGuid = FileGuid;
		// Sharing sets RoleGuidList to "ALL". Otherwise only OuGuidList is set, to the guid that
		// MOALoginAction.setUserInfo stored under MOAConfigKeys_OuGuid.
		if (isshared) {
			task.RoleGuidList = "ALL";
		} else {
			task.OuGuidList = FrmDBService
					.getConfigValue("MOAConfigKeys_OuGuid");
		}
		task.start();
	}

	public void deleteShareTask(String FileGuid) {
		MOANetDiskDeleteShareTask task = new MOANetDiskDeleteShareTask(DeleteShareTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.FileGuid = FileGuid;
		task.start();
	}

	public void createFileTask(String fileName, long fileLength,
			String parentfolderguid) {
		MOANetDiskCreateFileTask task = new MOANetDiskCreateFileTask(
				CreateFileTaskId, (BaseTask.BaseTaskCallBack) activity);
		task.FileName = fileName;
		task.FileLength = fileLength;
		task.parentfolderguid = parentfolderguid;
		task.start();
	}

	public void uploadFile(String clientGuid, HashMap<String, Object> map) {
		// The upload task takes a list, so the single attachment map is wrapped in a one-element
		// list and tagged with the type NetHardDisk.
		List<HashMap<String, Object>> attachlist = new ArrayList<HashMap<String, Object>>();
		attachlist.add(map);
		MOAAttachUploadTask task = new MOAAttachUploadTask(UploadAttchTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.attches = attachlist;
		task.clientGuid = clientGuid;
		task.type = "NetHardDisk";
		task.start();
	}
}
