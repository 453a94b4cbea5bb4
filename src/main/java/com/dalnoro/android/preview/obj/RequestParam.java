/*
 * Pairs a prompt's key and type with the value entered for it, kept either as a CroppedImage or as
 * text, and carries it as a Parcelable whose constructor reads in writeToParcel's order.
 */
package com.dalnoro.android.preview.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestParam implements Parcelable {

    private String _name;
    private String _type;
    private CroppedImage _image;
    private String _text;

    public RequestParam() {
    }

    public RequestParam(Parcel source) {
        _name = source.readString();
        _type = source.readString();
        _image = source.readParcelable(getClass().getClassLoader());
        _text = source.readString();
    }

    /**
     * A CroppedImage value goes to the image field and any other non-null value is stored through
     * toString, so an Integer 5 becomes the text 5; a null value leaves both empty.
     */
    public RequestParam(Prompt prompt, Object value) {
        super();
        _name = prompt.getKey();
        _type = prompt.getType();
        if (value != null) {
            if(value instanceof CroppedImage) {
                _image = (CroppedImage) value;
            } else {
                _text = value.toString();
            }
        }
    }

    public CroppedImage getImage() {
        return _image;
    }

    public String getName() {
        return _name;
    }

    public String getText() {
        return _text;
    }

    public String getType() {
        return _type;
    }

    /**
     * Unlike the prompt constructor, only a String becomes text; any other non-null value is cast
     * to CroppedImage and throws ClassCastException if it is not one. Null changes nothing.
     */
    public void setValue(Object value) {
        if (value != null) {
            if(value instanceof String) {
                _text = value.toString();
            } else {
                _image = (CroppedImage) value;
            }
        }
    }

    /**
     * Both image checks test the same exact type string image.
     */
    public boolean isBodySubmitable() {
        return "image".equals(_type);
    }

    public boolean isImage() {
        return "image".equals(_type);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(_name);
        parcel.writeString(_type);
        parcel.writeParcelable(_image, 0);
        parcel.writeString(_text);
    }

    public static final Parcelable.Creator<RequestParam> CREATOR = new Parcelable.Creator<RequestParam>() {
        public RequestParam createFromParcel(Parcel in) {
            return new RequestParam(in);
        }
        public RequestParam[] newArray(int size) {
            return new RequestParam[size];
        }
    };
}
