/*
 * Wraps Android Base64: encode writes no line breaks, and decode reads the default format.
 */
package com.belnofen.nine.pay.plug.secure;

import android.util.Base64;

/**
 * Base64编解码
 */
public class MyBase64 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
