/*
 * Downloads a URL into a file on its own thread while a horizontal progress dialog shows the
 * percentage. When the copy succeeds, it opens the file with FileOpenUtil. Any failure shows its
 * message in a toast instead. All UI work is posted through a Handler bound to the constructing
 * thread, and the dialog is dismissed last in every outcome.
 */
package com.quaralia.androidmobile.core.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.widget.Toast;

import com.quaralia.frame.core.io.FileOpenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadThread extends Thread {

	private HttpClient httpClient;
	/**
	 * Bound to the thread that constructs this object, which should be the UI thread.
	 */
	private Handler handler = new Handler();
	private String urlStr;
	private ProgressDialog progressDialog;
	private int total;
	private String filePath;
	private Context con;

	public DownloadThread(Context con, String url, String path) {
		this.urlStr = url;
		this.filePath = path;
		this.con = con;
		progressDialog = new ProgressDialog(con);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				System.out.println("中断下载！");
				// Shuts down the client's connections to stop the transfer that run is performing.
				httpClient.getConnectionManager().shutdown();
			}
		});

		File localFile = new File(path);
		File parentFile = new File(localFile.getParent());
		if (!parentFile.exists()) {
			// The parent directory is created up front so that FileOutputStream can create the
			// file later.
			parentFile.mkdirs();
		}
	}

	@Override
	public void run() {
		try {

			handler.post(new Runnable() {

				@Override
				public void run() {
					progressDialog.show();
				}
			});
			httpClient = new DefaultHttpClient();
			// Redirects are followed, so only the final response's status is checked.
			httpClient.getParams().setParameter(
					ClientPNames.HANDLE_REDIRECTS, true);

			HttpGet httpGet = new HttpGet(urlStr);
			HttpResponse httpResponse = httpClient.execute(httpGet);

			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception("文件下载失败:"
						+ httpResponse.getStatusLine().getStatusCode());
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			final long fileLength = httpEntity.getContentLength();
			System.out.println("remote file length:" + fileLength);
			// Only an explicit zero length is rejected.
			if (fileLength == 0) {
				throw new Exception("服务器文件为空");
			}
			InputStream is = httpEntity.getContent();
			try {
			OutputStream os = new FileOutputStream(filePath);
			try {
			// total is shared with the posted progress updates, which read it when they run.
			total = 0;
			byte bs[] = new byte[1024];
			int len = 0;
			while ((len = is.read(bs)) != -1) {
				total += len;
				os.write(bs, 0, len);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The 100L keeps the product in long, so large files do not overflow int:
						// 512000 of 1024000 bytes gives 50.
						progressDialog.setProgress((int) (total * 100L / fileLength));
					}
				});
			}
			os.flush();
			} finally {
				// The nested finally blocks close the output stream and then the input stream,
				// even when a read or write fails.
				os.close();
			}
			} finally {
				is.close();
			}
			// Posted only after both streams are closed, so the file is complete when it is
			// opened.
			handler.post(new Runnable() {

				@Override
				public void run() {
					FileOpenUtil.doOpenFile(con, filePath);
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
			// A non-200 status, an empty file and I/O errors all reach this catch and show the
			// exception message.
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(con, e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			});
		} finally {
			// The Handler runs posts in order, so the dialog closes after the open or toast that
			// was posted before it.
			handler.post(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});
		}
	}
}
