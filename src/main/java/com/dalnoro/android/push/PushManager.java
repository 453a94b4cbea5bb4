/*
 * Process-wide singleton that keeps two push flags in private shared preferences and hands
 * subscribe and unsubscribe requests to PushRegistrationIntentService. setupForContext must run
 * first, because it sets the context and preferences that every other method uses. activate and
 * deactivate only start the service; the stored flags change only when pushActivated or
 * pushDisactivated is called.
 */
package com.dalnoro.android.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {

    private static final String SharedPrefsName = "PushManagerSettings";
    private static final String WasEverActivatedKey = "WasEverActivatedKey";
    private static final String IsActivatedKey = "IsActivatedKey";

    private SharedPreferences preferences;

    private static PushManager ourInstance = new PushManager();
    private Context context;

    public static PushManager getInstance() {

        return ourInstance;
    }

    private PushManager() {

    }

    public void setupForContext(Context context) {
        this.context = context;

        preferences = context.getSharedPreferences(SharedPrefsName, Context.MODE_PRIVATE);
    }

    public boolean wasEverActivated() {
        return preferences.getBoolean(WasEverActivatedKey, false);
    }

    public boolean isActivated() {

        return preferences.getBoolean(IsActivatedKey, false);
    }

    public void activate() {
        PushRegistrationIntentService.subscribe(context);
    }

    public void pushActivated() {
        SharedPreferences.Editor editor = preferences.edit();

        // This is the only place wasEverActivated is written, always as true; pushDisactivated
        // clears only the current flag, so it stays true once set.
        editor.putBoolean(WasEverActivatedKey, true);
        editor.putBoolean(IsActivatedKey, true);
        editor.apply();
    }

    public void deactivate() {
        PushRegistrationIntentService.unsubscribe(context);
    }

    public void pushDisactivated() {

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(IsActivatedKey, false);
        editor.apply();
    }


}
