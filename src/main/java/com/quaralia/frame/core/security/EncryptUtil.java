/*
 * Builds request tokens from an app id, the current time and an HMAC-SHA256 over both. toHex is
 * package-visible and also used by MDUtil.
 */
package com.quaralia.frame.core.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口请求令牌（ValidateData）。
 */
public class EncryptUtil {

	/**
	 * 每次调用生成新令牌："appId:毫秒时间戳:签名" 的URL安全Base64（无填充），
	 * 签名为以appSecret为密钥对"appId:毫秒时间戳"做的HMAC-SHA256（小写十六进制）。
	 * 令牌只含字母、数字、'-'和'_'，可直接放进URL查询串和xml。
	 */
	public static String getToken(String appId, String appSecret) {
		// The millisecond timestamp makes each call's payload, and so its signature, differ.
		String payload = appId + ":" + System.currentTimeMillis();
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String sign = toHex(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
			// URL_SAFE uses '-' and '_' instead of '+' and '/', NO_WRAP omits line breaks, and
			// NO_PADDING drops trailing '='.
			return Base64.encodeToString((payload + ":" + sign).getBytes(StandardCharsets.UTF_8),
					Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			// A missing algorithm or an invalid key is rethrown unchecked, so callers get no
			// checked exception.
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes two digits, high nibble first. Masking with 0xf strips sign
			// extension: byte -1 shifted right is still -1, and & 0xf gives 15, so the output is
			// "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
