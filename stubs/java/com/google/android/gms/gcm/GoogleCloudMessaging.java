// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), which is not served by any
// registry here. Only the scope constant that InstanceID.getToken is called with.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";

	private GoogleCloudMessaging() {
	}
}
