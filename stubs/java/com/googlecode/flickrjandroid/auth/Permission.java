// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. The access asked at login.
package com.googlecode.flickrjandroid.auth;

public enum Permission {
	READ
}
