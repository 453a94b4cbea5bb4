/*
 * Holds one preset value of a prompt, with its size and image URL, and builds the single insert
 * that stores it.
 */
package com.dalnoro.android.data.model.json;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.dalnoro.android.data.db.PFDatabaseContract;

public class EffectPromptValueJson {

    private String key;
    private String title;
    private Double width;
    private Double height;
    private String url;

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

    public String getUrl() {
        return url;
    }

    /**
     * The row links back through both the prompt key and the effect key. The URL goes into
     * iconPath, and a missing width or height is stored as null.
     */
    public ContentProviderOperation insertOperationFor(String promptKey, String effectKey) {
        ContentValues values = new ContentValues();
        values.put("effectPromptKey", promptKey);
        values.put("effectKey", effectKey);
        values.put("key", getKey());
        values.put("title", getTitle());
        values.put("iconPath", getUrl());
        values.put("height", getHeight());
        values.put("width", getWidth());

        return ContentProviderOperation.newInsert(PFDatabaseContract.EffectPromptValue.CONTENT_URI).withValues(values).build();
    }
}
