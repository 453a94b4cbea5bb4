/*
 * Holds one selectable value of an effect prompt, read from a content provider cursor row; the
 * iconPath column is exposed as the image path.
 */
package com.dalnoro.android.data.model;

import android.database.Cursor;
import android.net.Uri;

import com.dalnoro.android.data.db.PFDatabaseContract;

public class EffectPromptValue {

    public static Uri URI = PFDatabaseContract.EffectPromptValue.CONTENT_URI;
    public static String[] PROJECTION = new String[]{
            "key",
            "title",
            "iconPath",
            "height",
            "width",
    };

    private String key;
    private String title;
    private Double width;
    private Double height;
    private String imagePath;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public Double getWidth() {
        return width;
    }

    public Double getHeight() {
        return height;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Reads the current row without moving the cursor. Width and height come from primitive double
     * reads, so they are never null even though the fields are boxed.
     */
    public EffectPromptValue(Cursor cursor) {
        key = cursor.getString(cursor.getColumnIndex("key"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        imagePath = cursor.getString(cursor.getColumnIndex("iconPath"));
        width = cursor.getDouble(cursor.getColumnIndex("width"));
        height = cursor.getDouble(cursor.getColumnIndex("height"));
    }
}
