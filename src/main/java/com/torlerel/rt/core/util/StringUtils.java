/*
 * Static text helpers: a null-safe emptiness test, hex conversion in both directions, address
 * layout and file-name cleaning. HEX_DIGITS is the only state, and nothing changes it.
 */
package com.torlerel.rt.core.util;

public class StringUtils {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	
	/**
	 * True for null and for the empty string.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
	
	/**
	 * Two upper-case hex digits per byte, e.g. {0x0a, 0xff} gives "0AFF".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The shift sign-extends negative bytes, so the mask is needed: 0xff is -1, -1 >> 4 is
			// -1, and masking that gives 15, the digit F.
			hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(hex);
	}
	
	/**
	 * Reverse of bytesToHex; takes upper- and lower-case digits.
	 */
	public static byte[] hexStringToByteArray(String hex) {
		// An odd length drops the last character: "ABC" gives the single byte 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Character.digit(hex.charAt(i * 2), 16) << 4 | Character.digit(hex.charAt(i * 2 + 1), 16));
		}
		return bytes;
	}
	
	/**
	 * The street on the first line, then country, postcode and city, e.g. "Main St 1\nD-12345 Bonn".
	 * Empty parts are left out with their separators.
	 */
	public static String formatAddress(String country, String postcode, String city, String street) {
		// With country empty, join("-", "", "12345") gives "12345", so the second line reads
		// "12345 Bonn" with no dash.
		return join("\n", street, join(" ", join("-", country, postcode), city));
	}
	
	private static String join(String separator, String first, String second) {
		if (isEmpty(first)) {
			// A null second part gives "", so neither join nor formatAddress ever returns null.
			return second != null ? second : "";
		}
		return isEmpty(second) ? first : first + separator + second;
	}
	
	/**
	 * Replaces each character that is not allowed in a file name (\ / : * ? " < > | and control
	 * characters) with '_'.
	 */
	public static String cleanFilenameFromString(String name) {
		// Example: "a/b:c" gives "a_b_c"; a null name throws NullPointerException.
		return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
	}
}
