// Stand-in for the VK Android SDK (com.vk.sdk), which is not served by any registry here and whose
// servers can't be reached. The current access token, made when the stand-in login succeeds.
package com.vk.sdk;

public class VKAccessToken {
	private static VKAccessToken current;

	public final String accessToken;

	public VKAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public static synchronized VKAccessToken currentToken() {
		return current;
	}

	static synchronized void setCurrent(VKAccessToken token) {
		current = token;
	}
}
