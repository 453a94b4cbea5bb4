// Stand-in for Fabric Crashlytics (com.crashlytics.android), which is not served by any registry
// here. Nothing is reported anywhere: logException writes to android.util.Log under the tag
// "Crashlytics".
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	private Crashlytics() {
	}

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logException", throwable);
	}
}
