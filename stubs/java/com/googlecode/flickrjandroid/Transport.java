// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. How the client reaches the API.
package com.googlecode.flickrjandroid;

public abstract class Transport {
}
