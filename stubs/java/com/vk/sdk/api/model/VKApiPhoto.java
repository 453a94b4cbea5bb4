// Stand-in for the VK Android SDK (com.vk.sdk.api.model), which is not served by any registry here
// and whose servers can't be reached. A photo of photos.get: the URLs of its sizes (longer side at
// most 75, 130, 604, 807 or 1280 pixels); null where the answer has none.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiPhoto {
	public int id;
	public String photo_75;
	public String photo_130;
	public String photo_604;
	public String photo_807;
	public String photo_1280;

	public VKApiPhoto(JSONObject from) {
		id = from.optInt("id");
		photo_75 = from.optString("photo_75", null);
		photo_130 = from.optString("photo_130", null);
		photo_604 = from.optString("photo_604", null);
		photo_807 = from.optString("photo_807", null);
		photo_1280 = from.optString("photo_1280", null);
	}
}
