// Stand-in for the Facebook Android SDK (com.facebook), which is not served by any registry here
// and whose servers can't be reached. A failed or refused authorization.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
