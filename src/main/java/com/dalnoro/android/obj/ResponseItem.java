/*
 * A parcelable holder for one result entry's key, URL and name, so it can be passed through a
 * Parcel.
 */
package com.dalnoro.android.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One size of a processing result: its key ("default" is the one shown), URL and title.
 */
public class ResponseItem implements Parcelable {

	private String _key;
	private String _url;
	private String _name;

	public ResponseItem() {
	}

	/**
	 * Reads the three strings in the order writeToParcel writes them (key, URL, name); changing
	 * one side without the other shifts every field.
	 */
	public ResponseItem(Parcel in) {
		_key = in.readString();
		_url = in.readString();
		_name = in.readString();
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_key);
		dest.writeString(_url);
		dest.writeString(_name);
	}

	/**
	 * Android rebuilds items from a Parcel through this field, which must be public, static and
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<ResponseItem> CREATOR = new Parcelable.Creator<ResponseItem>() {
		public ResponseItem createFromParcel(Parcel in) {
			return new ResponseItem(in);
		}

		public ResponseItem[] newArray(int size) {
			return new ResponseItem[size];
		}
	};
}
