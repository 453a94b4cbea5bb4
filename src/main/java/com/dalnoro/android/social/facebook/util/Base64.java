package com.dalnoro.android.social.facebook.util;

/**
 * Base64 for the key hash FbUtil logs.
 */
class Base64 {

	static String encodeBytes(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
