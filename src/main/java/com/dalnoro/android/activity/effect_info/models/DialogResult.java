/*
 * Packs a dialog's request code, result code and Bundle of extra data into one Parcelable, in the
 * style of an activity result. writeToParcel writes the two ints and then the Bundle, and the
 * protected Parcel constructor reads them back in that order when CREATOR rebuilds the object.
 */
package com.dalnoro.android.activity.effect_info.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DialogResult implements Parcelable {

    public final int requestCode;
    public final int resultCode;
    public final Bundle data;

    public DialogResult(int requestCode, int resultCode, Bundle data) {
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
        // The order is requestCode, resultCode, data. The Parcel constructor must read them in
        // exactly this order.
        dest.writeInt(this.requestCode);
        dest.writeInt(this.resultCode);
        // writeBundle accepts null, so a result with no data still round-trips, with data read
        // back as null.
        dest.writeBundle(this.data);
    }

    protected DialogResult(Parcel in) {
        this.requestCode = in.readInt();
        this.resultCode = in.readInt();
        this.data = in.readBundle();
    }

    public static final Parcelable.Creator<DialogResult> CREATOR = new Parcelable.Creator<DialogResult>() {
        @Override
        public DialogResult createFromParcel(Parcel source) {
            return new DialogResult(source);
        }

        @Override
        public DialogResult[] newArray(int size) {
            return new DialogResult[size];
        }
    };
}
