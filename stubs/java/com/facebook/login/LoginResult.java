// Stand-in for the Facebook Android SDK (com.facebook.login), which is not served by any registry
// here and whose servers can't be reached. What a successful login gives (the new access token);
// the newer code reads nothing from it.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
