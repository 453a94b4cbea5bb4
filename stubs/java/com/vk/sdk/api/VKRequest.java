// Stand-in for the VK Android SDK (com.vk.sdk.api), which is not served by any registry here and
// whose servers can't be reached. A method call goes to the replacement server's VK-like API,
// <dalnoro.server.url>/social/vk/method/<method>?<parameters>&access_token=...; it runs off the
// main thread and the listener hears onComplete or onError on the main thread. There is one
// attempt, so attemptFailed is never called.
package com.vk.sdk.api;

import android.os.AsyncTask;

import com.vk.sdk.VKAccessToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a GET URL from the parameters in the order they were put, URL-encoding each name and
 * value, and adds the current token when there is one. The body is read even when the HTTP status
 * is an error. An "error" object becomes a VKError with its code and message. A missing
 * "response", or any I/O or JSON failure, gives VK_REQUEST_FAILED.
 */
public class VKRequest {

	public static abstract class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}

		public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
		}
	}

	private final String methodName;
	private final VKParameters parameters;

	public VKRequest(String methodName, VKParameters parameters) {
		this.methodName = methodName;
		this.parameters = parameters != null ? parameters : new VKParameters();
	}

	public void executeWithListener(final VKRequestListener listener) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return perform();
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof VKResponse) {
					listener.onComplete((VKResponse) result);
				} else {
					listener.onError((VKError) result);
				}
			}
		}.execute();
	}

	/** A VKResponse, or the VKError. */
	private Object perform() {
		try {
			StringBuilder url = new StringBuilder(System.getProperty("dalnoro.server.url", "http://api.app-site.example"));
			url.append("/social/vk/method/").append(methodName);
			char separator = '?';
			for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
				url.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
				separator = '&';
			}
			VKAccessToken token = VKAccessToken.currentToken();
			if (token != null) {
				url.append(separator).append("access_token=").append(URLEncoder.encode(token.accessToken, "UTF-8"));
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
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				return new VKError(error.optInt("error_code", VKError.VK_REQUEST_FAILED), error.optString("error_msg", null));
			}
			if (status >= 400 || !json.has("response")) {
				return new VKError(VKError.VK_REQUEST_FAILED, "HTTP " + status);
			}
			return new VKResponse(json);
		} catch (IOException e) {
			return new VKError(VKError.VK_REQUEST_FAILED, String.valueOf(e.getMessage()));
		} catch (JSONException e) {
			return new VKError(VKError.VK_REQUEST_FAILED, e.getMessage());
		}
	}
}
