/*
 * Two string helpers: first-group regex extraction and hex md5 digests.
 */
package com.briderix.utils;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/*
	 * Group 1 of the first match, or null
	 */
	public static String extractPattern(String string, String pattern) {
		Matcher m = Pattern.compile(pattern).matcher(string);
		if (!m.find())
			return null;
		return m.group(1);
	}

	/*
	 * Lower-case hex md5 of the UTF-8 bytes
	 */
	public static String md5(String string) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
				// ff, and %02x pads 0x0a to 0a to keep the result at 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
