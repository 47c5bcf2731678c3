/*
 * Encrypts and decrypts UTF-8 text with one DES key and turns the ciphertext into lowercase hex
 * and back. The constructor builds both ciphers once, so encrypt and decrypt only run doFinal on
 * the ready instances.
 */
package com.belnofen.nine.pay.plug.secure;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密：密钥取前8个字节，密文为十六进制文本，可直接放入 key=value&amp;… 报文
 */
public class DESPlus {
	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	/**
	 * Only the first 8 UTF-8 bytes of key are used, and a shorter key leaves the rest of keyBytes
	 * at zero.
	 */
	public DESPlus(String key) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] src = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, 8));
		SecretKey secret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, secret);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, secret);
	}

	/**
	 * PKCS5 padding rounds the output up to the next multiple of 8 bytes, so 5 input bytes give 8
	 * cipher bytes (16 hex characters) and 8 input bytes give 16 (32 hex characters).
	 */
	public String encrypt(String src) throws Exception {
		byte[] data = encryptCipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * Reads two hex characters per byte, so "ab12" becomes 0xab, 0x12; an odd trailing character
	 * is ignored, and bad hex or bad padding makes parseInt or doFinal throw.
	 */
	public String decrypt(String hex) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(decryptCipher.doFinal(data), StandardCharsets.UTF_8);
	}
}
