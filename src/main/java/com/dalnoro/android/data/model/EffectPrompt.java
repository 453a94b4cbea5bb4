/*
 * Describes one input an effect asks the user for, built from a content provider cursor row. The
 * type string decides the kind of input through the is* checks. A list of choices can be attached
 * afterwards with fillValuesFromCursor; values stay null until that call, and each call replaces
 * the list.
 */
package com.dalnoro.android.data.model;

import android.database.Cursor;
import android.net.Uri;

import com.dalnoro.android.data.db.PFDatabaseContract;
import com.dalnoro.android.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectPrompt {

    public static Uri URI = PFDatabaseContract.EffectPrompt.CONTENT_URI;
    public static String[] PROJECTION = new String[]{
            "key",
            "required",
            "title",
            "type",
            "description",
            "defaultValue",
            "cropRatio",
            "maxLength",
    };

    private String key;
    private String title;
    private String description;
    private String type;
    private Integer maxlength;
    private String defaultValue;
    private Boolean required;
    private Float cropRatio;
    private List<EffectPromptValue> values;

    /**
     * Reads the current row only. Any nonzero stored value makes required true, so 1 and 2 both
     * give true. Because required and cropRatio come from primitive reads, neither is null after
     * this constructor.
     */
    public EffectPrompt(Cursor cursor) {
        key = cursor.getString(cursor.getColumnIndex("key"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        defaultValue = cursor.getString(cursor.getColumnIndex("defaultValue"));
        maxlength = CursorUtils.getInteger(cursor, "maxLength");
        required = cursor.getInt(cursor.getColumnIndex("required")) != 0;
        cropRatio = cursor.getFloat(cursor.getColumnIndex("cropRatio"));
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public Integer getMaxlength() {
        return maxlength;
    }

    public Boolean getRequired() {
        return required;
    }

    public Float getCropRatio() {
        return cropRatio;
    }

    public List<EffectPromptValue> getValues() {
        return values;
    }

    /**
     * The type checks are exact, case-sensitive comparisons; a null type, or one other than the
     * listed strings, makes every check false.
     */
    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isImageList() {
        return "imagelist".equals(type);
    }

    public boolean isRadio() {
        return "radio".equals(type);
    }

    public boolean isText() {
        return "text".equals(type) || "textarea".equals(type);
    }

    public boolean isCombobox(){
        return "select".equals(type);
    }

    public boolean isCheckbox(){
        return "checkbox".equals(type);
    }

    /**
     * Rewinds the cursor and builds one EffectPromptValue per row until it passes the last row. An
     * empty cursor gives an empty list, and the cursor is not closed.
     */
    public void fillValuesFromCursor(Cursor cursor) {
        values = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            values.add(new EffectPromptValue(cursor));
            cursor.moveToNext();
        }
    }

}
