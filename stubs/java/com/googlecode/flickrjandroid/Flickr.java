// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. The client: its interfaces call the
// replacement server's Flickr-like API through REST.
package com.googlecode.flickrjandroid;

import com.googlecode.flickrjandroid.oauth.OAuthInterface;
import com.googlecode.flickrjandroid.people.PeopleInterface;
import com.googlecode.flickrjandroid.photosets.PhotosetsInterface;

public class Flickr {
	private final String apiKey;
	private final REST transport;

	public Flickr(String apiKey, String sharedSecret, Transport transport) {
		this.apiKey = apiKey;
		this.transport = (REST) transport;
	}

	public PhotosetsInterface getPhotosetsInterface() {
		return new PhotosetsInterface(apiKey, transport);
	}

	public PeopleInterface getPeopleInterface() {
		return new PeopleInterface(apiKey, transport);
	}

	public OAuthInterface getOAuthInterface() {
		return new OAuthInterface();
	}
}
