// Stand-in for the Facebook Android SDK 3.x part (com.facebook), which is not served by any
// registry here and whose servers can't be reached. A Graph answer's JSON object; a property is
// its raw JSON value.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}
}
