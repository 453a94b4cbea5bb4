/*
 * Builds signed platform requests, sends them as plain HTTP GETs and parses the JSON answers into
 * model lists. The credentials given to the constructor and the token set by setAuthData are
 * shared by every call, so setAuthData must come before getAlbums or getPhotos. Each public method
 * fills a Params, call adds the common fields and the signature, get fetches the body, and Album
 * or Photo parsing turns the array into objects.
 */
package com.briderix;

import com.briderix.utils.Params;
import com.briderix.utils.Utils;
import com.briderix.utils.WrongResponseCodeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * Mail.Ru platform REST calls, signed server-server (secure=1, md5 of the sorted parameters and
 * the secret key). The address is https://appsmail.ru, or the system property
 * dalnoro.server.url followed by /social/mailru when set.
 */
public class Api {

	private static final String HOST = "https://appsmail.ru";

	private String clientId;
	private String clientSecret;
	private String accessToken;
	private String userId;

	public Api(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	/**
	 * Can be called again, for example with the values returned by refreshSessionWithRefreshToken,
	 * since call reads accessToken afresh on each request; userId is used only as the fallback
	 * user id when refreshing.
	 */
	public void setAuthData(String accessToken, String userId) {
		this.accessToken = accessToken;
		this.userId = userId;
	}

	/*
	 * Returns access token, refresh token, user id and expiry in seconds; values the answer leaves
	 * out stay as they were
	 */
	public String[] refreshSessionWithRefreshToken(String refreshToken) {
		try {
			// Swapping the fixed host for base() sends the refresh to the override server when the
			// system property is set.
			String url = Auth.getRefreshUrl(clientId, clientSecret, refreshToken).replace(HOST, base());
			JSONObject json = (JSONObject) new JSONTokener(get(url)).nextValue();
			if (json.has("error"))
				throw new IOException(json.optString("error"));
			// expires_in is required, so an answer without it throws here and surfaces as the
			// IllegalStateException below.
			return new String[] { json.getString("access_token"), json.optString("refresh_token", refreshToken),
					json.optString("x_mailru_vid", userId), Long.toString(json.getLong("expires_in")) };
		} catch (Exception e) {
			throw new IllegalStateException("Failed to refresh the session", e);
		}
	}

	public List<Album> getAlbums(String uid) throws Exception {
		Params params = new Params("photos.getAlbums");
		params.put("uid", uid);
		return Album.parseAlbums(call(params));
	}

	public List<Photo> getPhotos(String aid, String uid) throws Exception {
		Params params = new Params("photos.get");
		params.put("aid", aid);
		params.put("uid", uid);
		return Photo.parsePhotos(call(params));
	}

	private JSONArray call(Params params) throws Exception {
		params.put("method", params.getMethodName());
		params.put("app_id", clientId);
		params.put("session_key", accessToken);
		params.put("secure", "1");
		// The signature is computed after the four common fields are added, so they are covered by
		// it too.
		String url = base() + "/platform/api?" + params.getParamsString() + "&sig="
				+ Utils.md5(params.getNormalizedString() + clientSecret);
		Object answer = new JSONTokener(get(url)).nextValue();
		// An error answer is an object with an error member; any other answer is expected to be
		// the result array.
		if (answer instanceof JSONObject && ((JSONObject) answer).has("error")) {
			JSONObject error = ((JSONObject) answer).getJSONObject("error");
			throw new MailRuException(error.optInt("error_code"), error.optString("error_msg"), url);
		}
		return (JSONArray) answer;
	}

	private static String base() {
		String server = System.getProperty("dalnoro.server.url");
		return server != null ? server + "/social/mailru" : HOST;
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 fails before the body is read, and the message carries
			// both the code and the url.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new WrongResponseCodeException("HTTP " + connection.getResponseCode() + " from " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
