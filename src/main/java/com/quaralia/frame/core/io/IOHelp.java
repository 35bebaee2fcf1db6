/*
 * Static file helpers: create directory chains, delete and measure trees by recursion, open a file
 * through FileOpenUtil, and render a stack trace as text.
 */
package com.quaralia.frame.core.io;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 文件与目录工具。
 */
public class IOHelp {

	/**
	 * 目录不存在时创建（含上级目录）。
	 */
	public static void FoldCreate(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 删除文件；是目录时连同其内容一起删除。
	 */
	public static void deleteFile(File file) {
		// listFiles() returns null for a plain file, which ends the recursion. A directory is
		// emptied first because delete() fails on a non-empty one, and that boolean result is
		// ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * 文件或目录（含子目录）的总大小，单位KB。
	 */
	public static double getDirSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			// Bytes divided by 1024.0 keeps fractions: 1536 bytes gives 1.5.
			return file.length() / 1024.0;
		}
		double size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	/**
	 * 用系统中能处理该类型的应用打开文件，见FileOpenUtil。
	 */
	public static void openFile(Context context, File file) {
		FileOpenUtil.doOpenFile(context, file.getPath());
	}

	/**
	 * 异常的完整堆栈文本。
	 */
	public static String throwException2String(Exception e) {
		// The trace is printed into an in-memory writer instead of stderr, then flushed and read
		// back as one string.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
