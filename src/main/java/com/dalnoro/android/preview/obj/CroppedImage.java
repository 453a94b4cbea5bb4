/*
 * Holds an image Uri and a source image Uri together with two integer offsets, a float scale and
 * an integer rotation angle, and moves them between Android components as a Parcelable. The Parcel
 * constructor reads the six values in exactly the order and types that writeToParcel writes them,
 * and CREATOR routes unparceling to that constructor.
 */
package com.dalnoro.android.preview.obj;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CroppedImage implements Parcelable {

    private Uri _imgUri;
    private Uri _srcImgUri;
    private int _offsetX;
    private int _offsetY;
    private float _scale;
    private int _rotateAngle;

    /**
     * Leaves both Uris null and the offsets, scale and angle at 0 until the setters are called.
     */
    public CroppedImage() {
    }

    /**
     * Reads must mirror writeToParcel one for one; swapping two same-typed reads, such as the two
     * Uris or the two offsets, would silently put values in the wrong fields.
     */
    public CroppedImage(Parcel source) {
        _imgUri = source.readParcelable(getClass().getClassLoader());
        _srcImgUri = source.readParcelable(getClass().getClassLoader());
        _offsetX = source.readInt();
        _offsetY = source.readInt();
        _scale = source.readFloat();
        _rotateAngle = source.readInt();
    }

    public Uri getSrcImgUri() {
        return _srcImgUri;
    }

    public void setSrcImgUri(Uri srcImgUri) {
        this._srcImgUri = srcImgUri;
    }

    public Uri getImgUri() {
        return _imgUri;
    }

    public void setImgUri(Uri imgUri) {
        this._imgUri = imgUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored and each Uri is written with flags 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(_imgUri, 0);
        parcel.writeParcelable(_srcImgUri, 0);
        parcel.writeInt(_offsetX);
        parcel.writeInt(_offsetY);
        parcel.writeFloat(_scale);
        parcel.writeInt(_rotateAngle);
    }

    public static final Parcelable.Creator<CroppedImage> CREATOR = new Parcelable.Creator<CroppedImage>() {
        public CroppedImage createFromParcel(Parcel in) {
            return new CroppedImage(in);
        }

        public CroppedImage[] newArray(int size) {
            return new CroppedImage[size];
        }
    };

    public int getOffsetX() {
        return _offsetX;
    }

    public void setOffsetX(int offsetX) {
        this._offsetX = offsetX;
    }

    public int getOffsetY() {
        return _offsetY;
    }

    public void setOffsetY(int offsetY) {
        this._offsetY = offsetY;
    }

    public float getScale() {
        return _scale;
    }

    public void setScale(float scale) {
        this._scale = scale;
    }

    public int getRotateAngle() {
        return _rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this._rotateAngle = rotateAngle;
    }
}
