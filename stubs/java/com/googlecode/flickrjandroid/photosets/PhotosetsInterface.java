// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. flickr.photosets.getList and
// flickr.photosets.getPhotos, on the replacement server.
package com.googlecode.flickrjandroid.photosets;

import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.REST;

import org.json.JSONArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PhotosetsInterface {
	private final String apiKey;
	private final REST transport;

	public PhotosetsInterface(String apiKey, REST transport) {
		this.apiKey = apiKey;
		this.transport = transport;
	}

	public Photosets getList(String userId, int perPage, int page) throws IOException, FlickrException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("user_id", userId);
		parameters.put("primary_photo_extras", "url_sq");
		put(parameters, perPage, page);
		JSONArray list = transport.get(apiKey, "flickr.photosets.getList", parameters).optJSONObject("photosets").optJSONArray("photoset");
		Photosets photosets = new Photosets();
		for (int i = 0; list != null && i < list.length(); i++) {
			photosets.photosets.add(new Photoset(list.optJSONObject(i)));
		}
		return photosets;
	}

	public Photoset getPhotos(String photosetId, int perPage, int page) throws IOException, FlickrException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("photoset_id", photosetId);
		parameters.put("extras", "url_sq,url_s,url_l");
		put(parameters, perPage, page);
		return new Photoset(transport.get(apiKey, "flickr.photosets.getPhotos", parameters).optJSONObject("photoset"));
	}

	/** Like Flickr's own client, a page of 0 or less is not sent (Flickr then gives page 1). */
	private static void put(Map<String, String> parameters, int perPage, int page) {
		if (perPage > 0) {
			parameters.put("per_page", Integer.toString(perPage));
		}
		if (page > 0) {
			parameters.put("page", Integer.toString(page));
		}
	}
}
