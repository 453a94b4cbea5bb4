// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. An access token and its user.
package com.googlecode.flickrjandroid.oauth;

import com.googlecode.flickrjandroid.people.User;

public class OAuth {
	private OAuthToken token;
	private User user;

	public OAuthToken getToken() {
		return token;
	}

	public void setToken(OAuthToken token) {
		this.token = token;
	}

	public User getUser() {
		return user;
	}

	void setUser(User user) {
		this.user = user;
	}
}
