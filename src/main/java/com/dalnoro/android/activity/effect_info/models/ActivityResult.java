package com.dalnoro.android.activity.effect_info.models;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable triple of request code, result code and the result Intent, which may be null.
 */
public class ActivityResult implements Parcelable {

    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ActivityResult(Parcel) reads the two ints and then the Intent in exactly this order.
        dest.writeInt(this.requestCode);
        dest.writeInt(this.resultCode);
        dest.writeParcelable(this.data, 0);
    }

    protected ActivityResult(Parcel in) {
        this.requestCode = in.readInt();
        this.resultCode = in.readInt();
        this.data = in.readParcelable(Intent.class.getClassLoader());
    }

    public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(Parcel source) {
            return new ActivityResult(source);
        }

        @Override
        public ActivityResult[] newArray(int size) {
            return new ActivityResult[size];
        }
    };
}
