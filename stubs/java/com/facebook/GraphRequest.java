// Stand-in for the Facebook Android SDK (com.facebook), which is not served by any registry here
// and whose servers can't be reached. A Graph request goes to the replacement server's Graph-like
// API, <dalnoro.server.url>/social/graph/<graph path>, with its parameters and the access token
// in the query; executeAsync runs it off the main thread and hands the response to the callback
// on the main thread.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private Bundle parameters;

	private GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	/**
	 * Returns nothing here, while the SDK's executeAsync returns the GraphRequestAsyncTask it
	 * starts.
	 */
	public void executeAsync() {
		new AsyncTask<Void, Void, GraphResponse>() {
			@Override
			protected GraphResponse doInBackground(Void... params) {
				return perform();
			}

			@Override
			protected void onPostExecute(GraphResponse response) {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		}.execute();
	}

	private GraphResponse perform() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
			connection.setRequestMethod(httpMethod.name());
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			JSONObject json = new JSONObject(read(in));
			connection.disconnect();
			JSONObject error = json.optJSONObject("error");
			if (error != null || status >= 400) {
				error = error != null ? error : new JSONObject();
				return new GraphResponse(this, null, new FacebookRequestError(status, error.optInt("code", -1),
						error.optString("type", null), error.optString("message", "HTTP " + status)));
			}
			return new GraphResponse(this, json, null);
		} catch (IOException e) {
			return new GraphResponse(this, null, new FacebookRequestError(e));
		} catch (JSONException e) {
			return new GraphResponse(this, null, new FacebookRequestError(e));
		}
	}

	private String url() throws UnsupportedEncodingException {
		// Requests go to the server named by the dalnoro.server.url property under /social/graph,
		// not to Facebook's Graph API host as in the SDK.
		StringBuilder url = new StringBuilder(System.getProperty("dalnoro.server.url", "http://api.app-site.example"));
		url.append("/social/graph");
		for (String segment : graphPath.split("/")) {
			url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
		}
		char separator = '?';
		for (String key : parameters.keySet()) {
			url.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
			separator = '&';
		}
		if (accessToken != null) {
			url.append(separator).append("access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
		}
		return url.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
