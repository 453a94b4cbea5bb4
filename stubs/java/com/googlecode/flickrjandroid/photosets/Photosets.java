// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. One page of a user's photosets.
package com.googlecode.flickrjandroid.photosets;

import java.util.ArrayList;
import java.util.Collection;

public class Photosets {
	final Collection<Photoset> photosets = new ArrayList<Photoset>();

	public Collection<Photoset> getPhotosets() {
		return photosets;
	}
}
