/*
 * Signs request text with MD5 and returns 32 lowercase hex characters; getSecureStr appends the
 * key to the text, with no separator, before hashing.
 */
package com.belnofen.nine.pay.plug.secure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 报文签名：十六进制MD5
 */
public class MD5Utils {

	/** src的MD5 */
	public static String getSecureStrNoKey(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// The checked exceptions of getInstance are rethrown unchecked, so callers need no
			// try.
			throw new IllegalStateException(e);
		}
	}

	/** src后接key的MD5 */
	public static String getSecureStr(String src, String key) {
		return getSecureStrNoKey(src + key);
	}
}
