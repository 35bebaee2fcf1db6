/*
 * POSTs a JSON string and returns the reply, with the same timeout, null-on-failure and readText
 * decoding as HttpUtil. A null json throws inside the try block and so also yields null.
 */
package com.quaralia.frame.core.net;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON接口请求。
 */
public class NetUtil {

	/**
	 * 以UTF-8 POST一段JSON，返回应答正文；连接失败、超时或非200应答时返回null。
	 */
	public static String httpPost(String url, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(HttpUtil.TIMEOUT);
			conn.setReadTimeout(HttpUtil.TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The length counts UTF-8 bytes, not chars: "中文" is 2 chars but 6 bytes. Declaring
			// json.length() would make the fixed-length stream fail.
			byte[] body = json.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return HttpUtil.readText(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
