/*
 * Runs the push subscription again whenever the instance ID token is refreshed, so the server gets
 * the new token.
 */
package com.dalnoro.android.push;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PFInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        PushRegistrationIntentService.subscribe(this);
    }
}
