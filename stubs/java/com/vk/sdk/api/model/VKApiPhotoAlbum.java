// Stand-in for the VK Android SDK (com.vk.sdk.api.model), which is not served by any registry here
// and whose servers can't be reached. An album of photos.getAlbums: id, title, photo count and
// cover URL (null unless covers were asked for).
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiPhotoAlbum {
	private int id;
	public String title;
	public int size;
	public String thumb_src;

	public VKApiPhotoAlbum(JSONObject from) {
		id = from.optInt("id");
		title = from.optString("title", null);
		size = from.optInt("size");
		thumb_src = from.optString("thumb_src", null);
	}

	public int getId() {
		return id;
	}
}
