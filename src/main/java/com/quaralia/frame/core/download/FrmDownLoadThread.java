/*
 * Runs a single download. It reads the file size from the response headers and may rename the
 * target from Content-Disposition. It records status and size in the Frame_DownLoad row for its
 * id, then fetches the remaining bytes in PerSize-megabyte ranges, one FrmFileDownLoadThread at a
 * time, starting from the local file's current length so a partial file is resumed. While each
 * chunk runs it polls once a second for cancel, chunk error, a deleted file and stalls, and
 * reports progress to its listener. Finish, pause, error, stall and exception paths call the
 * manager's nextDownloadModel, some only when a listener is set; the deleted-file path deletes the
 * row instead.
 */
package com.quaralia.frame.core.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.db.FrmDBOpenHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class FrmDownLoadThread extends Thread {
    /**
     * Chunk size in megabytes; each child gets up to PerSize*1024*1024 bytes, 5242880 for 5.
     */
    public static int PerSize = 5;//M
    /**
     * Each poll sleeps one second, so 30 polls without new bytes mean about 30 seconds of no
     * progress.
     */
    private static int Wait_Times = 30; //等待子线程的循环次数，如果超过一定的次数还没有反馈，就直接抛出下载失败。

    String urlStr;
    String fileName;
    private long downloadId;
    private int blockSize;
    /**
     * Recomputed in run from the bytes still missing; 5 is only the starting value.
     */
    private int threadNum = 5;
    private int fileSize = 0;
    /**
     * Bytes done before the current chunk: the starting file length plus each finished chunk.
     */
    private int downloadedSize = 0;
    File localFile;
    private Context context;
    /**
     * Shared by every thread and set through the manager's setDwonLoadListener.
     */
    static FrmDownLoadListener lastListener;
    /** The listener set when this download was made: each download reports to its own. */
    FrmDownLoadListener downLoadListener = lastListener;
    String threadNo;
    /**
     * Counts consecutive polls in which the total did not grow; lastDownloadSize holds the total
     * seen at the previous poll.
     */
    int waitTimes;
    public boolean cancelDownload;
    int lastDownloadSize;

    public static void setDownloadListener(FrmDownLoadListener downLoadListener) {
        FrmDownLoadThread.lastListener = downLoadListener;
    }

    /**
     * Used for new downloads and takes a fresh id from the manager's counter.
     */
    public FrmDownLoadThread(String urlStr, String fileName) {
        this.urlStr = urlStr;
        this.fileName = fileName;
        downloadId = FrmDownLoadManager.getInstance(context).genDownloadId();

    }

    /**
     * Reuses a known id, as done for resuming and for starting a queued row.
     */
    public FrmDownLoadThread(String urlStr, String fileName, long downloadId) {
        this.urlStr = urlStr;
        this.fileName = fileName;
        this.downloadId = downloadId;
    }

    public long getDownloadId() {
        return downloadId;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void run() {


        waitTimes = 0;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // getContentLength gives -1 when the length is unknown. A Content-Length header then
            // overrides it, or else the part after the slash of Content-Range: bytes 0-99/1234
            // gives 1234.
            fileSize = conn.getContentLength();
            Map<String, List<String>> map = conn.getHeaderFields();
            List<String> contentLenList = map.get("Content-Length");
            List<String> contentRangeList = map.get("Content-Range");
            List<String> contentDispositionList = map.get("Content-Disposition");
            // Only the headers of this connection are used; the child threads request the bytes
            // with their own ranges.
            conn.disconnect();
            if (contentLenList != null) {//从返回的响应头中读取文件大小。
                fileSize = Integer.parseInt(contentLenList.get(0));
            } else if (contentRangeList != null) {
                String rangeValue = contentRangeList.get(0);
                fileSize = Integer.parseInt(rangeValue.substring(rangeValue.indexOf("/") + 1));
            }

            localFile = new File(fileName);
            String localName = localFile.getName();

            if (contentDispositionList != null) {
                String value = contentDispositionList.get(0);

                // Takes the text after the first '=' and strips the quotes. Example: attachment;
                // filename="a%20b.pdf" gives a%20b.pdf, which decodes to a b.pdf.
                if (value.contains("=")) {
                    value = value.substring(value.indexOf("=") + 1);
                    if (value.startsWith("\"")) {
                        value = value.substring(1);
                    }
                    if (value.endsWith("\"")) {
                        value = value.substring(0, value.length() - 1);
                    }

                } else {
                    value = "";
                }
                value = baseName(URLDecoder.decode(value));

                if (!TextUtils.isEmpty(value)) {

                    // Renames only when the planned name appears in the URL and the server's name
                    // differs; a taken name gets a _N suffix, and the final path is written to the
                    // row.
                    if (urlStr.contains(localName) && !localName.equals(value)) {
                        fileName = fileName.replace(localName, value);
                        localFile = new File(fileName);

                        if (localFile != null && localFile.exists()) {

                            fileName = fileName.replace(value, FrmDownLoadManager.reFileName(localFile.getParent(), value));
                            localFile = new File(fileName);
                        }
                        updateFilePath(fileName);
                    }
                }
            }
            // A download made before its screen listened (the manager opens as it starts) reports to the
            // listener set since.
            if (downLoadListener == null) {
                downLoadListener = lastListener;
            }
            // Without a listener, neither the size nor status 0 is written here.
            if (downLoadListener != null) {

                updateDownLoadFileSize(fileSize, downloadId);
                // 下载中
                updateDownloadStatus(0, fileSize);
                downLoadListener.onStart(downloadId, fileSize);
            }


            // Length of a partial file left by an earlier run, 0 when no file exists.
            long currentFileSize = localFile.length();


            // A file whose length already matches is reported as finished without requesting any
            // bytes.
            if (currentFileSize == fileSize) {
                if (context != null) {
                    Intent intent = new Intent(FrmDownLoadManager.Brocast_Action_Download_Finish);

                    intent.putExtra(FrmDownLoadManager.DownloadId, this.getDownloadId());

                    context.sendBroadcast(intent);
                }
                if (downLoadListener != null) {
                    downLoadListener.onPercent(downloadId, fileSize, fileSize);
                    downLoadListener.onFinish(downloadId, fileName);
                    // 下载完成
                    updateDownloadStatus(4, fileSize);
                    FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
                }
                return;
            } else {
                // Example with 12 MB total and 5 MB chunks: a fresh start gives 12/5 = 2, plus one
                // for the 2 MB remainder, so 3 chunks; with 4 MB already on disk, 8/5 = 1 plus one
                // gives 2.
                if (currentFileSize != 0) {
                    threadNum = (int) (fileSize - currentFileSize) / (PerSize * 1024 * 1024);
                } else {
                    threadNum = fileSize / (PerSize * 1024 * 1024);
                }
            }
            if ((fileSize - currentFileSize) % (PerSize * 1024 * 1024) != 0) {
                threadNum++;
            }

            blockSize = PerSize * 1024 * 1024;

            downloadedSize = (int) currentFileSize;
            lastDownloadSize = downloadedSize;
            // With an unknown size, the partial file is deleted and a single range from 0 is
            // fetched.
            if (fileSize == -1) {
                localFile.delete();
                threadNum = 1;
            }
            /* 将下载任务分配给每个线程 */
            for (int i = 0; i < threadNum; i++) {
                // Ranges are inclusive and shifted by the existing length. With 4 MB on disk the
                // first runs from 4194304 to 9437183, and the last is clipped to fileSize-1.
                int startPos = (int) (blockSize * i + currentFileSize);// 开始位置
                int endPos = (int) (blockSize * (i + 1) - 1 + currentFileSize);// 结束位置

                if (endPos >= fileSize) {
                    endPos = fileSize - 1;
                }
                if (fileSize == -1) {
                    startPos = 0;
                    downloadedSize = 0;
                    lastDownloadSize = downloadedSize;
                    endPos = PerSize * 1024 * 1024 * 1024;
                }

                /* 开启线程下载 */
                FrmFileDownLoadThread downLoadThread = new FrmFileDownLoadThread(url, localFile, startPos, endPos, this);
                downLoadThread.setName("Thread" + i);
                // The loop below waits for this child before the next one is created, so chunks
                // run one after another.
                downLoadThread.start();
                // 等待子线程下载完成
                while (!downLoadThread.isFinished()) {
                    // Checked before each sleep, so a pause acts within about a second; the
                    // partial file is kept for contineDownlaod.
                    if (cancelDownload) {
                        Log.i("kestrel", "Thread========cancelDownload");
                        if (downLoadListener != null) {
                            // 暂停
                            updateDownloadStatus(1, downloadedSize);
                            downLoadListener.onPanse(downloadId);
                            FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
                        }
                        return;
                    }

                    // 如果某一线程有问题，就删除此文件
                    if (downLoadThread.isError()) {
                        // 删除此文件
                        localFile.delete();
                        // 下载失败
                        updateDownloadStatus(2, downloadedSize);
                        if (downLoadListener != null) {
                            downLoadListener.onError(downloadId, downLoadThread.getErrorMsg());
                        }
                        FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
                        return;
                    }
                    sleep(1000);
                    // A file removed mid-download deletes the row and reports an error; this path
                    // does not start the next queued download.
                    if (!localFile.exists()) {
                        removeDownloadById(downloadId);
                        if (downLoadListener != null) {
                            downLoadListener.onError(downloadId, "本地文件不存在或被更改");
                        }
                        return;
                    }
                    // Progress is finished bytes plus the current child's count; a total of 0
                    // tells the listener the size is unknown.
                    if (downLoadListener != null) {
                        if (fileSize == -1) {
                            downLoadListener.onPercent(downloadId, downloadedSize + downLoadThread.getDownloadSize(), 0);
                        } else {
                            downLoadListener.onPercent(downloadId, downloadedSize + downLoadThread.getDownloadSize(), fileSize);
                        }
                    }
                    // A poll without growth counts toward the stall limit only while the size is
                    // unknown or not yet reached; any growth resets the count.
                    if (downloadedSize + downLoadThread.getDownloadSize() == lastDownloadSize && (lastDownloadSize < fileSize || fileSize == -1)) {
                        waitTimes++;
                    } else {
                        waitTimes = 0;
                        lastDownloadSize = downloadedSize + downLoadThread.getDownloadSize();
                    }
                    if (waitTimes >= Wait_Times) {
                        // 下载失败
                        updateDownloadStatus(2, downloadedSize);
                        if (downLoadListener != null) {
                            downLoadListener.onError(downloadId, "下载文件失败！");
                        }

                        FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
                        return;
                    }

                }
                // 服务器返回200时，整个文件已一次下载完
                if (downLoadThread.is200DownloadFlag) {
                    // Setting threadNum to 1 ends the loop at its next check, whatever i is.
                    threadNum = 1;
                }
                downloadedSize += downLoadThread.getDownloadSize();
            }
            // Status 4 is stored with the byte total, which goes into the FileSize column.
            if (downLoadListener != null) {
                // 下载完成
                updateDownloadStatus(4, downloadedSize);
                downLoadListener.onFinish(downloadId, fileName);
                FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
            }

            if (context != null) {
                Intent intent = new Intent(FrmDownLoadManager.Brocast_Action_Download_Finish);

                intent.putExtra(FrmDownLoadManager.DownloadId, this.getDownloadId());

                context.sendBroadcast(intent);

            }
        } catch (Exception e) {
            // The exception reaches a listener only when one is set, and only then is the next
            // queued download started.
            if (downLoadListener != null) {
                e.printStackTrace();
                downLoadListener.onError(downloadId, e.getMessage());
                FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
            }
        }
    }

    /**
     * The size lands in FileSize: on start it is the total, on pause or error the bytes done
     * before the current chunk.
     */
    void updateDownloadStatus(int status, int size) {

        FrmDBOpenHelper dbOpenHelper = FrmDBOpenHelper.getInstance();


        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put("Status", status);
        cvUpdate.put("FileSize", size);


        String where = "DownloadId = ?";

        db.update("Frame_DownLoad", cvUpdate, where,
                new String[]{String.valueOf(downloadId)});


    }

    void updateFilePath(String filePath) {
        FrmDBOpenHelper dbOpenHelper = FrmDBOpenHelper.getInstance();


        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        ContentValues cvUpdate = new ContentValues();
        // Name is the part after the last '/' of the new path.
        cvUpdate.put("Name", filePath.substring(filePath.lastIndexOf("/") + 1));
        cvUpdate.put("LocalPath", filePath);


        String where = "DownloadId = ?";

        db.update("Frame_DownLoad", cvUpdate, where,
                new String[]{String.valueOf(downloadId)});


    }

    /**
     * Writes the same column that updateDownloadStatus also sets; at start both get fileSize.
     */
    void updateDownLoadFileSize(int size, long downloadId) {

        FrmDBOpenHelper dbOpenHelper = FrmDBOpenHelper.getInstance();


        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        ContentValues cvUpdate = new ContentValues();


        cvUpdate.put("FileSize", size);


        String where = "DownloadId = ?";

        db.update("Frame_DownLoad", cvUpdate, where,
                new String[]{String.valueOf(downloadId)});

    }

    /**
     * Once the row is deleted, neither getDownloadCount nor nextDownloadModel sees this download.
     */
    void removeDownloadById(long downloadId) {
        FrmDBOpenHelper dbOpenHelper = FrmDBOpenHelper.getInstance();


        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        db.delete("Frame_DownLoad", "DownloadId = ?",
                new String[]{String.valueOf(downloadId)});

    }

    /**
     * Stores the value in FileSize, the column the size methods also write.
     */
    void updateDownLoadPercent(int percent, long downloadId) {
        FrmDBOpenHelper dbOpenHelper = FrmDBOpenHelper.getInstance();


        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put("FileSize", percent);

        String where = "DownloadId = ?";

        db.update("Frame_DownLoad", cvUpdate, where,
                new String[]{String.valueOf(downloadId)});


    }

    /**
     * Only sets the flag; run acts on it at its next poll.
     */
    public void setCancelDownlaod(boolean cancelDownlaod) {
        this.cancelDownload = cancelDownlaod;
    }

    /**
     * Drops any folder part of a header name, e.g. ../x.pdf gives x.pdf; . and .. become empty and
     * run then ignores them.
     */
    private static String baseName(String name) {
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }
}
