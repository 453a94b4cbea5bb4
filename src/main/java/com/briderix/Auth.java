/*
 * Builds the OAuth addresses for a token-based sign-in and reads the tokens back from the
 * redirect. getUrl gives the authorize page, whose redirect to redirect_url carries the tokens in
 * its url; parseRedirectUrl then extracts them, and getRefreshUrl builds a token-refresh request
 * from a stored refresh token. All methods are static and share only the class constants.
 */
package com.briderix;

import android.util.Log;

import com.briderix.utils.Utils;

import java.net.URLEncoder;

public class Auth {

	private static final String TAG = "MailRu.Auth";

	public static final String redirect_url = "http://connect.mail.ru/oauth/success.html";
	
	

	// auth functions

	public static String getRefreshUrl(String clientId, String clientSecret,
			String refreshToken) {
		// The three arguments go into the query unencoded, filling the placeholders in the order
		// refresh token, client id, client secret.
		return String
				.format("https://appsmail.ru/oauth/token?refresh_token=%s&grant_type=refresh_token&client_id=%s&client_secret=%s",
						refreshToken, clientId, clientSecret);
	}
	
	public static String getUrl(String clientId, String settings) {

		// Scope and redirect_uri are URL-encoded, so the spaces between scopes become '+': "photos
		// guestbook" is sent as "photos+guestbook"; the client id is inserted as given.
		return String.format(
				"https://connect.mail.ru/oauth/authorize?client_id=%s&display=mobile&scope=%s&redirect_uri=%s&response_type=token",
				clientId, URLEncoder.encode(settings),
				URLEncoder.encode(redirect_url));
	}

	public static String getSettings() {
		// Scope names are separated by single spaces, which getUrl encodes.
		return "photos guestbook stream messages events";
	}

	/*
	 * Parse a redirect url carrying access_token, x_mailru_vid,
	 * refresh_token and expires_in
	 */
	public static String[] parseRedirectUrl(String url) throws Exception {
		// The group ends at the next '&' or at the end of the url, so a token that is the last
		// parameter of the url is captured too.
		String access_token = Utils.extractPattern(url,
				"access_token=([^&]*)");
		// Only whether a token was found is logged, never the token itself.
		Log.i(TAG, "access_token received: " + (access_token != null && access_token.length() != 0));
		
		// \d* also matches no digits, so "x_mailru_vid=&" gives an empty id, which the check below
		// rejects.
		String user_id = Utils.extractPattern(url, "x_mailru_vid=(\\d*)");
		Log.i(TAG, "user_id=" + user_id);
		
		String refresh_token = Utils.extractPattern(url, "refresh_token=([^&]*)");
		Log.i(TAG, "user_id=" + user_id);
		
		String expires_in = Utils.extractPattern(url, "expires_in=(\\d*)");
		Log.i(TAG, "user_id=" + user_id);
		
		// If any of the four values is null or empty the whole parse fails, so a returned array
		// always holds four non-empty strings.
		if(	   (user_id == null)   || (user_id.length() == 0) 
			|| (access_token == null) || (access_token.length() == 0)
			|| (refresh_token == null) || (refresh_token.length() == 0)
			|| (expires_in == null) || (expires_in.length() == 0))
			throw new Exception("Failed to parse redirect url " + url);
		// The order differs from the extraction order; callers read the values by position: access
		// token, refresh token, user id, expiry.
		return new String[] { access_token, refresh_token, user_id, expires_in };
	}
}
