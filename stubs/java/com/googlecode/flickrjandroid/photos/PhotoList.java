// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. One page of photos.
package com.googlecode.flickrjandroid.photos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PhotoList extends ArrayList<Photo> {

	public PhotoList(JSONObject page) {
		JSONArray photos = page.optJSONArray("photo");
		for (int i = 0; photos != null && i < photos.length(); i++) {
			add(new Photo(photos.optJSONObject(i)));
		}
	}
}
