package com.mm.logic.utility;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text cipher for values kept on the device (device passwords, protection password).
 * The key text is hashed with SHA-256 into an AES-256 key; the cipher text is Base64. The same
 * key and text always give the same cipher text, so callers may compare cipher texts.
 */
public class AesUtiles {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static AesUtiles aesUtiles;

	public synchronized static AesUtiles instance() {
		if (aesUtiles == null) {
			aesUtiles = new AesUtiles();
		}
		return aesUtiles;
	}

	/**
	 * Looks the cipher up once at start, so a missing provider shows in the log at launch rather
	 * than at the first password read.
	 */
	public void init(Context context) {
		try {
			Cipher.getInstance(TRANSFORMATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * null stays null. Any failure of the cipher is raised as IllegalStateException.
	 */
	public static String encrypt(String key, String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest("SHA-256", key), "AES"));
			byte[] out = cipher.doFinal(text.getBytes(UTF8));
			return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Never throws: a value that is not cipher text of this key (e.g. a password stored in plain
	 * text) is returned as it is; null stays null.
	 */
	public static String decrypt(String key, String text) {
		if (text == null) {
			return null;
		}
		try {
			return decrypt(text, digest("SHA-256", key));
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * Reads the older format (AES-128, key = MD5 of the key text) so the upgrade can re-encrypt
	 * it. Throws when the text is not in that format.
	 */
	public static String decryptInsecurely(String key, String text) throws Exception {
		return decrypt(text, digest("MD5", key));
	}

	private static String decrypt(String text, byte[] keyBytes) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		byte[] in = android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		return new String(cipher.doFinal(in), UTF8);
	}

	private static byte[] digest(String algorithm, String key) throws Exception {
		return MessageDigest.getInstance(algorithm).digest(key.getBytes(UTF8));
	}
}
