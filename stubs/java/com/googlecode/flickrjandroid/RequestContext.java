// Stand-in for flickrj-android (com.googlecode.flickrjandroid), which is not served by any
// registry here and whose servers (Flickr) can't be reached. The OAuth token of this thread's calls.
package com.googlecode.flickrjandroid;

import com.googlecode.flickrjandroid.oauth.OAuth;

public class RequestContext {
	private static final ThreadLocal<RequestContext> CONTEXT = new ThreadLocal<RequestContext>() {
		@Override
		protected RequestContext initialValue() {
			return new RequestContext();
		}
	};

	private OAuth oauth;

	public static RequestContext getRequestContext() {
		return CONTEXT.get();
	}

	public void setOAuth(OAuth oauth) {
		this.oauth = oauth;
	}

	OAuth getOAuth() {
		return oauth;
	}
}
