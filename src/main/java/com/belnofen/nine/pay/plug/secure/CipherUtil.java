/*
 * Wraps DESPlus to encrypt and decrypt message bodies, either with the shared work key in
 * Data.deskey or with a key the caller passes in.
 */
package com.belnofen.nine.pay.plug.secure;

import com.belnofen.nine.pay.plug.constant.Data;

public class CipherUtil {


	/**
	 * 用工作密钥加密报文体
	 * @param encryptdata 待加密的报文体
	 */
	public static String encryptData(String encryptdata) throws Exception {
		// Stays empty if DESPlus fails, because the exception is printed and swallowed, so callers
		// get an empty string instead of an exception.
		String secretData = "";

		try {
			DESPlus des = new DESPlus(Data.deskey);
			secretData = des.encrypt(encryptdata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return secretData;
	}


	/**
	 * 用工作密钥解密报文体
	 * @param decryptdata 待解密的报文体
	 */
	public static String decryptData(String decryptdata) throws Exception {
		DESPlus des = new DESPlus(Data.deskey);
		return des.decrypt(decryptdata);
	}

	/**
	 * 用指定密钥加密报文体
	 * @param encryptdata 待加密的报文体
	 */
	public static String encryptData(String encryptdata,String key) throws Exception {
		String secretData = "";

		try {
			DESPlus des = new DESPlus(key);
			secretData = des.encrypt(encryptdata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return secretData;
	}

	/**
	 * 用指定密钥解密报文体，空报文原样返回
	 * @param decryptdata 待解密的报文体
	 */
	public static String decryptData(String decryptdata,String key) throws Exception {
		// Null or empty input skips DESPlus and is returned unchanged; the one-argument overload
		// passes every input to DESPlus.
		if (decryptdata != null && !"".equals(decryptdata)) {
			DESPlus des = new DESPlus(key);
			decryptdata = des.decrypt(decryptdata);
		}

		return decryptdata;
	}

}
