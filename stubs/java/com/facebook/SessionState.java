// Stand-in for the Facebook Android SDK 3.x part (com.facebook), which is not served by any
// registry here and whose servers can't be reached. The state of a session: the stand-in's
// sessions open at once and close on logout.
package com.facebook;

public enum SessionState {
	OPENED, CLOSED
}
