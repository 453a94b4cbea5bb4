/*
 * Gets the GCM token in the background and registers or removes it on the app server. The static
 * subscribe and unsubscribe methods start this IntentService with an action. onHandleIntent then
 * runs the matching handler on the service's worker thread. Each handler fetches the token from
 * InstanceID and calls ServerAccessor. PushManager is told only after that server call succeeds.
 * Failures are printed or logged and not retried.
 */
package com.dalnoro.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.dalnoro.android.R;
import com.dalnoro.android.data.DataLoadingException;
import com.dalnoro.android.data.server.ServerAccessor;

import java.io.IOException;

public class PushRegistrationIntentService extends IntentService {
    /**
     * These action strings route intents in onHandleIntent; an intent with any other action does
     * nothing.
     */
    private static final String ACTION_SUBSCRIBE = "com.dalnoro.android.push.ACTION_SUBSCRIBE";
    private static final String ACTION_UNSUBSCRIBE = "com.dalnoro.android.push.ACTION_UNSUBSCRIBE";

    public PushRegistrationIntentService() {
        super("PushRegistrationIntentService");
    }

    /**
     * Returns at once; the token fetch and the server call happen later on the worker thread.
     */
    public static void subscribe(Context context) {
        Intent intent = new Intent(context, PushRegistrationIntentService.class);
        intent.setAction(ACTION_SUBSCRIBE);
        context.startService(intent);
    }

    public static void unsubscribe(Context context) {
        Intent intent = new Intent(context, PushRegistrationIntentService.class);
        intent.setAction(ACTION_UNSUBSCRIBE);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the system restarts the service, so there is
        // nothing to do.
        if (intent == null) return;

        String action = intent.getAction();

        if (ACTION_SUBSCRIBE.equals(action)) {
            handleSubscribe();
        } else if (ACTION_UNSUBSCRIBE.equals(action)) {
            handleUnsubscribe();
        }

    }

    private void handleUnsubscribe() {
        String token = getToken();

        // Without a token nothing is sent and PushManager is not told.
        if (token != null) {
            try {
                sendUnregistrationToServer(token);
                // This line is reached only if deleteSubscribe returned without a
                // DataLoadingException.
                PushManager.getInstance().pushDisactivated();
            } catch (DataLoadingException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleSubscribe() {
        String token = getToken();

        if (token != null) {
            try {
                sendRegistrationToServer(token);
                PushManager.getInstance().pushActivated();
            } catch (DataLoadingException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    private String getToken() {
        String token = null;
        InstanceID instanceID = InstanceID.getInstance(this);

        try {
            // This is a blocking call, which is why it runs on the worker thread. It asks for a
            // token for the sender id from resources in the GCM scope.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            Crashlytics.logException(e);
        }

        // Returns null if either an IOException or a SecurityException was caught.
        return token;
    }

    private void sendRegistrationToServer(String token) throws DataLoadingException {
        ServerAccessor.getInstance().pushSubscribe(token);
    }

    private void sendUnregistrationToServer(String token) throws DataLoadingException {
        ServerAccessor.getInstance().deleteSubscribe(token);
    }
}
