// Stand-in for the Facebook Android SDK (com.facebook), which is not served by any registry here
// and whose servers can't be reached. The current access token: set by the stand-in LoginManager
// when login succeeds (at once), cleared by logOut.
package com.facebook;

public final class AccessToken {
	private static AccessToken current;

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}
}
