/*
 * Represents an effect's catalogue entry, read from one content provider cursor row, with its
 * examples and prompts attached later from separate cursors. The constructor fills only the scalar
 * fields. Examples and prompts stay null until fillExamplesFromCursor or fillPromptsFromCursor is
 * called, and each call replaces the previous list. Face detection is inferred from the labels
 * string.
 */
package com.dalnoro.android.data.model;

import android.database.Cursor;
import android.net.Uri;

import com.dalnoro.android.data.db.PFDatabaseContract;

import java.util.ArrayList;
import java.util.List;

public class EffectInfo {

    public static Uri URI = PFDatabaseContract.EffectInfo.CONTENT_URI;
    public static String[] PROJECTION = new String[]{
            "description",
            "effectKey",
            "title",
            "labels",
            "previewPath"
    };

    private String description;
    private String previewPath;
    private List<EffectExample> examples;
    private List<EffectPrompt> prompts;
    private String key;
    private String title;
    private String labels;

    public EffectInfo(Cursor cursor) {
        description = cursor.getString(cursor.getColumnIndex("description"));
        previewPath = cursor.getString(cursor.getColumnIndex("previewPath"));
        key = cursor.getString(cursor.getColumnIndex("effectKey"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        labels = cursor.getString(cursor.getColumnIndex("labels"));
    }

    public String getDescription() {
        return description;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public List<EffectExample> getExamples() {
        return examples;
    }

    public List<EffectPrompt> getPrompts() {
        return prompts;
    }

    public String getKey() {
        return key;
    }

    public String getLabels() {
        return labels;
    }

    /**
     * Rewinds the cursor to its first row and builds one EffectExample per row, so an empty cursor
     * gives an empty list. The cursor is left past its last row and is not closed.
     */
    public void fillExamplesFromCursor(Cursor cursor) {
        examples = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            examples.add(new EffectExample(cursor));
            cursor.moveToNext();
        }
    }

    public void fillPromptsFromCursor(Cursor cursor) {
        prompts = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            prompts.add(new EffectPrompt(cursor));
            cursor.moveToNext();
        }
    }

    public boolean isFaceDetection() {
        return isContainLabel("facedetect");
    }

    /**
     * A plain substring test on the raw labels text: labels "portrait,facedetect" give true for
     * "facedetect", and null labels give false.
     */
    private boolean isContainLabel(String label) {
        return labels != null && labels.contains(label);
    }

}
