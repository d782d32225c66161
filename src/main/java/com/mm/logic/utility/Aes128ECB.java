package com.mm.logic.utility;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in ECB mode with PKCS5 padding, used for the cloud device list.
 */
public class Aes128ECB {

	/**
	 * The key is the first 16 characters of the lower-case MD5 hex text.
	 */
	public static byte[] getFinalKey(String md5) {
		return md5.substring(0, 16).getBytes();
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
		return cipher.doFinal(data);
	}
}
