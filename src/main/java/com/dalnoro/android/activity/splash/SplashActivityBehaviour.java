/*
 * Strategy that SplashActivity asks whether and how to load data, and which screens to open
 * afterwards.
 */
package com.dalnoro.android.activity.splash;

import android.content.Intent;

import java.util.List;

public interface SplashActivityBehaviour {
    boolean isNeedToUpdate();
    boolean isForceUpdate();
    boolean isNeedToWaitForData();
    boolean isRetryOnFailure();

    List<Intent> onUpdateSuccessIntents();
    List<Intent> onUpdateFailureIntents();
}
