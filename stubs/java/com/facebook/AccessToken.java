// Stand-in for the Facebook Android SDK (com.facebook), which is not served by any registry here
// and whose servers can't be reached. The current access token: set by the stand-in LoginManager
// when login succeeds (at once), cleared by logOut.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	private static AccessToken current;

	private final String token;
	private final Set<String> permissions;

	public AccessToken(String token, Collection<String> permissions) {
		this.token = token;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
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

	public Set<String> getPermissions() {
		return permissions;
	}
}
