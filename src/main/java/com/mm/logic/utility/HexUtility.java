package com.mm.logic.utility;

/**
 * Hex text to bytes, two characters a byte. Returns null for null, empty or odd-length text.
 */
public class HexUtility {

	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
