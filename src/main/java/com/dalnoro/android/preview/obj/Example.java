/*
 * Carries the three image URLs of an effect example as a Parcelable, each written and read back as
 * a string in a fixed order.
 */
package com.dalnoro.android.preview.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One example of an effect: the URLs of its full-size, preview and square images.
 */
public class Example implements Parcelable {

    private String _fullsize;
    private String _preview;
    private String _square;

    public Example() {
    }

    /**
     * Rebuilds from a Parcel in the order writeToParcel uses (fullsize, preview, square);
     * reordering one side swaps the URLs on the other.
     */
    public Example(Parcel source) {
        _fullsize = source.readString();
        _preview = source.readString();
        _square = source.readString();
    }

    public String getFullsize() {
        return _fullsize;
    }

    public void setFullsize(String fullsize) {
        _fullsize = fullsize;
    }

    public String getPreview() {
        return _preview;
    }

    public void setPreview(String preview) {
        _preview = preview;
    }

    public String getSquare() {
        return _square;
    }

    public void setSquare(String square) {
        _square = square;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null URLs are allowed, since writeString keeps a null as null when it is read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_fullsize);
        dest.writeString(_preview);
        dest.writeString(_square);
    }

    /**
     * Parcelable needs this; newArray only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<Example> CREATOR = new Parcelable.Creator<Example>() {
        @Override
        public Example createFromParcel(Parcel source) {
            return new Example(source);
        }

        @Override
        public Example[] newArray(int size) {
            return new Example[size];
        }
    };
}
