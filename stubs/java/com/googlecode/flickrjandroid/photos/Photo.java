// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. A photo and the URLs of its sizes.
package com.googlecode.flickrjandroid.photos;

import org.json.JSONObject;

public class Photo {
	private final String id;
	private final String title;
	private final String smallSquareUrl;
	private final String smallUrl;
	private final String largeUrl;

	public Photo(JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		smallSquareUrl = json.optString("url_sq", null);
		smallUrl = json.optString("url_s", null);
		largeUrl = json.optString("url_l", null);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSmallSquareUrl() {
		return smallSquareUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public String getLargeUrl() {
		return largeUrl;
	}
}
