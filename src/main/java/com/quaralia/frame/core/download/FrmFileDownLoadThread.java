/*
 * Downloads one byte range of a URL into a shared local file from its own thread, so that several
 * instances can fill different parts of the same file. run first tries a ranged request. If that
 * throws, it falls back to fetching the whole resource from offset zero. The owner polls the
 * outcome through isFinished, getDownloadSize, isError and getErrorMsg. Each read loop stops early
 * when the owning FrmDownLoadThread sets cancelDownload.
 */
package com.quaralia.frame.core.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FrmFileDownLoadThread extends Thread
{
	private static final int BUFFER_SIZE = 1024;
	private URL url;
	private File file;
	/**
	 * Inclusive byte offsets of this thread's slice; curPosition starts at startPosition and moves
	 * past endPosition as chunks arrive.
	 */
	private int startPosition;
	private int curPosition;
	private int endPosition;
	private boolean finished = false;
	private int downloadSize = 0;
	public FrmDownLoadThread downLoadThread;
	/**
	 * Set as soon as download200 runs, so the owner can tell that the full-file path was used.
	 */
	public boolean is200DownloadFlag;
	private boolean isError = false;
	private String errorMsg;

	public FrmFileDownLoadThread(URL url, File file, int startPosition, int endPosition, FrmDownLoadThread dlThread)
	{
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.curPosition = startPosition;
		this.endPosition = endPosition;
		this.downLoadThread = dlThread;
	}

	/**
	 * Any exception from the ranged attempt triggers one further download200, including an
	 * exception thrown by the download200 that download206 may call itself; only a failure there
	 * marks the thread as errored.
	 */
	public void run()
	{
		try
		{
			download206();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				download200();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				isError = true;
				errorMsg = e1.toString();
			}
		}

	}

	/**
	 * Ignores the assigned range: downloadSize is reset and the full response body is written from
	 * the start of the file. finished is set after the loop whether it ended at end of stream or
	 * on cancellation.
	 */
	private void download200() throws Exception
	{
		is200DownloadFlag = true;
		downloadSize = 0;
		byte[] buf = new byte[BUFFER_SIZE];
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setAllowUserInteraction(true);
		Log.i("tracy", "startPosition=" + startPosition + "endPosition=" + endPosition);

		File file = this.file;
		RandomAccessFile threadfile = new RandomAccessFile(file, "rw");
		try
		{
		threadfile.seek(0);

		int code = con.getResponseCode();
		Log.i("tracy", "getResponseCode=" + code);
		if (code == 200)
		{
			BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
			while (true)
			{
				int len = bis.read(buf, 0, BUFFER_SIZE);
				if (len == -1)
				{
					break;
				}
				threadfile.write(buf, 0, len);
				downloadSize += len;
				if (downLoadThread.cancelDownload)
				{
					Log.i("tracy", "FileThread cancelDownload");
					con.disconnect();
					break;
				}
			}
			finished = true;
			bis.close();
			threadfile.close();
		}
		else
		{
			isError = true;
			errorMsg = "下载中断，服务器ResponseCode=" + code;
		}
		}
		finally
		{
			threadfile.close();
			con.disconnect();
		}

		Log.i("tracy", "downloadSize=" + downloadSize + "endPosition=" + endPosition);
	}

	private void download206() throws Exception
	{
		byte[] buf = new byte[BUFFER_SIZE];
		HttpURLConnection con = (HttpURLConnection) url.openConnection();

		con.setAllowUserInteraction(true);
		// 设置当前线程下载的起点，终点
		con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
		Log.i("tracy", "startPosition=" + startPosition + "endPosition=" + endPosition);

		File file = this.file;
		RandomAccessFile threadfile = new RandomAccessFile(file, "rw");
		try
		{
		// Seeking before writing places this slice at its own offset, so parallel threads sharing
		// the file write to separate regions.
		threadfile.seek(startPosition);

		int code = con.getResponseCode();
		Log.i("tracy", "getResponseCode=" + code);
		// A 200 means the server ignored the Range header and sent the whole file, so the full
		// download path takes over.
		if (code == 200)
		{
			download200();
		}
		else
		{
			if (code == 206)// 表示服务器响应了Range的请求 
			{
				BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
				while (curPosition <= endPosition)
				{
					int len = bis.read(buf, 0, BUFFER_SIZE);
					if (len == -1)
					{
						break;
					}
					threadfile.write(buf, 0, len);
					curPosition += len;
					// The last chunk can overshoot the range; the whole chunk is written but only
					// the bytes inside the range are counted. With start 0, end 1023 and one
					// 1024-byte read, curPosition becomes 1024 and the count adds 1024 - 1 + 1 =
					// 1024.
					if (curPosition > endPosition)
					{
						downloadSize += len - (curPosition - endPosition) + 1;
					}
					else
					{
						downloadSize += len;
					}
					if (downLoadThread.cancelDownload)
					{
						Log.i("tracy", "FileThread cancelDownload");
						con.disconnect();
						break;
					}
				}
				// Since endPosition is inclusive, a complete slice has downloadSize equal to end
				// minus start plus one, e.g. 0 to 1023 needs 1024; a cancelled or short read
				// leaves finished false.
				int endPosition2 = endPosition;
				int startPosition2 = startPosition;

				// 下载量与区间长度一致，或 endPosition 为 PerSize*1024*1024*1024 时视为完成
				if (endPosition2 - startPosition2 == downloadSize - 1
						|| endPosition2 == FrmDownLoadThread.PerSize * 1024 * 1024 * 1024)
				{
					finished = true;
					Log.i("tracy", "FileThread finished---------------------");

				}
				else
				{
					Log.i("tracy", "FileThread break---------------------");
				}
				bis.close();
				threadfile.close();
			}
			else
			{
				isError = true;
				errorMsg = "下载中断，服务器ResponseCode=" + code;
			}

			Log.i("tracy", "downloadSize=" + downloadSize + "endPosition=" + endPosition);
		}
		}
		finally
		{
			threadfile.close();
			con.disconnect();
		}
	}

	public boolean isFinished()
	{
		return finished;
	}

	public int getDownloadSize()
	{
		return downloadSize;
	}

	public boolean isError()
	{
		return isError;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}
}
