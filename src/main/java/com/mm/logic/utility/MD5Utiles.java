package com.mm.logic.utility;

import java.security.MessageDigest;

/**
 * MD5 of UTF-8 text as hex.
 */
public class MD5Utiles {

	public static String getMD5Lower(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Password digest sent to the cloud: upper-case MD5 hex.
	 */
	public static String MD5Password(String password) {
		return getMD5Lower(password).toUpperCase();
	}
}
