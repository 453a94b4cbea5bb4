/*
 * Holds one processing request as a Parcelable: an effect id plus a map from prompt key to
 * RequestParam, flattened into the parcel as the id, the entry count, then key and value pairs.
 */
package com.dalnoro.android.preview.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A processing request: the effect's id and the filled-in prompt values by prompt key.
 */
public class Request implements Parcelable {

    private int _effectId;
    private HashMap<String, RequestParam> _paramMap = new HashMap<String, RequestParam>();

    public Request(int effectId) {
        _effectId = effectId;
    }

    public Request(Parcel source) {
        _effectId = source.readInt();
        // The count written first tells how many pairs follow; e.g. a count of 2 reads key, param,
        // key, param.
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            String key = source.readString();
            _paramMap.put(key, (RequestParam) source.readParcelable(RequestParam.class.getClassLoader()));
        }
    }

    public int getEffectId() {
        return _effectId;
    }

    /**
     * Returns the map itself, not a copy, so puts made by the caller change this request.
     */
    public HashMap<String, RequestParam> getParamMap() {
        return _paramMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(_effectId);
        parcel.writeInt(_paramMap.size());
        // Each value is written right after its key, so the map's unordered iteration does not
        // matter when reading back.
        for (Map.Entry<String, RequestParam> entry : _paramMap.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeParcelable(entry.getValue(), 0);
        }
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
