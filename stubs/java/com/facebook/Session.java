// Stand-in for the Facebook Android SDK 3.x part (com.facebook), which is not served by any
// registry here and whose servers can't be reached. Opening the active session succeeds at once
// (no login screen) and tells the callback; closing it forgets it. Its token goes with the
// Graph requests (Request) to the replacement server.
package com.facebook;

import android.app.Activity;

import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;

	private SessionState state = SessionState.OPENED;
	private final String accessToken = "stand-in-token";

	public static synchronized Session getActiveSession() {
		return active;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		Session session = new Session();
		synchronized (Session.class) {
			active = session;
		}
		callback.call(session, session.state, null);
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		synchronized (Session.class) {
			if (active == this) {
				active = null;
			}
		}
	}

	String getAccessToken() {
		return state == SessionState.OPENED ? accessToken : null;
	}
}
