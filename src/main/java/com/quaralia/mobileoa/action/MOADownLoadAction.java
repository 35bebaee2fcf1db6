package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.io.FileOpenUtil;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MOADownLoadAction {
	private SQLiteDatabase db;

	public static final String TAG = "MOADownLoadAction";
	FrmDownLoadManager downLoadManager;
	FrmDBOpenHelper dbHelper;
	Context context;
	Class downloadClass;
	public MOADownLoadAction(Context Context) {
		context = Context;
		downLoadManager = FrmDownLoadManager.getInstance(Context);
		dbHelper = FrmDBOpenHelper.getInstance();
		
		downloadClass = MOADownloadAttachManagerActivity.class;
	}
	
	public final static String DOWNLOAD_TYPE_TODO ="TODO";
	public final static String DOWNLOAD_TYPE_CLASSITFY ="CLASSITFY";
	public final static String DOWNLOAD_TYPE_MAIL ="MAIL";
	public final static String DOWNLOAD_TYPE_NETDISK ="NETDISK";
	public final static String DOWNLOAD_TYPE_IM ="IM";
	/**
	 * Two fixed decimals; getPercent uses it.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00"); 


	/**
	 * 默认下载
	 * @param Url 下载地址
	 * @param Name 名称
	 * @param Type 类型
	 * @param isRefresh 是否刷新
	 * @return 下载ID，文件已存在时为-1
	 */
	public long download(String Url, String Name, String Type,boolean isRefresh) {
		// A refresh skips the existence check. Otherwise, when downloadFileIsExists finds a
		// finished file (and opens it), no download starts and -1 is returned.
		if(isRefresh){
			return toDownload(Url, Name, Type,false,isRefresh);
		}else{
			if (!downloadFileIsExists(Url)) {// 已经存在的文件不重复下载
				return toDownload(Url, Name, Type,false,isRefresh);
			} else {
				return -1;
			}
		}
		
	}
	/**
	 * 后台下载
	 * @param Url 下载地址
	 * @param Name 名称
	 * @param Type 类型
	 * @param isRefresh 是否需要覆盖已存在的文件
	 * @return 下载ID，文件已存在时为-1
	 */
	public long downloadInBackground(String Url, String Name, String Type,boolean isRefresh){
		if(isRefresh){
			return toDownload(Url, Name, Type,true,isRefresh);
		}else{
			if (!downloadFileIsExists(Url)) {// 已经存在的文件不重复下载
				return toDownload(Url, Name, Type,true,isRefresh);
			} else {
				return -1;
			}
		}
	}
	
	/**
	 * Returns the download id: either a new one or the id of the existing row for this URL.
	 */
	long toDownload(String Url, String Name, String Type,boolean isBackgroundDownload,boolean isRefresh) {
		FrmDownLoadModel downloadfile = null;
		// A foreground download opens the manager activity with the extra "Download" set to true
		// before the file is queued.
		if (!isBackgroundDownload) {
			Intent intent = new Intent(context, downloadClass);
			intent.putExtra("Download", true);
			context.startActivity(intent);
		}
		// A null result means no row for this URL, which selects the new-record branch below.
		downloadfile = getDownloadModelByUrl(Url);// 先判断文件是否已经下载
		FrmDownLoadModel item = new FrmDownLoadModel();
		
		String fileDir ="";
		// For example, Type "MAIL" gives the storage path plus "/attach/mail", while "IM" uses
		// "/im" directly under the storage path.
		if (DOWNLOAD_TYPE_TODO.equals(Type)) {
			fileDir = AppUtil.getStoragePath()+"/attach/todo";
		}else if(DOWNLOAD_TYPE_NETDISK.equals(Type)){
			fileDir = AppUtil.getStoragePath()+"/attach/netdisk";
		}else if(DOWNLOAD_TYPE_CLASSITFY.equals(Type)){
			fileDir = AppUtil.getStoragePath()+"/attach/classitfy";
		}else if(DOWNLOAD_TYPE_MAIL.equals(Type)){
			fileDir = AppUtil.getStoragePath()+"/attach/mail";
		}else if(DOWNLOAD_TYPE_IM.equals(Type)){
			fileDir = AppUtil.getStoragePath()+"/im";
		}
		
		// A new row is queued with Status 1 and no refresh, then stored by addLocalBD. The id
		// returned is whatever addLocalBD left in item.DownLoadId, generated there if it was 0 or
		// below.
		if (downloadfile == null) {// 文件未下载过
			item.Name = Name;
			item.Url = Url;
			item.Type = Type;
			item.Status = 1;
			item.fileDir = fileDir;
			downLoadManager.downLoad(item, false);
			addLocalBD(item);
			return item.DownLoadId;
		} else {// 响应重复下载
			if(isRefresh){
				if (DOWNLOAD_TYPE_TODO.equals(Type)) {
					File file = new File(downloadfile.LocalPath);
					file.delete();
					isRefresh = true;
				}
				downloadfile.fileDir = fileDir;
				removeDownloadById(downloadfile.DownLoadId);
				downLoadManager.downLoad(downloadfile,isRefresh);
				addLocalBD(downloadfile);
				return downloadfile.DownLoadId;// 返回该文件的ID
			}else{
				return downloadfile.DownLoadId;// 返回该文件的ID
			}
			
		}
	}


	public void pauseDownload(long DownLoadId) {
		downLoadManager.pauseDownload(DownLoadId);
	}

	/**
	 * Reloads the model from the table by id; if no row matches, getDownloadModelById supplies an
	 * empty model.
	 */
	public void contineDownload(long DownLoadId) {
		FrmDownLoadModel downloadfile = getDownloadModelById(DownLoadId);
		downLoadManager.contineDownlaod(downloadfile);
	}

	/**
	 *判断文件是否存在，已下载完成时直接打开
	 */
	public boolean downloadFileIsExists(String Url) {
		// Only the first row for the URL is read. The method returns true only when LocalPath is
		// non-empty, the file exists with nonzero length and Status is 4. In that case it opens
		// the file, which needs context to be an Activity because of the cast.
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from Frame_DownLoad where Url = ?", new String[] { String.valueOf(Url) });
		FrmDownLoadModel item = new FrmDownLoadModel();
		if (cursor.moveToNext()) {

			item.DownLoadId = cursor.getLong(cursor
					.getColumnIndex("DownLoadId"));
			item.Status = cursor.getInt(cursor.getColumnIndex("Status"));
			item.Type = cursor.getString(cursor.getColumnIndex("Type"));
			item.FileSize = cursor.getString(cursor
					.getColumnIndex("FileSize"));
			item.LocalPath = cursor.getString(cursor
					.getColumnIndex("LocalPath"));
			item.Name = cursor.getString(cursor.getColumnIndex("Name"));
			item.Url = cursor.getString(cursor.getColumnIndex("Url"));
			item.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
			item.FileType = cursor.getString(cursor.getColumnIndex("FileType"));
		}
		cursor.close();
		if (item.LocalPath!=null&&!"".equals(item.LocalPath)) {
			File file = new File(item.LocalPath);
			Log.i("tracy", "file.length=" + file.length());
			if (file.exists()
					&& file.length() != 0
					&& item.Status == 4) {
				FileOpenUtil.openFile((Activity)context, file);
				return true;
			} else {
				return false;
			}
		}else{//LocalPath为空  则之前没有下载过这个文件
			return false;
		}
		
		
	}

	/**
	 * Lists unfinished rows (Status other than 4). Each row passes through checkDownloadStatus,
	 * which may reset its status both in the item and in the table.
	 */
	public ArrayList<FrmDownLoadModel> getDownloadList() {
		ArrayList<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>();
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from Frame_DownLoad where Status!=4", null);
		while (cursor.moveToNext()) {
			FrmDownLoadModel item = new FrmDownLoadModel();

			item.DownLoadId = cursor.getLong(cursor
					.getColumnIndex("DownLoadId"));
			item.Status = cursor.getInt(cursor.getColumnIndex("Status"));
			item.Type = cursor.getString(cursor.getColumnIndex("Type"));
			item.FileSize = cursor.getString(cursor
					.getColumnIndex("FileSize"));
			item.LocalPath = cursor.getString(cursor
					.getColumnIndex("LocalPath"));
			item.Name = cursor.getString(cursor.getColumnIndex("Name"));
			item.Url = cursor.getString(cursor.getColumnIndex("Url"));
			item.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
			item.FileType = cursor.getString(cursor.getColumnIndex("FileType"));
			
			checkDownloadStatus(item);
			list.add(item);
		}
		cursor.close();
		return list;
	}
	/**
	 * 比对实际下载的文件大小与数据库记录的是否一致，如不一致，则修改下载状态
	 * @param item
	 */
	void checkDownloadStatus(FrmDownLoadModel item){
		if (item.LocalPath!=null) {
			File file = new File(item.LocalPath);
			if (!"".equals(item.FileSize) && (file.length()!=Integer.parseInt(item.FileSize))
					&& !FrmDownLoadManager.getInstance(context).hasDownloadInThread(item.DownLoadId)) {
				item.Status = 1;
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("Status", item.Status);
				int updateCount = db.update("Frame_DownLoad", values, "DownloadId = ?",
						new String[] { String.valueOf(item.DownLoadId) });
				Log.i("tracy", "updateCount="+updateCount);
			}
		}
	}
	/**
	 * Only finished rows (Status 4) of the given type are returned.
	 */
	public ArrayList<FrmDownLoadModel> getDownloadListByType(String Type) {
		ArrayList<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>();
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from Frame_DownLoad where Type = ? and Status=4", new String[] { String.valueOf(Type) });
		while (cursor.moveToNext()) {

			FrmDownLoadModel item = new FrmDownLoadModel();

			item.DownLoadId = cursor.getLong(cursor
					.getColumnIndex("DownLoadId"));
			item.Status = cursor.getInt(cursor.getColumnIndex("Status"));
			item.Type = cursor.getString(cursor.getColumnIndex("Type"));
			item.FileSize = cursor.getString(cursor
					.getColumnIndex("FileSize"));
			item.LocalPath = cursor.getString(cursor
					.getColumnIndex("LocalPath"));
			item.Name = cursor.getString(cursor.getColumnIndex("Name"));
			item.Url = cursor.getString(cursor.getColumnIndex("Url"));
			item.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
			item.FileType = cursor.getString(cursor.getColumnIndex("FileType"));
			list.add(item);
		}
		cursor.close();
		return list;
	}
	/**
	 * FileType is compared with the category string that getFileType stored, such as
	 * "FILE_TYPE_PHOTO".
	 */
	public ArrayList<FrmDownLoadModel> getDownloadListByTypeAndFileType(String Type,String FileType) {
		ArrayList<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>();
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from Frame_DownLoad where Type = ? and FileType = ? and Status=4", new String[] { String.valueOf(Type), String.valueOf(FileType) });
		while (cursor.moveToNext()) {

			FrmDownLoadModel item = new FrmDownLoadModel();

			item.DownLoadId = cursor.getLong(cursor
					.getColumnIndex("DownLoadId"));
			item.Status = cursor.getInt(cursor.getColumnIndex("Status"));
			item.Type = cursor.getString(cursor.getColumnIndex("Type"));
			item.FileSize = cursor.getString(cursor
					.getColumnIndex("FileSize"));
			item.LocalPath = cursor.getString(cursor
					.getColumnIndex("LocalPath"));
			item.Name = cursor.getString(cursor.getColumnIndex("Name"));
			item.Url = cursor.getString(cursor.getColumnIndex("Url"));
			item.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
			item.FileType = cursor.getString(cursor.getColumnIndex("FileType"));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public FrmDownLoadModel getDownloadModelById(long downloadId) {

		FrmDownLoadModel item = new FrmDownLoadModel();
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from Frame_DownLoad where DownloadId = " + downloadId , null);
		if (cursor.moveToNext()) {

			item.DownLoadId = cursor.getLong(cursor
					.getColumnIndex("DownLoadId"));
			item.Status = cursor.getInt(cursor.getColumnIndex("Status"));
			item.Type = cursor.getString(cursor.getColumnIndex("Type"));
			item.FileSize = cursor.getString(cursor
					.getColumnIndex("FileSize"));
			item.LocalPath = cursor.getString(cursor
					.getColumnIndex("LocalPath"));
			item.Name = cursor.getString(cursor.getColumnIndex("Name"));
			item.Url = cursor.getString(cursor.getColumnIndex("Url"));
			item.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
			item.FileType = cursor.getString(cursor.getColumnIndex("FileType"));
			
		}
		cursor.close();

		return item;
	}

	public FrmDownLoadModel getDownloadModelByUrl(String Url) {

		FrmDownLoadModel item = null;
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from Frame_DownLoad where Url = ?", new String[] { String.valueOf(Url) });
		if (cursor.moveToNext()) {
			item = new FrmDownLoadModel();
			item.DownLoadId = cursor.getLong(cursor
					.getColumnIndex("DownLoadId"));
			item.Status = cursor.getInt(cursor.getColumnIndex("Status"));
			item.Type = cursor.getString(cursor.getColumnIndex("Type"));
			item.FileSize = cursor.getString(cursor
					.getColumnIndex("FileSize"));
			item.LocalPath = cursor.getString(cursor
					.getColumnIndex("LocalPath"));
			item.Name = cursor.getString(cursor.getColumnIndex("Name"));
			item.Url = cursor.getString(cursor.getColumnIndex("Url"));
			item.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
			item.FileType = cursor.getString(cursor.getColumnIndex("FileType"));
		}
		cursor.close();

		return item;
	}

	/**
	 * Generates an id when DownLoadId is 0 or below, and writes it back to the item for the
	 * caller. Stores "" for a null FileSize so checkDownloadStatus skips the size check.
	 * Recomputes FileType from Name, so Name must not be null.
	 */
	public void addLocalBD(FrmDownLoadModel item) {
		db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// 没有下载ID时生成新的下载ID
		if(item.DownLoadId<=0){
			item.DownLoadId = downLoadManager.genDownloadId();
		}
		
		values.put("DownLoadId", item.DownLoadId);
		values.put("Name", item.Name);
		values.put("Type", item.Type);
		values.put("FileSize", item.FileSize==null?"":item.FileSize);
		values.put("Status", item.Status);
		values.put("LocalPath", item.LocalPath);
		values.put("Url", item.Url);
		values.put("FileDir", item.fileDir);
		item.FileType = getFileType(item.Name);
		values.put("FileType", item.FileType);
		long insert = db.insert("Frame_DownLoad", null, values);
		Log.i(TAG, "insert size =" + insert);
	}
	public String getFileType(String filename){
		String FileType = "";
		// Takes the text after the last dot. "report.docx" gives "docx"; a name without a dot
		// gives the whole name, which falls to FILE_TYPE_OTHER unless some list contains it.
		String type = filename.substring(filename.lastIndexOf(".") + 1);
		if(FrmDownLoadModel.officeList.contains(type)){
			FileType = "FILE_TYPE_OFFICE";
		}else if(FrmDownLoadModel.photoList.contains(type)){
			FileType = "FILE_TYPE_PHOTO";
		}else if(FrmDownLoadModel.musicList.contains(type)){
			FileType = "FILE_TYPE_MUSIC";
		}else if(FrmDownLoadModel.videoList.contains(type)){
			FileType = "FILE_TYPE_VIDEO";
		}else{
			FileType = "FILE_TYPE_OTHER";
		}
		return FileType;
	}
	/**
	 * 更新下载对象的名称
	 * @param Name 新名称
	 * @param item 下载对象
	 */
	public void updateDownloadFileName(String Name,FrmDownLoadModel item){
		db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Name", Name);
		values.put("LocalPath", item.LocalPath);
		int count = db.update("Frame_DownLoad", values, "DownloadId = ?",
				new String[] { String.valueOf(item.DownLoadId) });
		Log.i("tracy", "updateCount="+count);
	}
	void removeDownloadById(long downloadId) {
		db = dbHelper.getWritableDatabase();
		int rowsDeleted = db.delete("Frame_DownLoad",
				"DownloadId = ?",
				new String[] { String.valueOf(downloadId)});
		Log.i("tracy", "delete count="+rowsDeleted);
	}

	/**
	 * Removes only the table row; the local file and any running transfer are untouched.
	 */
	public void delete(long downloadId) {
		removeDownloadById(downloadId);
		
	}
	/**
	 * Formats num1 as a percentage of num2 without a "%" sign, e.g. 512 of 2048 gives "25.00". A
	 * zero total returns "0" instead of formatting NaN or infinity.
	 */
	public String getPercent(int num1,int num2){
		if(num2==0){
			return "0";
		}
		float a=(float)num1/(float)num2;
		return decimalFormat.format(a*100);
	}
}
