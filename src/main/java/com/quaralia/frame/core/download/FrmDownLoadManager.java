/*
 * Schedules file downloads through one shared instance. downLoad fills in the model's folder, name
 * and local path, and can pick a free name. It then creates a FrmDownLoadThread and starts it,
 * unless at least five rows in the Frame_DownLoad table have status 0, in which case the model is
 * marked queued. Every thread created here is kept in a map keyed by download id, which pause,
 * resume and lookup calls consult. nextDownloadModel starts a thread for the first table row with
 * status 3. Ids come from a counter stored as a config value.
 */
package com.quaralia.frame.core.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.db.service.FrmDBService;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

public class FrmDownLoadManager {

    /**
     * Compared with rows of status 0 in the table, not with the size of the thread map.
     */
    private final static int MAX_DOWNLOAD_COUNT = 5;
    private static final String Gen_DownloadId = "Gen_DownloadId";
    /**
     * Created by the first getInstance call; later calls ignore their context argument and share
     * this instance.
     */
    private static FrmDownLoadManager downLoadManager;
    Context context;
    public static final String DownloadId = "DownloadId";
    public static final String Brocast_Action_Download_Finish = "Brocast_Action_Download_Finish";
    /**
     * Maps a download id to the thread made for it. Entries are added by downLoad, contineDownlaod
     * and nextDownloadModel, and this class never removes one.
     */
    private HashMap<Long, FrmDownLoadThread> idKeyAndThreadValue;

    FrmDownLoadManager(Context context) {
        this.context = context;
        idKeyAndThreadValue = new HashMap<>();
    }

    public static FrmDownLoadManager getInstance(Context context) {
        if (downLoadManager == null) {
            downLoadManager = new FrmDownLoadManager(context);
        }
        return downLoadManager;
    }

    /**
     * Stored statically in FrmDownLoadThread, so it reaches threads created afterwards and threads
     * that find no listener when run begins.
     */
    public void setDwonLoadListener(FrmDownLoadListener dwonLoadListener) {
        FrmDownLoadThread.setDownloadListener(dwonLoadListener);
    }

    public void downLoad(FrmDownLoadModel downloadModel, boolean isAutoRename) {


        if (TextUtils.isEmpty(downloadModel.fileDir)) {

            downloadModel.fileDir = AppUtil.getStoragePath() + "/attach";
        }
        if (TextUtils.isEmpty(downloadModel.Name)) {

            // Example: for a URL ending in /docs/b.pdf?x=1 the name is first b.pdf?x=1, then b.pdf
            // once the query is cut; decoding plus File.getName keeps only the last path segment.
            downloadModel.Name = downloadModel.Url.substring(downloadModel.Url.lastIndexOf("/") + 1);
            if (downloadModel.Name.contains("?")) {
                downloadModel.Name = downloadModel.Name.substring(0, downloadModel.Name.indexOf("?"));
                downloadModel.Name = new File(URLDecoder.decode(downloadModel.Name)).getName();
            }
        }


        downloadModel.LocalPath = downloadModel.fileDir + "/" + downloadModel.Name;
        // fileIsExists creates the folder when it is missing; if that fails, no thread is made and
        // the model gets no id.
        if (!fileIsExists(downloadModel.fileDir)) {
            return;
        }


        File file = new File(downloadModel.LocalPath);
        // Without renaming, an existing file is kept and the thread continues from its current
        // length instead of starting over.
        if (isAutoRename && file.exists()) {
            downloadModel.Name = reFileName(downloadModel);
            downloadModel.LocalPath = downloadModel.fileDir + "/" + downloadModel.Name;

        }

        FrmDownLoadThread loadThread = new FrmDownLoadThread(downloadModel.Url, downloadModel.LocalPath);
        loadThread.setContext(context);
        // The two-argument constructor has already taken a fresh id from genDownloadId.
        downloadModel.DownLoadId = loadThread.getDownloadId();
        idKeyAndThreadValue.put(downloadModel.DownLoadId, loadThread);
        // A queued download still leaves an unstarted thread in the map; nextDownloadModel later
        // starts a new thread for rows whose stored status is 3.
        if (isDownloadMaxCount()) {
            // 排队等待下载
            downloadModel.Status = 3;

        } else {
            loadThread.start();
        }


    }


    boolean isDownloadMaxCount() {

        int count = getDownloadCount();


        return count >= MAX_DOWNLOAD_COUNT;
    }

    private String reFileName(FrmDownLoadModel downloadModel) {

        return reFileName(downloadModel.fileDir, downloadModel.Name);
    }

    /**
     * Splits at the first dot and returns the first name not present in fileDir. Example:
     * archive.tar.gz tries archive_1.tar.gz, then archive_2.tar.gz; a name with no dot gives
     * readme_1.
     */
    public static String reFileName(String fileDir, String Name) {


        String fileFix = "";

        if (Name.indexOf(".") != -1) {
            fileFix = Name.substring(Name.indexOf("."));
            Name = Name.substring(0, Name.indexOf("."));
        }


        int cout = 0;
        while (true) {
            cout++;
            String newName = Name + "_" + cout + fileFix;
            File file = new File(fileDir + "/" + newName);
            if (file == null || !file.exists()) {
                return newName;
            }
        }
    }

    /**
     * Returns true for an existing directory, otherwise the result of mkdirs; a plain file at that
     * path makes mkdirs return false.
     */
    boolean fileIsExists(String strFile) {
        File f = new File(strFile);
        if (!f.exists() || !f.isDirectory()) {
            return f.mkdirs();
        }
        return true;
    }

    /**
     * Counts rows with status 0, the status a thread writes when it starts; with no rows matched
     * the count stays 0.
     */
    int getDownloadCount() {
        FrmDBOpenHelper dbOpenHelper = FrmDBOpenHelper.getInstance();


        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        Cursor cur = db.rawQuery("select count(*) from Frame_DownLoad where Status=0", null);
        int count = 0;
        while (cur.moveToNext()) {
            count = cur.getInt(0);
        }
        cur.close();

        return count;
    }

    /**
     * Only sets the cancel flag: the thread reacts at its next one-second poll, writes status 1
     * and starts the next queued download. Unknown ids are ignored.
     */
    public void pauseDownload(long loadId) {

        FrmDownLoadThread loadThread = idKeyAndThreadValue.get(loadId);
        if (loadThread != null) {
            loadThread.setCancelDownlaod(true);
        }

    }

    /**
     * Makes a new thread under the same id and path when none is mapped or the mapped one was
     * cancelled; it resumes from the local file's current length.
     */
    public void contineDownlaod(FrmDownLoadModel downloadModel) {
        FrmDownLoadThread loadThread = idKeyAndThreadValue.get(downloadModel.DownLoadId);
        if (loadThread == null || loadThread.cancelDownload) {

            loadThread = new FrmDownLoadThread(downloadModel.Url, downloadModel.LocalPath, downloadModel.DownLoadId);
            loadThread.setContext(context);
            loadThread.start();
            idKeyAndThreadValue.put(downloadModel.DownLoadId, loadThread);
        }

    }

    /**
     * Reads the last id, treating missing or empty as 0, then stores and returns it plus one: the
     * first call gives 1, the next 2.
     */
    public long genDownloadId() {
        String maxValue = FrmDBService.getConfigValue(Gen_DownloadId);
        if (maxValue == null || "".equals(maxValue)) {
            maxValue = "0";
        }
        long newId = Long.parseLong(maxValue);
        newId++;
        FrmDBService.setConfigValue(Gen_DownloadId, String.valueOf(newId));
        return newId;
    }

    /**
     * Picks only the first row with status 3 in the order the query returns, and restarts it under
     * its stored id and local path.
     */
    public void nextDownloadModel(long loadId) {
        FrmDBOpenHelper dbOpenHelper = FrmDBOpenHelper.getInstance();


        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from Frame_DownLoad where Status = 3", null);
        FrmDownLoadModel model = null;
        if (cur.moveToNext()) {
            model = new FrmDownLoadModel();
            model.DownLoadId = cur.getLong(cur.getColumnIndex("DownLoadId"));
            model.Status = cur.getInt(cur.getColumnIndex("Status"));
            model.Type = cur.getString(cur.getColumnIndex("Type"));
            model.FileSize = cur.getString(cur.getColumnIndex("FileSize"));
            model.LocalPath = cur.getString(cur.getColumnIndex("LocalPath"));
            model.Name = cur.getString(cur.getColumnIndex("Name"));
            model.Url = cur.getString(cur.getColumnIndex("Url"));
            model.fileDir = cur.getString(cur.getColumnIndex("FileDir"));
            model.FileType = cur.getString(cur.getColumnIndex("FileType"));


        }
        cur.close();
        if (model != null) {

            FrmDownLoadThread loadThread = new FrmDownLoadThread(model.Url, model.LocalPath, model.DownLoadId);
            loadThread.setContext(context);
            loadThread.start();
            idKeyAndThreadValue.put(model.DownLoadId, loadThread);
        }
    }

    /**
     * True while any thread object is mapped for the id, started, finished or not yet started.
     */
    public boolean hasDownloadInThread(long downLoadId) {
        if (idKeyAndThreadValue.get(downLoadId) == null) {
            return false;
        }
        return true;
    }
}
