/*
 * Holds a request code and an Intent together as a Parcelable, so an activity request can go
 * through a Bundle or Intent extra and be rebuilt by CREATOR. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them.
 */
package com.dalnoro.android.activity.effect_info.models;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class ActivityRequest implements Parcelable {

    public final int requestCode;
    public final Intent data;

    public ActivityRequest(int requestCode, Intent data) {
        this.requestCode = requestCode;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first, and the Parcel constructor reads it first. Changing the order on
        // only one side would mix up the fields.
        dest.writeInt(this.requestCode);
        // A null Intent is written as null and comes back as null.
        dest.writeParcelable(this.data, 0);
    }

    protected ActivityRequest(Parcel in) {
        this.requestCode = in.readInt();
        // Intent's class loader lets the Parcel rebuild the Intent object.
        this.data = in.readParcelable(Intent.class.getClassLoader());
    }

    public static final Creator<ActivityRequest> CREATOR = new Creator<ActivityRequest>() {
        @Override
        public ActivityRequest createFromParcel(Parcel source) {
            return new ActivityRequest(source);
        }

        @Override
        public ActivityRequest[] newArray(int size) {
            return new ActivityRequest[size];
        }
    };
}
