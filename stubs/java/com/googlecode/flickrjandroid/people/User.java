// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. A Flickr user.
package com.googlecode.flickrjandroid.people;

public class User {
	private final String id;
	private final String username;
	int photosCount;
	String buddyIconUrl;

	public User(String id, String username) {
		this.id = id;
		this.username = username;
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public int getPhotosCount() {
		return photosCount;
	}

	public String getBuddyIconUrl() {
		return buddyIconUrl;
	}
}
