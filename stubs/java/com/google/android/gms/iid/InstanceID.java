// Stand-in for Google InstanceID (com.google.android.gms.iid), which is not served by any registry
// here. getToken contacts nobody: it returns a random UUID made on the first call and kept in
// SharedPreferences, so the token stays the same for the life of the app install, whatever the
// sender and scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private static final String TAG = "InstanceID";
	private static final String PREFS = "com.google.android.gms.iid.standin";
	private static final String KEY_TOKEN = "token";
	private static final Object LOCK = new Object();

	private final Context context;

	private InstanceID(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		synchronized (LOCK) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String token = prefs.getString(KEY_TOKEN, null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_TOKEN, token).commit();
			}
			Log.i(TAG, "getToken sender=" + authorizedEntity + " scope=" + scope + " -> " + token);
			return token;
		}
	}
}
