// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. An error the API answered (stat "fail").
package com.googlecode.flickrjandroid;

public class FlickrException extends Exception {
	public FlickrException(String code, String message) {
		super(code + ": " + message);
	}
}
