/*
 * Handles a launch aimed at one effect, keyed by effectKey. A load is needed only when that key is
 * not yet in the local Effect table; the load is then forced and always waited for, with no retry
 * view on failure. After a successful load the title is read again. A found title opens the menu
 * with EffectInfoActivity on top; otherwise only the menu opens. A failed load opens only the
 * menu.
 */
package com.dalnoro.android.activity.splash;

import android.content.Intent;
import android.database.Cursor;

import com.dalnoro.android.activity.effect_info.EffectInfoActivity;
import com.dalnoro.android.activity.menu.MenuActivity;
import com.dalnoro.android.data.db.PFDatabaseContract;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SplashActivityEffectBehaviour implements SplashActivityBehaviour {
    private SplashActivity activity;
    private String effectKey;

    public SplashActivityEffectBehaviour(final SplashActivity activity, final String effectKey) {
        this.activity = activity;
        this.effectKey = effectKey;
    }

    @Override
    public boolean isNeedToUpdate() {
        // If the effect is already stored, SplashActivity opens the screens at once without
        // loading.
        return effectTitleForEffectKey(effectKey) == null;
    }

    @Override
    public boolean isForceUpdate() {
        return true;
    }

    @Override
    public boolean isNeedToWaitForData() {
        return true;
    }

    @Override
    public boolean isRetryOnFailure() {
        return false;
    }

    @Override
    public List<Intent> onUpdateSuccessIntents() {
        // The query runs again because the forced load may have added the effect since
        // isNeedToUpdate checked.
        String effectTitle = effectTitleForEffectKey(effectKey);
        if (effectTitle != null) {
            return Arrays.asList(goToMainScreenIntent(), goToEffectIntent(effectKey, effectTitle));
        } else {
            return Collections.singletonList(goToMainScreenIntent());
        }
    }

    @Override
    public List<Intent> onUpdateFailureIntents() {
        return Collections.singletonList(goToMainScreenIntent());
    }

    private Intent goToMainScreenIntent() {
        return new Intent(activity, MenuActivity.class);
    }

    private Intent goToEffectIntent(final String effectKey, final String effectTitle) {
        // The extras use the same keys as SearchActivity.onEffectSelected, so EffectInfoActivity
        // receives the same data from either path.
        Intent intent = new Intent(activity, EffectInfoActivity.class);
        intent.putExtra(EffectInfoActivity.EFFECT_KEY, effectKey);
        intent.putExtra(EffectInfoActivity.EFFECT_TITLE, effectTitle);
        return intent;
    }

    /**
     * Returns the title from the first Effect row whose key equals effectKey, or null when no row
     * matches.
     */
    private String effectTitleForEffectKey(String effectKey) {
        String[] projection = new String[] {"_id", "title"};
        String[] args = new String[] {effectKey};
        Cursor cursor = activity.getContentResolver().query(PFDatabaseContract.Effect.CONTENT_URI, projection, "key = ?", args, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        String effectTitle = cursor.getString(cursor.getColumnIndex("title"));
        cursor.close();
        return effectTitle;
    }
}
