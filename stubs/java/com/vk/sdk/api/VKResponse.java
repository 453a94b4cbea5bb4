// Stand-in for the VK Android SDK (com.vk.sdk.api), which is not served by any registry here and
// whose servers can't be reached. A successful answer: the whole JSON the server sent
// ({"response": ...}).
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
	public final JSONObject json;

	public VKResponse(JSONObject json) {
		this.json = json;
	}
}
