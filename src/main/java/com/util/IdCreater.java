/*
 * Request signatures are this 16-character slice of the hex digest from MD5Utils.
 */
package com.util;

import com.belnofen.nine.pay.plug.secure.MD5Utils;

//请求签名
public class IdCreater {
	/**
	 * 16位MD5签名：UTF-8文本的小写MD5的第9到24位
	 */
	public static String crypt16(String src) {
		return MD5Utils.getSecureStrNoKey(src).substring(8, 24);
	}
}
