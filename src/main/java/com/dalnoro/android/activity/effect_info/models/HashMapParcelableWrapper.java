/*
 * Makes a HashMap Parcelable, so a map of values can be put into a Bundle or Intent and restored.
 * writeToParcel writes the whole map with Parcel.writeMap. The Parcel constructor, called by
 * CREATOR, reads it back into a new HashMap.
 */
package com.dalnoro.android.activity.effect_info.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class HashMapParcelableWrapper<K, V> implements Parcelable{

    private final HashMap<K, V> map;

    public HashMapParcelableWrapper(HashMap<K, V> map) {
        this.map = map;
    }

    protected HashMapParcelableWrapper(Parcel in) {
        this.map = new HashMap<>();
        // Values are rebuilt with the wrapper's class loader. Keys and values must be types that
        // Parcel can write, or writeMap throws at write time.
        in.readMap(map, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(map);
    }

    public HashMap<K, V> getMap() {
        // Returns the wrapped map itself, so changes made by the caller show up in the wrapper.
        return map;
    }

    public static final Parcelable.Creator<HashMapParcelableWrapper> CREATOR = new Parcelable.Creator<HashMapParcelableWrapper>() {
        @Override
        public HashMapParcelableWrapper createFromParcel(Parcel source) {
            return new HashMapParcelableWrapper(source);
        }

        @Override
        public HashMapParcelableWrapper[] newArray(int size) {
            return new HashMapParcelableWrapper[size];
        }
    };
}
