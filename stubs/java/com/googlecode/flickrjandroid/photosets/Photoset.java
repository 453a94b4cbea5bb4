// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. A photoset (album); with its photos when
// read by getPhotos.
package com.googlecode.flickrjandroid.photosets;

import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotoList;

import org.json.JSONObject;

public class Photoset {
	private final String id;
	private final String title;
	private final int photoCount;
	private final Photo primaryPhoto;
	private final PhotoList photoList;

	Photoset(JSONObject json) {
		id = json.optString("id");
		JSONObject title = json.optJSONObject("title");
		this.title = title != null ? title.optString("_content") : json.optString("title");
		photoCount = json.optInt("photos", json.optInt("total"));
		JSONObject primary = json.optJSONObject("primary_photo_extras");
		primaryPhoto = primary != null ? new Photo(primary) : null;
		photoList = new PhotoList(json);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public Photo getPrimaryPhoto() {
		return primaryPhoto;
	}

	public PhotoList getPhotoList() {
		return photoList;
	}
}
