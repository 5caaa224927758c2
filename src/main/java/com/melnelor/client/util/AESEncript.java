package com.melnelor.client.util;

import com.melnelor.client.nat.NativeClass;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding: the same text always gives the same bytes, so a stored password can be
 * compared with a typed one. The key comes from the native library.
 */
public class AESEncript {

	private SecretKeySpec key;

	public AESEncript() {
		key = new SecretKeySpec(NativeClass.getKey(0).getBytes(), "AES");
	}

	public byte[] encrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(content.getBytes("utf-8"));
	}

	/**
	 * 小写十六进制
	 */
	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
