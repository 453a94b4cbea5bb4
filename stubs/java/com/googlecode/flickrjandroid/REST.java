// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. A method call goes to
// <dalnoro.server.url>/social/flickr/rest with the api key, the method's parameters and this
// thread's OAuth token, asking for JSON.
package com.googlecode.flickrjandroid;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Sends each call as one unsigned GET with the bare OAuth token, where the library signs OAuth
 * calls; an answer whose stat is not "ok" becomes a FlickrException, and a body that is not JSON
 * becomes an IOException.
 */
public class REST extends Transport {

	public REST() throws ParserConfigurationException {
	}

	public JSONObject get(String apiKey, String method, Map<String, String> parameters) throws IOException, FlickrException {
		StringBuilder url = new StringBuilder(System.getProperty("dalnoro.server.url", "https://api.flickr.com"));
		url.append("/social/flickr/rest?format=json&nojsoncallback=1&method=").append(method);
		url.append("&api_key=").append(URLEncoder.encode(apiKey, "UTF-8"));
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			url.append('&').append(parameter.getKey()).append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
		}
		if (RequestContext.getRequestContext().getOAuth() != null) {
			url.append("&oauth_token=").append(URLEncoder.encode(RequestContext.getRequestContext().getOAuth().getToken().getOauthToken(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		connection.disconnect();
		try {
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			if (!"ok".equals(json.optString("stat"))) {
				throw new FlickrException(json.optString("code"), json.optString("message", "HTTP " + status));
			}
			return json;
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}
}
