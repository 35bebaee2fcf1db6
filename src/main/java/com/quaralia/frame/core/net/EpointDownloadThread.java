/*
 * Downloads a URL to a local path on a worker thread while a horizontal progress dialog tracks the
 * percentage received. Showing, updating and dismissing the dialog and showing error toasts are
 * posted to a Handler. The caller's EpointDownloadNofify receives the path once the file is fully
 * written. Cancelling the dialog shuts down the HTTP connection manager, which makes the running
 * read fail and end through the error path.
 */
package com.quaralia.frame.core.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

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

public class EpointDownloadThread extends Thread {

	/**
	 * Bound to the constructing thread's Looper, so the object must be built on a thread that has
	 * one, normally the main thread, for the posted dialog and toast work to run there.
	 */
	private Handler handler = new Handler();

	private String urlStr;

	private String filePath;

	private ProgressDialog progressDialog;

	private Context con;

	private int total;

	private HttpClient httpClient;

	public interface EpointDownloadNofify {
		public void doAfterDownloaded(String downloadPah);
	}

	EpointDownloadNofify inotf;

	public EpointDownloadThread(Context con, String urlStr, String filePath,
			EpointDownloadNofify inotf) {
		this.urlStr = urlStr;
		this.filePath = filePath;
		this.con = con;
		this.inotf = inotf;
		progressDialog = new ProgressDialog(con);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				System.out.println("中断下载！");
				httpClient.getConnectionManager().shutdown();
			}
		});
		// The parent directory is created up front so that opening the output stream in run does
		// not fail on a missing folder.
		File file = new File(this.filePath);
		File parent = new File(file.getParent());
		if (!parent.exists()) {
			parent.mkdirs();
		}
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
			// Only status 200 is accepted; any other status becomes an exception whose message is
			// shown as a toast.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = response.getEntity();
				final long fileLength = httpEntity.getContentLength();
				System.out.println("remote file length:" + fileLength);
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
					total += len;
					os.write(buf, 0, len);

					this.handler.post(new Runnable() {
						public void run() {
							// total is widened to long before multiplying, because 30,000,000
							// bytes times 100 is 3,000,000,000, beyond the int range; with 512 of
							// 2048 bytes received the bar shows 25.
							progressDialog
									.setProgress((int) ((long) total * 100 / fileLength));
						}

					});
				}

				os.flush();
				} finally {
					os.close();
				}
				} finally {
					is.close();
				}
				// Runs on this worker thread, not the UI thread, and only after both streams have
				// been closed.
				inotf.doAfterDownloaded(filePath);
			} else {
				throw new Exception("文件下载失败:"
						+ response.getStatusLine().getStatusCode());
			}
		} catch (final Exception e) {
			e.printStackTrace();
			this.handler.post(new Runnable() {
				public void run() {
					Toast.makeText(con, e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			});
		} finally {
			// Posted on both success and failure, after any error toast, so the dialog is always
			// taken down.
			this.handler.post(new DismissDialogTask());
		}
	}

	class DismissDialogTask implements Runnable {
		public void run() {
			progressDialog.dismiss();
		}
	}
}
