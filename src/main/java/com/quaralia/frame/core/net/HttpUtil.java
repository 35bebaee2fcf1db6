/*
 * Blocking HTTP helpers that share a 30-second timeout and readText, both also used by NetUtil.
 * Every failure path, a non-200 status included, returns null instead of throwing, and finally
 * always disconnects. Because they block, call them off the main thread, for example from
 * BaseRequestor.execute().
 */
package com.quaralia.frame.core.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * HTTP GET和文件上传。失败（连接、超时、非200应答）时返回null。
 */
public class HttpUtil {

	/**
	 * Milliseconds: 30 * 1000 = 30000, used separately for connect and for read.
	 */
	static final int TIMEOUT = 30 * 1000;

	/**
	 * GET请求，返回应答正文（UTF-8），失败返回null。
	 */
	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// getResponseCode() sends the request. Any status other than 200, even 201 or 204, is
			// treated as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readText(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以multipart/form-data上传文件（字段名file，文件名取路径最后一段），返回应答正文，失败返回null。
	 */
	public static String PostFileToService(String filePath, String url) {
		// A fresh random UUID per upload, so the boundary text will almost never appear inside the
		// file bytes.
		String boundary = UUID.randomUUID().toString();
		File file = new File(filePath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			// Closes the part with CRLF, then the boundary followed by "--" to mark the end of the
			// body.
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			InputStream in = new FileInputStream(file);
			try {
				// The declared length must equal the bytes written: a 100-byte head, a 2048-byte
				// file and a 40-byte tail give 2188. If the file changes size meanwhile, the write
				// fails and null is returned.
				conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
				OutputStream os = conn.getOutputStream();
				os.write(head);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.write(tail);
				os.close();
			} finally {
				// Closed in finally so the file handle is released even when writing throws.
				in.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readText(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读完流并按UTF-8转成字符串，然后关闭流。
	 */
	static String readText(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// Decoding once at the end keeps multi-byte UTF-8 characters intact when they are
			// split across two reads.
			return bos.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
