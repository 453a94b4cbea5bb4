// Stand-in for the Facebook Android SDK 3.x part (com.facebook), which is not served by any
// registry here and whose servers can't be reached. A Graph answer: its JSON as a GraphObject,
// or the error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphResponse response;

	Response(GraphResponse response) {
		this.response = response;
	}

	public GraphObject getGraphObject() {
		return response.getJSONObject() != null ? new GraphObject(response.getJSONObject()) : null;
	}

	public FacebookRequestError getError() {
		return response.getError();
	}
}
