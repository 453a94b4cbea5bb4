package com.dalnoro.android.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A filled-in effect request: the effect key and one RequestParam per prompt key. ServerAccessor
 * uploads it; it travels between screens as a Parcelable.
 */
public class Request implements Parcelable {

    private final String effectKey;
    private final HashMap<String, RequestParam> paramMap;

    public Request(String effectKey, HashMap<String, RequestParam> paramMap) {
        this.effectKey = effectKey;
        this.paramMap = paramMap;
    }

    /**
     * Reads in the order writeToParcel writes: effect key, then the map. The class loader lets the
     * RequestParam values be rebuilt.
     */
    @SuppressWarnings("unchecked")
    protected Request(Parcel in) {
        effectKey = in.readString();
        paramMap = in.readHashMap(RequestParam.class.getClassLoader());
    }

    public String getEffectKey() {
        return effectKey;
    }

    /**
     * Prompt key to value; prompts the user left empty have no entry.
     */
    public HashMap<String, RequestParam> getParamMap() {
        return paramMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(effectKey);
        dest.writeMap(paramMap);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
