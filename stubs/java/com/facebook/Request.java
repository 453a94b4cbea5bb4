// Stand-in for the Facebook Android SDK 3.x part (com.facebook), which is not served by any
// registry here and whose servers can't be reached. A Graph request goes to the replacement
// server's Graph-like API the way GraphRequest sends it, with the session's token; the callback
// hears the Response on the main thread.
package com.facebook;

import android.os.Bundle;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final GraphRequest request;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, final Callback callback) {
		String token = session != null ? session.getAccessToken() : null;
		request = GraphRequest.newGraphPathRequest(token != null ? new AccessToken(token) : null, graphPath, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(new Response(response));
			}
		});
		request.setParameters(parameters);
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.request.executeAsync();
		}
	}
}
