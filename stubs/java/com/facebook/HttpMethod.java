// Stand-in for the Facebook Android SDK (com.facebook), which is not served by any registry here
// and whose servers can't be reached. The HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
