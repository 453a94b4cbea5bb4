// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. A token and its secret.
package com.googlecode.flickrjandroid.oauth;

public class OAuthToken {
	private final String oauthToken;
	private final String oauthTokenSecret;

	public OAuthToken(String oauthToken, String oauthTokenSecret) {
		this.oauthToken = oauthToken;
		this.oauthTokenSecret = oauthTokenSecret;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}
}
