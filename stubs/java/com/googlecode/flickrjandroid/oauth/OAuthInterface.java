// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. Login succeeds at once: the request token and
// the access token are made here; the authorization page is the replacement server's address.
package com.googlecode.flickrjandroid.oauth;

import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.people.User;

import java.io.IOException;
import java.net.URL;

public class OAuthInterface {

	public OAuthToken getRequestToken(String callbackUrl) throws FlickrException, IOException {
		return new OAuthToken("stand-in-request-token", "stand-in-request-secret");
	}

	public URL buildAuthenticationUrl(Permission permission, OAuthToken token) throws IOException {
		return new URL(System.getProperty("dalnoro.server.url", "https://www.flickr.com")
				+ "/social/flickr/services/oauth/authorize?perms=read&oauth_token=" + token.getOauthToken());
	}

	public OAuth getAccessToken(String token, String tokenSecret, String verifier) throws FlickrException, IOException {
		OAuth oauth = new OAuth();
		oauth.setToken(new OAuthToken("stand-in-token", "stand-in-secret"));
		oauth.setUser(new User("stand-in-user", "Stand-in user"));
		return oauth;
	}
}
