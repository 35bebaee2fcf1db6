/*
 * Callbacks keyed by download id, fired on the download thread, so UI changes must be posted to
 * the main thread.
 */
package com.quaralia.frame.core.download;

/**
 * 下载进度回调，在下载线程中调用。
 */
public interface FrmDownLoadListener {

	void onStart(long downloadId, int totalSize);

	void onPercent(long downloadId, int downloadedSize, int totalSize);

	void onFinish(long downloadId, String localPath);

	void onError(long downloadId, String msg);

	void onPanse(long downloadId);
}
