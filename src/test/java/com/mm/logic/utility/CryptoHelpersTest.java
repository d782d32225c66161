/*
 * Checks the MD5, Base64 and AES helpers, and the two-step decryption of an encrypted cloud field,
 * against fixed expected outputs under Robolectric with a plain Application.
 */
package com.mm.logic.utility;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Expected values computed with python (hashlib, base64, cryptography).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoHelpersTest {

	@Test
	public void md5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utiles.getMD5Lower("abc"));
		// MD5Password yields the same digest as getMD5Lower for the same input, only in upper-case
		// hex.
		assertEquals("90DAD17FCFF9DC007EECF3757E79146E", MD5Utiles.MD5Password("abc"));
	}

	@Test
	public void base64() {
		assertEquals("aGVsbG8=", Base64.encode("hello".getBytes()));
		assertArrayEquals("hello".getBytes(), Base64.decode("aGVsbG8="));
	}

	@Test
	public void aesEncryptsWithSha256KeyAndDecryptsBack() {
		assertEquals("xcbNsrYDqEL1KuOm5sNHXZ==", AesUtiles.encrypt("YOUR_AES_KEY", "admin123"));
		assertEquals("admin123", AesUtiles.decrypt("YOUR_AES_KEY", "xcbNsrYDqEL1KuOm5sNHXZ=="));
	}

	@Test
	public void aesDecryptOfPlainTextReturnsItUnchanged() {
		// Input that is not ciphertext comes back from decrypt as it was instead of raising an
		// error.
		assertEquals("admin", AesUtiles.decrypt("YOUR_AES_KEY", "admin"));
	}

	@Test
	public void cloudFieldDecrypts() throws Exception {
		// The field key is built in two steps: getFinalKey turns the lower-case hex MD5 of the
		// input into key bytes, and decrypt takes those bytes back as a String.
		String md5 = MD5Utiles.getMD5Lower("SN123KEY");
		assertEquals("6121cbf963c007a8c8bf56768ad140db", md5);
		byte[] key = Aes128ECB.getFinalKey(md5);
		byte[] plain = Aes128ECB.decrypt(HexUtility.hexStringToBytes("92a932375bf1e2b289ec913cc6cefff4"),
				new String(key));
		assertEquals("admin", new String(plain));
	}
}
