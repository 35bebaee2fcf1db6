/*
 * Hashes a password to MD5 as lowercase hex via EncryptUtil.toHex; 16 digest bytes give 32
 * characters.
 */
package com.quaralia.frame.core.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具。
 */
public class MDUtil {

	/**
	 * 密码摘要：UTF-8文本的MD5，32位小写十六进制。
	 */
	public static String authPassword(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
			return EncryptUtil.toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
