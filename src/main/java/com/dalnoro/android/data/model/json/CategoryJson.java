/*
 * Holds one category read from JSON, where Gson maps the "updated" key to lastUpdate, and turns it
 * into a ContentValues row for storage.
 */
package com.dalnoro.android.data.model.json;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CategoryJson {

	private String key;
	private String title;
	private int count;
	@SerializedName("updated") private Date lastUpdate;

	public String getKey() {
		return key;
	}
	public String getTitle() {
		return title;
	}
	public int getCount() {
		return count;
	}
	public Date getLastUpdate() {
		return lastUpdate;
	}
	
	/**
	 * The title goes into the "name" column and the date into "lastUpdate" as epoch milliseconds,
	 * so lastUpdate must be non-null when this is called.
	 */
	public ContentValues contentValues() {
		ContentValues values = new ContentValues();
		values.put("key", getKey());
		values.put("name", getTitle());
		values.put("count", getCount());
		values.put("lastUpdate", getLastUpdate().getTime());
		return values;
	}
}
