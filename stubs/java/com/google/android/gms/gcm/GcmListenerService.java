// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), which is not served by any
// registry here. Nothing connects to GCM: a message is delivered by starting the subclass with
// startService and an Intent whose extras are the message data, plus optionally the sender under
// the key "from". onStartCommand hands them to onMessageReceived(from, data) at once, on the main
// thread, with "from" taken out of data, then stops the service.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class GcmListenerService extends Service {
	private static final String TAG = "GcmListenerService";
	private static final String KEY_FROM = "from";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			Bundle data = extras == null ? new Bundle() : new Bundle(extras);
			String from = data.getString(KEY_FROM);
			data.remove(KEY_FROM);
			Log.i(TAG, "message from " + from + ": " + data);
			onMessageReceived(from, data);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(String from, Bundle data) {
	}
}
