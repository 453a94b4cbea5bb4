/*
 * Describes an image crop job and carries it between Android components as a Parcelable: the
 * source image URI, rotation angle, an optional crop rectangle and an optional result URI.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR is
 * the entry point Android uses to rebuild instances.
 */
package com.dalnoro.android.data.model;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CroppedImage implements Parcelable {

    private final Uri _srcImgUri;
    private final RectF cropRect;
    private final int _rotateAngle;
    private Uri resultUri;

    /**
     * The convenience constructors delegate to the four-argument one. Omitted values default to
     * angle 0, a null crop rectangle and a null result URI.
     */
    public CroppedImage(Uri srcImgUri) {
        this(srcImgUri, 0, null, null);
    }

    public CroppedImage(Uri srcImgUri, int angle) {
        this(srcImgUri, angle, null, null);
    }

    public CroppedImage(Uri srcImgUri, int rotateAngle, RectF cropRect) {
        this(srcImgUri, rotateAngle, cropRect, null);
    }

    public CroppedImage(Uri srcImgUri, int angle, RectF cropRect, Uri resultImgUri) {
        _srcImgUri = srcImgUri;
        _rotateAngle = angle;
        this.cropRect = cropRect;
        resultUri = resultImgUri;
    }

    /**
     * Reads the result URI, source URI, crop rectangle, then angle, mirroring writeToParcel;
     * reordering either side corrupts the restored object.
     */
    public CroppedImage(Parcel in) {
        resultUri = in.readParcelable(ClassLoader.getSystemClassLoader());
        _srcImgUri = in.readParcelable(ClassLoader.getSystemClassLoader());
        cropRect = in.readParcelable(ClassLoader.getSystemClassLoader());
        _rotateAngle = in.readInt();
    }

    public Uri getSrcImgUri() {
        return _srcImgUri;
    }

    public Uri getImgUri() {
        return resultUri;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(resultUri, 0);
        out.writeParcelable(_srcImgUri, 0);
        out.writeParcelable(cropRect, 0);
        out.writeInt(_rotateAngle);
    }

    public static final Creator<CroppedImage> CREATOR = new Creator<CroppedImage>() {
        public CroppedImage createFromParcel(Parcel in) {
            return new CroppedImage(in);
        }

        public CroppedImage[] newArray(int size) {
            return new CroppedImage[size];
        }
    };

    public RectF getCropRect() {
        return cropRect;
    }

    public int getRotateAngle() {
        return _rotateAngle;
    }
}
