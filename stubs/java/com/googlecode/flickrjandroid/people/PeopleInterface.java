// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. flickr.people.getInfo and
// flickr.people.getPhotos (the photostream), on the replacement server.
package com.googlecode.flickrjandroid.people;

import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.photos.PhotoList;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * getPhotos ignores its extras argument and always asks for url_sq, url_s and url_l, where the
 * library sends the extras it is given; a perPage or page of 0 or less is not sent.
 */
public class PeopleInterface {
	private final String apiKey;
	private final REST transport;

	public PeopleInterface(String apiKey, REST transport) {
		this.apiKey = apiKey;
		this.transport = transport;
	}

	public User getInfo(String userId) throws IOException, FlickrException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("user_id", userId);
		JSONObject person = transport.get(apiKey, "flickr.people.getInfo", parameters).optJSONObject("person");
		User user = new User(person.optString("id"), person.optJSONObject("username").optString("_content"));
		user.photosCount = person.optJSONObject("photos").optJSONObject("count").optInt("_content");
		user.buddyIconUrl = person.optString("buddyicon", null);
		return user;
	}

	public PhotoList getPhotos(String userId, Set<String> extras, int perPage, int page) throws IOException, FlickrException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("user_id", userId);
		parameters.put("extras", "url_sq,url_s,url_l");
		if (perPage > 0) {
			parameters.put("per_page", Integer.toString(perPage));
		}
		if (page > 0) {
			parameters.put("page", Integer.toString(page));
		}
		return new PhotoList(transport.get(apiKey, "flickr.people.getPhotos", parameters).optJSONObject("photos"));
	}
}
