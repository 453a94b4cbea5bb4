/*
 * Models one input field of an effect: its key, a type string, a required flag, destination width
 * and height, title, default value, maximum length and a list of allowed values. The is*
 * predicates classify the field by comparing the type string to fixed literals, and the object
 * travels between components as a Parcelable whose constructor reads fields in writeToParcel's
 * order.
 */
package com.dalnoro.android.preview.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Prompt implements Parcelable {

    private String _key;
    private boolean _required;
    private String _type;
    private int _destWidth;
    private int _destHeight;
    private String _title;
    private String _defaultValue;
    private int _maxLength;

    private List<String> _values;

    public Prompt() {
    }

    /**
     * Reads in writeToParcel's order, where the type comes before the required flag unlike the
     * field declarations; the flag travels as a byte and only 1 reads back as true.
     */
    public Prompt(Parcel source) {
        _key = source.readString();
        _type = source.readString();
        _required = source.readByte() == 1;
        _destWidth = source.readInt();
        _destHeight = source.readInt();
        _title = source.readString();
        _defaultValue = source.readString();
        _maxLength = source.readInt();
        _values = new ArrayList<String>();
        source.readList(_values, getClass().getClassLoader());
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        this._key = key;
    }

    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean required) {
        this._required = required;
    }

    public int getDestHeight() {
        return _destHeight;
    }

    public void setDestHeight(int destHeight) {
        this._destHeight = destHeight;
    }

    public int getDestWidth() {
        return _destWidth;
    }

    public void setDestWidth(int destWidth) {
        this._destWidth = destWidth;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this._defaultValue = defaultValue;
    }

    public int getMaxLength() {
        return _maxLength;
    }

    public void setMaxLength(int maxLength) {
        this._maxLength = maxLength;
    }

    public List<String> getValues() {
        return _values;
    }

    public void setValues(List<String> values) {
        this._values = values;
    }

    /**
     * Same test as isImage: only the exact type image qualifies, so an imagelist prompt is
     * neither; like every predicate here it calls equals on the literal, so a null type yields
     * false.
     */
    public boolean isBodySubmitable() {
        return "image".equals(_type);
    }

    public boolean isImage() {
         return "image".equals(_type);
    }

    public boolean isImageList() {
        return "imagelist".equals(_type);
    }

    public boolean isRadio(){
        return "radio".equals(_type);
    }

    public boolean isText() {
        return "text".equals(_type) || "textarea".equals(_type);
    }

    /**
     * The combobox kind is stored under the type name select.
     */
    public boolean isCombobox() {
        return "select".equals(_type);
    }

    public boolean isCheckbox() {
        return "checkbox".equals(_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(_key);
        parcel.writeString(_type);
        // The boolean is encoded as one byte, 1 for true and 0 for false, matching the byte
        // comparison in the Parcel constructor.
        parcel.writeByte((byte) (_required ? 1 : 0));
        parcel.writeInt(_destWidth);
        parcel.writeInt(_destHeight);
        parcel.writeString(_title);
        parcel.writeString(_defaultValue);
        parcel.writeInt(_maxLength);
        parcel.writeList(_values);
    }

    public static final Parcelable.Creator<Prompt> CREATOR = new Parcelable.Creator<Prompt>() {
        public Prompt createFromParcel(Parcel in) {
            return new Prompt(in);
        }

        public Prompt[] newArray(int size) {
            return new Prompt[size];
        }
    };
}
