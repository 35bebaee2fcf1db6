/*
 * Appends one timestamped line per call to a file named after the current day. The method is
 * synchronized so concurrent callers in the process do not interleave their writes.
 */
package com.quaralia.frame.core.log;

import com.quaralia.frame.core.app.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把日志追加到存储目录下的 log/yyyy-MM-dd.log，每条一行并带时间。
 */
public class LogUtil {

	public static synchronized void Log2Storage(String msg) {
		Date now = new Date();
		File dir = new File(AppUtil.getStoragePath(), "log");
		dir.mkdirs();
		// Date and time both come from the same Date, so a line written just before midnight lands
		// in that day's file.
		File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log");
		try {
			// true opens in append mode. An IOException is only printed, so logging never throws
			// to the caller.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try {
				writer.write(new SimpleDateFormat("HH:mm:ss").format(now) + " " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
