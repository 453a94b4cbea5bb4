/*
 * Static helpers that clear the synced tables and read or change the per-user row of one effect,
 * all through the content resolver.
 */
package com.dalnoro.android.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalnoro.android.data.model.EffectUserInfo;

public class DBHelper {
    /**
     * Clears the four tables that the sync fills; effectUserInfo rows are left, so the fav and
     * visited values outlive the wipe.
     */
    public static void cleanDB(Context context) {
        context.getContentResolver().delete(PFDatabaseContract.Category.CONTENT_URI, null, null);
        context.getContentResolver().delete(PFDatabaseContract.Effect.CONTENT_URI, null, null);
        context.getContentResolver().delete(PFDatabaseContract.CategoryEffect.CONTENT_URI, null, null);
        context.getContentResolver().delete(PFDatabaseContract.EffectInfo.CONTENT_URI, null, null);
    }

    public static void setEffectFav(Context context, String effectKey, boolean isFav) {
        ContentValues cv = new ContentValues();
        cv.put("fav", isFav);

        context.getContentResolver().update(PFDatabaseContract.EffectUserInfo.CONTENT_URI, cv,
                "key = ?", new String[]{effectKey});
    }

    /**
     * The new column follows the count: visitCount 0 stores new as true, and 3 stores it as false.
     * update only changes an existing row, so when no row has this key nothing is written.
     */
    public static void setEffectVisitCount(Context context, String effectKey, int visitCount) {
        ContentValues cv = new ContentValues();
        cv.put("visited", visitCount);
        cv.put("new", visitCount == 0);

        context.getContentResolver().update(PFDatabaseContract.EffectUserInfo.CONTENT_URI, cv,
                "key = ?", new String[]{effectKey});
    }

    /**
     * When there is no row and autoCreate is set, inserts a row holding only the key and queries
     * again with autoCreate false. The recursion therefore stops after one retry and returns null
     * if the insert produced no matching row.
     */
    public static EffectUserInfo getEffectUserInfo(Context context, String effectKey, boolean autoCreate) {
        Cursor c = context.getContentResolver().query(EffectUserInfo.URI, EffectUserInfo.PROJECTION,
                "key= ?", new String[]{effectKey}, null);
        c.moveToFirst();

        if (c.isAfterLast()) {
            c.close();
            if (autoCreate) {
                createEffectUserInfo(context, effectKey);

                return getEffectUserInfo(context, effectKey, false);
            }

            return null;
        }

        EffectUserInfo result = new EffectUserInfo(c);
        c.close();

        return result;
    }

    private static void createEffectUserInfo(Context context, String effectKey) {
        ContentValues cv = new ContentValues();
        cv.put("key", effectKey);

        context.getContentResolver().insert(PFDatabaseContract.EffectUserInfo.CONTENT_URI, cv);
    }
}
