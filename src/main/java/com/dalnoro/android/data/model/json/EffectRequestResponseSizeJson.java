package com.dalnoro.android.data.model.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One size of a processing result, a value of the "images" map in EffectRequestResponseJson.
 * format is the file extension of the file at url (for example "jpg", or "pdf" for print), and
 * width and height are its pixel dimensions.
 */
public class EffectRequestResponseSizeJson implements Parcelable {

    private String key;
    private String title;
    private String url;
    private String format;
    private int width;
    private int height;

    protected EffectRequestResponseSizeJson(Parcel in) {
        // Must read back exactly what writeToParcel wrote, in the same order.
        key = in.readString();
        title = in.readString();
        url = in.readString();
        format = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Equals its key in the "images" map; ServerAccessor sets it from that key after parsing.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(format);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<EffectRequestResponseSizeJson> CREATOR = new Creator<EffectRequestResponseSizeJson>() {
        @Override
        public EffectRequestResponseSizeJson createFromParcel(Parcel in) {
            return new EffectRequestResponseSizeJson(in);
        }

        @Override
        public EffectRequestResponseSizeJson[] newArray(int size) {
            return new EffectRequestResponseSizeJson[size];
        }
    };
}
