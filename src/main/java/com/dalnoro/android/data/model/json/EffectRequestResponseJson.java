/*
 * Holds a string-keyed map of image entries and makes it Parcelable by writing the whole map to
 * the parcel.
 */
package com.dalnoro.android.data.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class EffectRequestResponseJson implements Parcelable {

    private HashMap<String, EffectRequestResponseSizeJson> images;

    /**
     * Reads the map back using the entry class's class loader so its values can be recreated; this
     * must mirror writeToParcel.
     */
    protected EffectRequestResponseJson(Parcel in) {
        images = in.readHashMap(EffectRequestResponseSizeJson.class.getClassLoader());
    }

    public HashMap<String, EffectRequestResponseSizeJson> getImages() {
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(images);
    }

    /**
     * Parcel uses this to rebuild instances through the protected constructor.
     */
    public static final Creator<EffectRequestResponseJson> CREATOR = new Creator<EffectRequestResponseJson>() {
        @Override
        public EffectRequestResponseJson createFromParcel(Parcel in) {
            return new EffectRequestResponseJson(in);
        }

        @Override
        public EffectRequestResponseJson[] newArray(int size) {
            return new EffectRequestResponseJson[size];
        }
    };
}
