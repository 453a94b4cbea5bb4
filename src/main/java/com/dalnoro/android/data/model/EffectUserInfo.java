/*
 * Holds per-effect user state read from one content provider cursor row: the effect key, whether
 * the effect is a favourite, and its visit count.
 */
package com.dalnoro.android.data.model;

import android.database.Cursor;
import android.net.Uri;

import com.dalnoro.android.data.db.PFDatabaseContract;

public class EffectUserInfo {

    public static Uri URI = PFDatabaseContract.EffectUserInfo.CONTENT_URI;
    public static String[] PROJECTION = new String[]{
            "key",
            "fav",
            "visited",
            "new"
    };

    private String key;
    private boolean isFav;
    private int visitCount;

    /**
     * Only a stored fav value of exactly 1 counts as a favourite; 0, 2 or any other value gives
     * false.
     */
    public EffectUserInfo(Cursor cursor) {
        key = cursor.getString(cursor.getColumnIndex("key"));
        isFav = cursor.getInt(cursor.getColumnIndex("fav")) == 1;
        visitCount = cursor.getInt(cursor.getColumnIndex("visited"));
    }

    public boolean isFav() {
        return isFav;
    }

    public int getVisitCount() {
        return visitCount;
    }
}
