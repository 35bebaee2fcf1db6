/*
 * Downloads a URL to a local path on a worker thread and shows a horizontal progress dialog; on
 * success it opens the file through FileOpenUtil. Dialog updates are posted to a Handler bound to
 * the constructing thread. Cancelling the dialog only sets isStop: the read loop notices it at the
 * next chunk, aborts the request and stops, and the final UI task then deletes the file instead of
 * opening it. Failures are logged to storage and remove the partial file.
 */
package com.quaralia.frame.core.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.quaralia.frame.core.io.FileOpenUtil;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class EpointDownloader extends Thread {

	private Handler handler = new Handler();

	private String urlStr;

	private String filePath;

	private ProgressDialog progressDialog;

	private Activity activity;

	private long total;

	private HttpClient httpClient;
	
	/**
	 * Written by the dialog's cancel listener on the UI thread and read by the download loop on
	 * this worker thread.
	 */
	private boolean isStop = false;

	/**
	 * 系统文件下载器
	 * @param ctx 上下文
	 * @param url 下载路径
	 * @param filePath 本地路径
	 */
	public EpointDownloader(Activity ctx, String url, String filePath) {
		this.urlStr = url;
		this.filePath = filePath;
		this.activity = ctx;
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						isStop = true;
					}
				});
		File file = new File(filePath);
		File parent = new File(file.getParent());
		if (!parent.exists()) {
			parent.mkdirs();
		}
	}
	
	/**
	 * 设置是否允许取消
	 * @param bool true:允许
	 */
	public EpointDownloader setCancelable(boolean bool){
		if(progressDialog != null){
			progressDialog.setCancelable(bool);
		}
		return this;
	}

	public void run() {
		try {
			handler.post(new Runnable() {
				public void run() {
					progressDialog.show();
				}
			});
			httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			params.setParameter("http.protocol.handle-redirects", true);
			// 参数：请求地址
			HttpGet request = new HttpGet(urlStr);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = response.getEntity();
				final long fileLength = httpEntity.getContentLength();
				if (fileLength == 0) {
					throw new Exception("服务器文件为空");
				}
				InputStream is = httpEntity.getContent();
				try {
				OutputStream os = new FileOutputStream(filePath);
				try {
				total = 0;
				byte[] buf = new byte[1024];
				int len = 0;

				while ((len = is.read(buf)) != -1) {
					// The flag is checked after a chunk has been read but before it is written, so
					// the chunk read at cancellation is discarded.
					if(!isStop){
						total += len;
						os.write(buf, 0, len);
						this.handler.post(new Runnable() {
						public void run() {
							// total is a long, so the multiply stays in long range; 1,000 of 4,000
							// bytes received gives 25.
							progressDialog
									.setProgress((int) (total * 100 / fileLength));
						}
					});}else{
						
						// Aborting the request and shutting down the connection manager releases
						// the connection; the guard keeps the abort from being repeated.
						if(!request.isAborted()){
							request.abort();
							httpClient.getConnectionManager().shutdown();
						}
						
						break;
					}
				}
				os.flush();
				} finally {
					os.close();
				}
				} finally {
					is.close();
				}
			} else {
				throw new Exception("文件下载失败:"
						+ response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.Log2Storage(IOHelp.throwException2String(e));
			// On any failure the partial file is removed and the dialog is dismissed. The method
			// then returns before the completion task is posted, so nothing is opened.
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
			handler.post(new Runnable() {
				public void run() {
					if(progressDialog!= null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			});
			return;
		}
		// Runs only after the streams have closed without error. It dismisses the dialog, then
		// either deletes the file left by a cancelled download or hands the complete file to
		// FileOpenUtil.
		this.handler.post(new Runnable() {
			public void run() {
				if(progressDialog!= null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(isStop){
					File file = new File(filePath);
					if(file.exists()){
						file.delete();
					}
				}else{
					FileOpenUtil.doOpenFile(activity, filePath);
				}
				
			}
		});
	}

}
