/*
 * Handles a launch aimed at one category, keyed by categoryKey. A load is needed only when that
 * key is not yet in the local Category table; the load is then forced and always waited for, with
 * no retry view on failure. After a successful load the title is looked up again. If it is found,
 * the menu opens with the category screen on top; if not, only the menu opens. A failed load opens
 * only the menu.
 */
package com.dalnoro.android.activity.splash;

import android.content.Intent;
import android.database.Cursor;

import com.dalnoro.android.activity.menu.CategoryEffectListActivity;
import com.dalnoro.android.activity.menu.MenuActivity;
import com.dalnoro.android.data.db.PFDatabaseContract;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SplashActivityCategoryBehaviour implements SplashActivityBehaviour {
    private SplashActivity activity;
    private String categoryKey;

    public SplashActivityCategoryBehaviour(final SplashActivity activity, final String categoryKey) {
        this.activity = activity;
        this.categoryKey = categoryKey;
    }

    @Override
    public boolean isNeedToUpdate() {
        // If the key is already stored, SplashActivity skips loading and goes straight to
        // onUpdateSuccessIntents.
        return categoryTitleForCategoryKey(categoryKey) == null;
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
        // The query runs again because the forced load may have added the category since
        // isNeedToUpdate checked.
        String categoryTitle = categoryTitleForCategoryKey(categoryKey);
        if (categoryTitle != null) {
            return Arrays.asList(goToMainScreenIntent(), goToCategoryIntent(categoryKey, categoryTitle));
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

    private Intent goToCategoryIntent(final String categoryKey, final String categoryTitle) {
        Intent intent = new Intent(activity, CategoryEffectListActivity.class);
        intent.putExtra("CATEGORY", categoryKey);
        intent.putExtra("CATEGORY_TITLE", categoryTitle);
        return intent;
    }

    /**
     * Returns the name from the first Category row whose key equals categoryKey, or null when no
     * row matches; the key is passed as a selection argument, not built into the string.
     */
    private String categoryTitleForCategoryKey(String categoryKey) {
        String[] projection = new String[] {"_id", "name"};
        String[] args = new String[] {categoryKey};
        Cursor cursor = activity.getContentResolver().query(PFDatabaseContract.Category.CONTENT_URI, projection, "key = ?", args, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // "name" is in the projection, so getColumnIndex finds it in this cursor.
        String category = cursor.getString(cursor.getColumnIndex("name"));
        cursor.close();
        return category;
    }
}
