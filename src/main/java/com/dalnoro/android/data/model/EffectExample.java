/*
 * Represents one example image of an effect, read from a content provider cursor row or restored
 * from a Parcel. URI and PROJECTION name the query source and its columns. Only the preview path
 * and image path are stored, and only those two are written to and read from the Parcel.
 */
package com.dalnoro.android.data.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalnoro.android.data.db.PFDatabaseContract;

public class EffectExample implements Parcelable {

    public static Uri URI = PFDatabaseContract.EffectExample.CONTENT_URI;
    public static String[] PROJECTION = new String[]{
            "effectKey",
            "previewPath",
            "imagePath"
    };

    private String previewPath;
    private String imagePath;

    /**
     * Reads from the row the cursor currently points at; it does not move or close the cursor, so
     * the caller must position it first.
     */
    public EffectExample(Cursor cursor) {
        previewPath = cursor.getString(cursor.getColumnIndex("previewPath"));
        imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.previewPath);
        dest.writeString(this.imagePath);
    }

    /**
     * Reads the preview path and then the image path, the same order writeToParcel writes them.
     */
    protected EffectExample(Parcel in) {
        this.previewPath = in.readString();
        this.imagePath = in.readString();
    }

    public static final Parcelable.Creator<EffectExample> CREATOR = new Parcelable.Creator<EffectExample>() {
        @Override
        public EffectExample createFromParcel(Parcel source) {
            return new EffectExample(source);
        }

        @Override
        public EffectExample[] newArray(int size) {
            return new EffectExample[size];
        }
    };
}
