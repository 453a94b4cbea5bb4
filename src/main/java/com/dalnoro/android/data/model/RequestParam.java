/*
 * Wraps one request value tagged as either a string or a file, created only through stringParam
 * and fileParam and passed between Android components as a Parcelable.
 */
package com.dalnoro.android.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestParam implements Parcelable {

    private final String value;
    private final Type type;

    public static RequestParam stringParam(String value) {
        return new RequestParam(Type.String, value);
    }

    public static RequestParam fileParam(String value) {
        return new RequestParam(Type.File, value);
    }

    private RequestParam(Type type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Reads the type name and then the value, matching writeToParcel. Type.valueOf throws
     * IllegalArgumentException if the stored name is not String or File.
     */
    public RequestParam(Parcel src) {
        type = Type.valueOf(src.readString());
        value = src.readString();
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum constant name is written so that the Parcel constructor can rebuild the type
        // with valueOf.
        dest.writeString(type.toString());
        dest.writeString(value);
    }

    public enum Type {
        String, File
    }

    public static final Creator<RequestParam> CREATOR = new Creator<RequestParam>() {
        public RequestParam createFromParcel(Parcel source) { return new RequestParam(source); }
        public RequestParam[] newArray(int size) { return new RequestParam[size]; }
    };
}
