// Stand-in for Google InstanceID (com.google.android.gms.iid), which is not served by any registry
// here. No token is ever refreshed from outside: starting the service (startService) calls
// onTokenRefresh() at once, on the main thread, then stops the service.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class InstanceIDListenerService extends Service {
	private static final String TAG = "InstanceIDListener";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onTokenRefresh");
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onTokenRefresh() {
	}
}
