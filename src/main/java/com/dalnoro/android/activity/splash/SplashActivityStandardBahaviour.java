/*
 * Default launch with no target: it always asks for a load, never forced. Whether to wait depends
 * on whether the Category table has any row. An empty table means waiting, and a failed load shows
 * the retry view. With stored rows, the load runs in the background while the menu opens at once.
 * Both success and failure open only MenuActivity.
 */
package com.dalnoro.android.activity.splash;

import android.content.Intent;
import android.database.Cursor;

import com.dalnoro.android.activity.menu.MenuActivity;
import com.dalnoro.android.data.db.PFDatabaseContract;

import java.util.Collections;
import java.util.List;

public class SplashActivityStandardBahaviour implements SplashActivityBehaviour {
    private SplashActivity activity;

    public SplashActivityStandardBahaviour(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isNeedToUpdate() {
        return true;
    }

    @Override
    public boolean isForceUpdate() {
        return false;
    }

    @Override
    public boolean isNeedToWaitForData() {
        // Only _id is fetched; any row at all means category data is present.
        Cursor cursor =
                activity.getContentResolver().query(
                        PFDatabaseContract.Category.CONTENT_URI,
                        new String[]{ "_id" },
                        null,
                        null,
                        null
                );
        // For example, on a first run with an empty table moveToFirst returns false, so the splash
        // waits for data.
        boolean waitForData = !cursor.moveToFirst();
        cursor.close();
        return waitForData;
    }

    @Override
    public boolean isRetryOnFailure() {
        // The check runs again when the result arrives; if the failed load left no categories the
        // retry view is shown, otherwise the menu opens.
        return isNeedToWaitForData();
    }

    @Override
    public List<Intent> onUpdateSuccessIntents() {
        return Collections.singletonList(goToMainScreenIntent(activity));
    }

    @Override
    public List<Intent> onUpdateFailureIntents() {
        return Collections.singletonList(goToMainScreenIntent(activity));
    }

    private Intent goToMainScreenIntent(SplashActivity splashActivity) {
        return new Intent(splashActivity, MenuActivity.class);
    }
}
