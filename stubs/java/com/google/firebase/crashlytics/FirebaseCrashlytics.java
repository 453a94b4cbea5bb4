// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which is not served by any
// registry here. Nothing is reported anywhere: log and recordException write to android.util.Log
// under the tag "FirebaseCrashlytics".
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private FirebaseCrashlytics() {
	}

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void recordException(Throwable throwable) {
		Log.w(TAG, "recordException", throwable);
	}

	public void log(String message) {
		Log.i(TAG, "log " + message);
	}
}
